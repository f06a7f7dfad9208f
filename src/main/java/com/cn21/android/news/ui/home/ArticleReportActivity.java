/*
 * Shows a form for sending either an error report or a complaint about an article, depending on
 * the report type passed in the launching intent. launch puts the article id, mark id and type
 * into the intent. onCreate reads them, picks the matching reason array and adds one option row
 * per reason. Option clicks and typing in the free-text box both update shared state
 * (selectedIndexes for multi-select reports, selectedReason for single-select complaints,
 * inputLength for the text) and then recompute whether the submit button is enabled. Submitting
 * builds a parameter map, signs it and enqueues the matching network call; on success the callback
 * shows a toast and closes the page, and onDestroy cancels any call still pending.
 */
package com.cn21.android.news.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.ReportOptionItem;
import com.cn21.android.news.view.ToolBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 错误报告与投诉页面
 */
public class ArticleReportActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * Intent extra keys shared by launch and loadIntentData; writer and reader must use the same
     * constants.
     */
    private static final String ARTICLE_ID = "key_article_id";
    private static final String REPORT_TYPE = "key_report_type";
    private static final String MAKR_ID = "markId";

    /**
     * Cap on free-text characters; updateInputCount trims anything beyond it, and the
     * remaining-count label counts down from it.
     */
    private static final int MAX_INPUT_NUM = 150;

    private int reportType;  //1:错误报告，其他:投诉

    private ToolBarView toolBar;
    private View rootView;
    private TextView containerTitle;
    private LinearLayout optionsContainer;
    private ScrollView contentScroll;
    private TextView othersTitle;
    private EditText othersEditText;
    private TextView remainCountView;
    private TextView commitButton;
    /**
     * Both calls are kept in fields so onDestroy can cancel whichever one is still in flight.
     */
    private retrofit2.Call<BaseEntity> reportCall;
    private retrofit2.Call<BaseEntity> complaintCall;
    private String articleId;
    private String markId;
    /**
     * Set from the text length before trimming, so it can briefly exceed MAX_INPUT_NUM; the >=
     * check in updateInputCount covers that case.
     */
    private int inputLength = 0;

    private String[] reasons;
    /**
     * Index of the single chosen complaint reason as a decimal string; null or empty means nothing
     * is chosen.
     */
    private String selectedReason;
    /**
     * Chosen report reason indexes as decimal strings, in click order; because they are Strings,
     * remove in toggleReason removes by value rather than by list position.
     */
    private List<String> selectedIndexes = new ArrayList<>();
    /**
     * Filled in the same order as reasons, so a row's index is also its position in this list and
     * in reasons.
     */
    private List<ReportOptionItem> optionItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_report_layout);

        loadIntentData();
        initViews();
    }

    public static void launch(Context context, String articleId, String markId, int reportType) {
        Intent intent = new Intent(context, ArticleReportActivity.class);
        intent.putExtra(ARTICLE_ID, articleId);
        intent.putExtra(REPORT_TYPE, reportType);
        intent.putExtra(MAKR_ID, markId);

        // An Activity context allows the slide-in transition; any other Context must add
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from outside an
        // Activity.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void loadIntentData() {
        // A missing type extra falls back to 1, so the page opens as an error report.
        reportType = getIntent().getIntExtra(REPORT_TYPE, 1);
        articleId = getIntent().getStringExtra(ARTICLE_ID);
        markId = getIntent().getStringExtra(MAKR_ID);

        if (reportType == 1) {  //错误报告支持多选
            selectedIndexes = new ArrayList<>();
        }
        // The array chosen here sets both the rows shown and how stored indexes are turned back
        // into reason text on submit.
        reasons = (reportType == 1) ? getResources().getStringArray(R.array.report_reasons)
                : getResources().getStringArray(R.array.complain_reasons);
    }

    private void initViews() {
        rootView = findViewById(R.id.article_detail_report_root_view);
        // Lets onLayoutChange scroll the content whenever the root view's bounds change.
        rootView.addOnLayoutChangeListener(this);

        // Order matters: applyTitles writes to the toolbar and the views found by bindViews, and
        // addReasonOptions needs optionsContainer plus the reasons loaded earlier.
        initToolBar();
        bindViews();
        applyTitles();
        addReasonOptions();

        othersTitle = (TextView) findViewById(R.id.article_report_others_title);
        commitButton = (TextView) findViewById(R.id.article_report_commit_btn);
        commitButton.setOnClickListener(this);
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.article_report_header);
        toolBar.setRightTxtVisibility(View.INVISIBLE);
        toolBar.setCenterTitleColor(getResources().getColor(R.color.black));

        if (Build.VERSION.SDK_INT < 21) {
            toolBar.setLeftIvBg(R.drawable.article_detail_layout_selector);
        }
        // Only the left icon acts; it closes the page the same way the back key does.
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                closePage();
            }

            @Override
            public void onRightTextClick() {
            }

            @Override
            public void onRightIconClick() {
            }
        });
    }

    private void bindViews() {
        containerTitle = (TextView) findViewById(R.id.article_report_container_title);
        optionsContainer = (LinearLayout) findViewById(R.id.article_report_options_container);
        othersEditText = (EditText) findViewById(R.id.article_report_others_ed);
        othersEditText.addTextChangedListener(new ContentTextWatcher());
        othersTitle = (TextView) findViewById(R.id.article_report_others_title);
        remainCountView = (TextView) findViewById(R.id.article_report_remain_tv);
        contentScroll = (ScrollView) findViewById(R.id.article_report_content_scroll);
    }

    private void applyTitles() {
        if (reportType == 1) {
            toolBar.setCenterTitleTxt(getString(R.string.article_error_title));
            containerTitle.setText(getString(R.string.article_error_select_report_reason_hint));
            othersTitle.setText(getString(R.string.article_other_problem));
            othersEditText.setHint(getString(R.string.article_other_problem_hint));
        } else {
            toolBar.setCenterTitleTxt(getString(R.string.article_complain_title));
            containerTitle.setText(getString(R.string.complain_label_select_reason));
            othersTitle.setText(getString(R.string.complain_label_supplementary));
            othersEditText.setHint(getString(R.string.complain_hint_describe_reason));
        }
    }

    /*动态添加原因列表选项*/
    private void addReasonOptions() {
        for (int index = 0; index < reasons.length; index++) {
            // Each row carries its index, which the click listener passes back into toggleReason.
            ReportOptionItem item = new ReportOptionItem(this, index);
            item.setTitle(reasons[index]);
            item.setOnOptionClickListener(new ReasonOptionListener());
            optionsContainer.addView(item.getView());
            optionItems.add(item);
        }
    }

    /*提交错误报告*/
    private void submitErrorReport() {
        showLoadingProgress();

        // Joins the chosen reason texts with commas in selection order; for example, picking index
        // 2 and then index 0 gives reasons[2] + "," + reasons[0].
        String errorType = "";
        for (int i = 0; i < selectedIndexes.size(); i++) {
            int index = Integer.valueOf(selectedIndexes.get(i));
            if (index < 0 || index > reasons.length)
                return;

            errorType += reasons[index];
            if (i != selectedIndexes.size() - 1) {
                errorType += ",";
            }
        }

        String others = "";
        if (othersEditText.getText() != null) {
            others = othersEditText.getText().toString();
        }

        // Optional keys are added only when non-empty; refreshSubmitState enables the button only
        // when a reason is chosen or some text is typed.
        Map<String, String> map = new HashMap<>();
        map.put("openid", UserInfoUtil.getOpenId());
        map.put("articleId", articleId);

        if (!TextUtils.isEmpty(errorType)) {
            map.put("errorTypes", errorType);
        }
        if (!TextUtils.isEmpty(others)) {
            map.put("memo", others);
        }

        // The signed map returned here, not the raw map, is what goes to the API.
        Map<String, String> signedMap = SignUtil2.signParams(this, map);
        reportCall = mNewsApi.reportPublishError(signedMap);

        // Both callback paths forward to activity methods; the cast assumes the response body is a
        // BaseEntity.
        reportCall.enqueue(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((BaseEntity) response);
            }

            public void handleResponse(BaseEntity response) {
                onReportResponse(response);
            }

            @Override
            public void onFailure() {
                onReportFailed();
            }
        });
    }

    public void onReportFailed() {
        // The callback can arrive after the page has started finishing, so UI work is skipped in
        // that case.
        if (!isFinishing()) {
            dismissLoadingProgress();
            ToastUtils.showToast(this, getString(R.string.common_loading_fail));
        }
    }

    /**
     * Three outcomes: success shows a toast and closes the page; a non-success reply shows the
     * server's msg, or a generic commit-fail text when msg is empty; a null response is treated as
     * a loading failure.
     */
    public void onReportResponse(BaseEntity response) {
        if (!isFinishing()) {
            dismissLoadingProgress();
            if (response != null && response.succeed()) {
                ToastUtils.showToast(this, getString(R.string.common_commit_success));
                closePage();
            } else if (response != null) {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtils.showToast(this, response.msg);
                } else {
                    ToastUtils.showToast(this, getString(R.string.common_commit_fail));
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.common_loading_fail));
            }
        }
    }

    /*提交投诉*/
    private void submitComplaint() {
        showLoadingProgress();
        String others = "";
        if (othersEditText.getText() != null) {
            others = othersEditText.getText().toString();
        }

        // A complaint carries one reason; its stored index is turned back into text, for example
        // selectedReason "2" sends reasons[2].
        String reason = "";
        if (!TextUtils.isEmpty(selectedReason) && Integer.valueOf(selectedReason) < reasons.length) {
            reason = reasons[Integer.valueOf(selectedReason)];
        }

        Map<String, String> map = new HashMap<>();
        map.put("openid", UserInfoUtil.getOpenId());
        map.put("articleId", articleId);
        map.put("markId", markId);

        // With no reason chosen, reportType is still sent, as the literal text shown, so the key
        // is present in every complaint.
        if (!TextUtils.isEmpty(reason)) {
            map.put("reportType", reason);
        } else {
            map.put("reportType", "其他");
        }
        if (!TextUtils.isEmpty(others)) {
            map.put("remark", others);
        }

        Map<String, String> signedMap = SignUtil2.signParams(this, map);
        complaintCall = mNewsApi.complain(signedMap);
        complaintCall.enqueue(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((BaseEntity) response);
            }

            public void handleResponse(BaseEntity response) {
                onComplaintResponse(response);
            }

            @Override
            public void onFailure() {
                onComplaintFailed();
            }
        });
    }

    public void onComplaintFailed() {
        if (!isFinishing()) {
            dismissLoadingProgress();
            ToastUtils.showToast(this, getString(R.string.common_loading_fail));
        }
    }

    public void onComplaintResponse(BaseEntity response) {
        if (!isFinishing()) {
            dismissLoadingProgress();
            if (response != null && response.succeed()) {
                // The guide page is launched before closePage, so it opens while this page
                // finishes.
                if (!TextUtils.isEmpty(selectedReason) && selectedReason.equals("4")) {  //选中第5项原因时打开指引页
                    ComplainCallbackActivity.launch(ArticleReportActivity.this);
                }
                ToastUtils.showToast(this, getString(R.string.common_commit_success));
                closePage();
            } else if (response != null) {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtils.showToast(this, response.msg);
                } else {
                    ToastUtils.showToast(this, getString(R.string.common_commit_fail));
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.common_loading_fail));
            }
        }
    }

    private void closePage() {
        // Overriding the transition right after finish sets the exit animation for this page.
        finish();
        overridePendingTransition(R.anim.activity_notmove, R.anim.push_right_out);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A zero bottom means a side has not been laid out yet, so no scroll. Otherwise the
        // content scrolls by the distance the bottom moved: 1800 to 1000 scrolls down 800 pixels,
        // and growing back gives a negative delta that scrolls up again.
        if (oldBottom != 0 && bottom != 0) {
            contentScroll.smoothScrollBy(0, oldBottom - bottom);
        }
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still in flight before the activity is torn down.
        if (reportCall != null) {
            reportCall.cancel();
        }
        if (complaintCall != null) {
            complaintCall.cancel();
        }
        super.onDestroy();
    }

    /*更新输入框字符数*/
    private void updateInputCount(Editable s) {
        // Deleting the excess from the Editable fires afterTextChanged again. For example, a
        // 160-character paste records 160, trims to 150 and shows 0; the re-entry then records
        // 150.
        if (s != null) {
            inputLength = s.length();

            if (s.length() > MAX_INPUT_NUM) {
                s.delete(MAX_INPUT_NUM, s.length());
            }
        } else {
            inputLength = 0;
        }

        // Examples: 150 or more shows 0, 40 shows 110, and 0 shows the default max-input hint
        // text.
        if (inputLength >= MAX_INPUT_NUM) {
            remainCountView.setText(String.valueOf(0));
        } else if (inputLength > 0) {
            remainCountView.setText(String.valueOf(MAX_INPUT_NUM - inputLength));
        } else if (inputLength <= 0) {
            //无输入时显示默认上限提示
            remainCountView.setText(getString(R.string.article_report_max_input));
        }

        refreshSubmitState();
    }

    /**
     * The button is enabled when a reason is chosen (any index for reports, the single one for
     * complaints) or the text box holds at least one character.
     */
    private void refreshSubmitState() {
        if (reportType == 1) {
            if (!ListUtils.isEmpty(selectedIndexes)) {
                setSubmitEnabled(true);
            } else {
                //当前没有用户选择列表项，接着看用户输入框
                if (inputLength > 0) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            }
        } else {
            if (!TextUtils.isEmpty(selectedReason)) {
                setSubmitEnabled(true);
            } else {
                //当前没有用户选择列表项，接着看用户输入框
                if (inputLength > 0) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            }
        }
    }

    private void setSubmitEnabled(boolean enable) {
        commitButton.setEnabled(enable);
        // The background is swapped along with the enabled flag so the button's look follows its
        // state.
        commitButton.setBackgroundResource(enable ? R.drawable.big_red_button_selector : R.drawable.gray_btn_selector);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Routes by the same reportType test used to choose the reason array.
            case R.id.article_report_commit_btn:
                if (reportType == 1) {
                    submitErrorReport();
                } else {
                    submitComplaint();
                }
                break;
        }
    }

    /*选择提交原因*/
    public void toggleReason(int index) {
        // Reports toggle the index in or out of the set. Complaints act like radio buttons:
        // tapping the chosen row clears it, and tapping another unchecks the old row and checks
        // the new one.
        ReportOptionItem item = optionItems.get(index);

        if (reportType == 1) {
            if (selectedIndexes.contains(String.valueOf(index))) {
                selectedIndexes.remove(String.valueOf(index));
                item.setChecked(false);
            } else {
                selectedIndexes.add(String.valueOf(index));
                item.setChecked(true);
            }
        } else {
            ReportOptionItem lastItem = null;
            if (!TextUtils.isEmpty(selectedReason)) {
                // The previous row is looked up before selectedReason changes. For example, with
                // "1" chosen, tapping 3 unchecks row 1, stores "3" and checks row 3.
                lastItem = optionItems.get(Integer.valueOf(selectedReason));
            }

            if (!TextUtils.isEmpty(selectedReason) && selectedReason.equals(String.valueOf(index))) {
                selectedReason = "";
                if (lastItem != null)
                    lastItem.setChecked(false);
            } else {
                selectedReason = String.valueOf(index);
                if (lastItem != null)
                    lastItem.setChecked(false);
                item.setChecked(true);
            }
        }

        refreshSubmitState();
    }

    /**
     * Ignores the clicked ImageView and forwards only the row index.
     */
    class ReasonOptionListener implements ReportOptionItem.OnOptionClickListener {
        @Override
        public void onOptionClick(int position, ImageView iv) {
            toggleReason(position);
        }
    }

    /**
     * Only afterTextChanged is used, so counting and trimming see the final text of each edit.
     */
    class ContentTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateInputCount(s);
        }
    }
}
