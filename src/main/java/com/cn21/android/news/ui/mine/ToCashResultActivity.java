/*
 * Shows the outcome of a withdrawal request from the "isSuccess" and "errorMsg" extras set by
 * ToCashByZFBActivity. The success flag picks the title, icon and tip colour. The message can be
 * split into two detail lines. Every way out of the screen goes through finishWithEvent, which
 * posts a ToCashEvent only after a success.
 */
package com.cn21.android.news.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.ToCashEvent;
import com.cn21.android.news.view.ToolBarView;

public class ToCashResultActivity extends BaseActivity {
    private ToolBarView toolBar;
    private ImageView resultIv;
    private TextView tipTv;
    private TextView tip1Tv;
    private TextView tip2Tv;
    private TextView backBtn;
    /**
     * Read in bindResult and used again on exit to decide whether to post the event.
     */
    private boolean isSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.to_cash_result_activity);

        initViews();

        bindResult();
    }

    private void initViews() {
        initToolbar();
        resultIv = (ImageView) findViewById(R.id.to_cash_result_iv);
        tipTv = (TextView) findViewById(R.id.to_cash_result_tip);
        tip1Tv = (TextView) findViewById(R.id.to_cash_result_tip1);
        tip2Tv = (TextView) findViewById(R.id.to_cash_result_tip2);
        backBtn = (TextView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithEvent();
            }
        });
    }

    /**
     * A missing extra counts as failure. A null or empty message leaves both detail lines blank.
     */
    private void bindResult() {
        isSuccess = getIntent().getBooleanExtra("isSuccess", false);
        String errorMsg = getIntent().getStringExtra("errorMsg");
        String tip1 ="";
        String tip2 = "";
        // 服务端返回格式 解析
        if (!TextUtils.isEmpty(errorMsg)) {
            tip1 = errorMsg;
            // The text is split on "<p>" into two lines. For example, "Submitted<p>Arrives in 2
            // days" becomes "Submitted" and "Arrives in 2 days". A message that begins with "<p>"
            // gives an empty first line, and any parts after the second are dropped.
            if (errorMsg.contains("<p>")) {
                String[] arr = errorMsg.split("<p>");
                if (arr.length >= 2) {
                    tip1 = arr[0];
                    tip2 = arr[1];
                }
            }
        }
        tip1Tv.setText(tip1);
        tip2Tv.setText(tip2);

        if (isSuccess) {
            toolBar.setCenterTitleTxt("申请成功");
            resultIv.setImageResource(R.mipmap.icon_to_cash_success);
            tipTv.setTextColor(getResources().getColor(R.color.common_44));
            tipTv.setText(getResources().getString(R.string.to_cash_success_tip));
        } else {
            toolBar.setCenterTitleTxt("申请失败");
            tipTv.setTextColor(getResources().getColor(R.color.common_eb6));
            tipTv.setText(getResources().getString(R.string.to_cash_fail_tip));
            resultIv.setImageResource(R.mipmap.icon_to_cash_fail);
        }
    }

    private void initToolbar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishWithEvent();
            }

            @Override
            public void onRightIconClick() {
            }

            @Override
            public void onRightTextClick() {
            }
        });
    }

    /**
     * The toolbar back arrow, the back button and the system Back key all end here, so a
     * successful withdrawal always posts exactly one event when the screen closes.
     */
    private void finishWithEvent() {
        if (isSuccess) {
            BusProvider.setToCashEvent(new ToCashEvent());
        }
        finishActivity();
    }

    /**
     * Replaces the default Back handling, so the event is still posted when the user leaves this
     * way.
     */
    @Override
    public void onBackPressed() {
        finishWithEvent();
    }
}
