/*
 * Shows the outcome of a withdrawal request passed in through the intent extras isSuccess and
 * errorMsg. onCreate builds the views first and then bindResult fills them, since binding writes
 * to the toolbar and the text views. The action button, the toolbar's left button and the back key
 * all go through finishResult, which posts a CashEvent on the event bus only for a successful
 * request before closing the page.
 */
package com.cn21.android.news.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.material.event.CashEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

/**
 * @className com.cn21.android.news.activity.ToCashResultActivity
 * @description 提现申请结果展示activity
 */
public class ToCashResultActivity extends BaseActivity {

    private ImageView statusImage; //申请结果显示图片
    private TextView statusText; //申请结果显示文字
    private TextView titleView; //提现结果标题
    private TextView subtitleView; //提现结果副标题
    private TextView actionButton; //提现结果确认或关闭按钮
    private ToolBarView toolBar;

    /**
     * Read from the intent in bindResult and checked again by finishResult.
     */
    private boolean success;//保存申请结果

    private void initViews() {
        initToolBar();

        statusImage = (ImageView) findViewById(R.id.result_img);
        statusText = (TextView) findViewById(R.id.result_text);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        actionButton = (TextView) findViewById(R.id.button);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishResult();
            }
        });
    }

    /**
     * 更新申请结果，申请失败:根据返回的错误信息分别设置标题和副标题
     */
    private void bindResult() {

        // A missing isSuccess extra is treated as a failure.
        success = getIntent().getBooleanExtra("isSuccess", false);
        String error = getIntent().getStringExtra("errorMsg");;
        String errorTitle = "";
        String errorSubTitle = "";
        // The message is split on <p> into title and subtitle: A<p>B gives title A and subtitle B,
        // A<p>B<p>C also gives A and B, and A<p> gives title A with an empty subtitle. A message
        // without <p>, or no message at all, leaves both texts empty.
        if (!TextUtils.isEmpty(error)) {
            if (error.contains("<p>")) {
                String[] errorArray = error.split("<p>");
                errorTitle = errorArray[0];
                errorSubTitle = errorArray.length > 1 ? errorArray[1] : "";
            }
        }
        titleView.setText(errorTitle);
        subtitleView.setText(errorSubTitle);

        if (success) {
            toolBar.setCenterTitleTxt("申请成功");
            statusImage.setImageResource(R.drawable.to_cash_success_big);
            statusText.setTextColor(getResources().getColor(R.color.colorPrimary));
            statusText.setText(getResources().getString(R.string.success));
        } else {
            toolBar.setCenterTitleTxt("申请失败");
            statusText.setTextColor(getResources().getColor(R.color.rich_text_color));
            statusText.setText(getResources().getString(R.string.oops));
            statusImage.setImageResource(R.drawable.to_cash_error_big);

        }
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        // 8 is the value of View.GONE, hiding the right-hand text.
        toolBar.setRightTxtVisibility(8);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishResult();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onCenterClick() {

            }
        });
    }

    /**
     * 申请提现成功时，点击按钮或者toolbar返回前发送提现事件
     */
    final void finishResult() {
        if (success) {
            CashEvent cashEvent = new CashEvent();
            EventBusHelper.post(cashEvent);
        }
        closePage();
    }

    @Override
    public void onBackPressed() {

        // Back goes through finishResult so the success event is posted on this path too.
        finishResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_result);

        initViews();
        bindResult();
    }
}
