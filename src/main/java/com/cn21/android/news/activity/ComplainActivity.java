/*
 * Lets the user report an article: the reasons selected in ReportReasonAdapter, plus an optional
 * remark, are sent for the articleId extra when the toolbar's right button is pressed.
 * submitReport checks that a reason is selected, shows the loading overlay and sends the request.
 * On ret 0 it opens ComplainCallbackActivity and finishes; any other reply or a failure hides the
 * overlay and shows a toast. Back while the overlay is visible only hides it.
 */
package com.cn21.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.material.view.MaterialProgressWheel;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.ParamUtil;
import com.cn21.android.news.utils.SharedPrefUtil;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.ReportReasonAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报文章
 *
 */
public class ComplainActivity extends BaseActivity3 {
    private ReportReasonAdapter adapter;
    /**
     * Empty string until onCreate copies the articleId extra, so the request parameter is never
     * null even when that extra is missing.
     */
    private String articleId = "";
    private EditText remarkInput;

    private retrofit2.Call<BaseEntity> request;

    private void initToolBar() {
        ToolBarView toolBar = (ToolBarView) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.complain_title));
        toolBar.setRightTxt(getResources().getString(R.string.complain_submit));
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {
                submitReport();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complain);

        initToolBar();

        ListView reportList = (ListView) findViewById(R.id.report_list);
        adapter = new ReportReasonAdapter(this);
        reportList.setAdapter(adapter);

        remarkInput = (EditText) findViewById(R.id.remark_input);

        // These loading-overlay fields are inherited, not declared here; the view found by
        // network_error_toast is reused as the overlay and given its own background.
        loadingView = findViewById(R.id.network_error_toast);
        loadingView.setBackgroundResource(R.color.complain_loading_bg);
        progressWheel = (MaterialProgressWheel) loadingView.findViewById(R.id.loading);
        loadingText = (TextView) loadingView.findViewById(R.id.text);
        blankView = new View(this, null);

        String articleId = getIntent().getStringExtra("articleId");
        if (null != articleId) {
            this.articleId = articleId;
        }
    }

    final void submitReport() {
        // Reasons come from the adapter's current selection; with none selected, nothing is sent
        // and no overlay appears.
        String[] reportTypeArr = adapter.getSelectedReasons();

        // 没有选中任何举报原因
        if (reportTypeArr.length == 0) {
            ToastUtil.show(this, "请选择举报原因");
            return;
        }

        showLoading();

        String openid = SharedPrefUtil.getOpenId();
        StringBuilder reportType = new StringBuilder();
        // Joins the reasons with commas and no trailing comma; for example, reasons a, b and c
        // become a,b,c.
        for (int i = 0; i < reportTypeArr.length; i++) {
            reportType.append(reportTypeArr[i]);
            if (i != reportTypeArr.length - 1) {
                reportType.append(",");
            }
        }
        Editable remark = remarkInput.getText();

        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openid);
        params.put("articleId", articleId);
        params.put("reportType", reportType.toString());
        // remark is sent only when the user typed something.
        if (null != remark && remark.length() > 0) {
            params.put("remark", remark.toString());
        }
        Map<String, String> realParams = ParamUtil.buildRequestParams(this, params);

        request = apiService.complain(realParams);
        request.enqueue(new ApiCallback<BaseEntity>() {
            @Override
            public void onFailure() {
                hideLoading();
                ToastUtil.show(ComplainActivity.this, "举报失败，请再试一次");
            }

            @Override
            public void onSuccess(BaseEntity bean) {
                // No UI work is done once the activity is finishing.
                if (isFinishing()) return;
                // ret 0 counts as success: the result page gets the title 举报成功, and finish closes
                // this form so back does not return to it.
                if (bean.ret == 0) {
                    hideLoading();

                    Intent intent = new Intent(ComplainActivity.this, ComplainCallbackActivity.class);
                    intent.putExtra("title", "举报成功");
                    startActivity(intent);
                    finish();
                } else {
                    hideLoading();
                    ToastUtil.show(ComplainActivity.this, "举报失败，请再试一次");
                }
            }
        });
    }

    /**
     * Opens the result page titled 侵权 without closing this screen.
     */
    public void openInfringementPage() {
        Intent intent = new Intent(this, ComplainCallbackActivity.class);
        intent.putExtra("title", "侵权");

        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // While the overlay is visible, back hides it instead of leaving the screen.
        if (loadingView.getVisibility() == View.VISIBLE) {
            hideLoading();
        } else {
            goBack();
        }
    }
}
