/*
 * Collects reasons and optional text about an article and posts them through one of two API calls,
 * chosen by the report type in the launching intent. onCreate runs initData (article id, type,
 * option labels) before initViews, because the views are built from the label array and the type.
 * Type 1 keeps a multi-select list of option indexes and posts via reportPublishError; any other
 * type keeps one selected index and posts via complain. Option taps and text edits both end in
 * updateSubmitState, which enables submit when something is chosen or typed. Pending calls are
 * cancelled in onDestroy, and result callbacks return early once the page is finishing.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.article.ComplaintOptionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ArticleReportActivity extends BaseActivity implements View.OnClickListener,
        View.OnLayoutChangeListener {

    private LinearLayout optionContainer;
    private EditText inputEditText;
    private TextView hintLabel;
    private TextView wordCountText;
    private ToolBarView toolBar;
    private ScrollView scrollView;
    private View layoutView;
    private TextView tipText;
    /**
     * Labels come from a string array resource; each option view's index is a position in this
     * array.
     */
    private String[] optionLabels;
    private TextView submitButton;
    /**
     * Kept, like reportCall, so onDestroy can cancel a request that is still pending.
     */
    private Call<BaseEntity> complaintCall;
    private Call<BaseEntity> reportCall;
    /**
     * Single-select state for non-type-1 reports: the checked option's index as a decimal string,
     * or null or empty when none is checked; TextUtils.isEmpty covers both.
     */
    private String selectedOption;

    /**
     * Text beyond this many characters is cut off, and the counter shows how many remain.
     */
    private static final int MAX_WORD_COUNT = 150;

    private final static String EXTRA_ARTICLE_ID = "key_article_id";
    private final static String EXTRA_REPORT_TYPE = "key_report_type";
    private final static String REPORT_TYPE_OTHER = "其他";
    /**
     * Value of selectedOption (option index 4) that, after a successful report, also opens
     * ComplainCallbackActivity.
     */
    private final static String REPORT_COMPLAIN_OTHER = "4";
    /**
     * Default type when the intent carries no type extra; it selects multi-select mode and the
     * reportPublishError call.
     */
    private final static int COMPLAIN_TYPE = 1;

    /**
     * Multi-select state for type 1: option indexes stored as strings in tap order, so
     * remove(String) matches by value and not by list position.
     */
    private List<String> selectedIndexes = new ArrayList<>();
    /**
     * Length recorded at the last text change, before trimming, so it can exceed MAX_WORD_COUNT;
     * updateSubmitState reads it.
     */
    private int textLength = 0;
    private String articleId;
    private int reportType;

    private List<ComplaintOptionView> optionViews = new ArrayList<>();

    /**
     * From a non-activity context FLAG_ACTIVITY_NEW_TASK is added, which Android needs to start an
     * activity outside an activity task, and the slide transition is skipped because only an
     * Activity can apply it.
     */
    public static void start(Context context, String articleId, int reportType) {
        Intent intent = new Intent(context, ArticleReportActivity.class);
        intent.putExtra(EXTRA_ARTICLE_ID, articleId);
        intent.putExtra(EXTRA_REPORT_TYPE, reportType);
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * textLength is taken before trimming: a paste bringing the length to 160 records 160, deletes
     * characters 150 to 159 and shows 0; 40 characters show 110; empty text shows the max-input
     * string instead of a number.
     */
    private void updateWordCount(Editable editable) {
        if (editable != null) {
            textLength = editable.length();
            if (editable.length() > MAX_WORD_COUNT) {
                editable.delete(MAX_WORD_COUNT, editable.length());
            }
        } else {
            textLength = 0;
        }
        // Using >= covers both exactly 150 characters and the untrimmed length of an overlong
        // paste.
        if (textLength >= MAX_WORD_COUNT) {
            wordCountText.setText(String.valueOf(0));
        } else if (textLength > 0) {
            int count = MAX_WORD_COUNT - textLength;
            wordCountText.setText(String.valueOf(count));
        } else if (textLength <= 0) {
            wordCountText.setText(getString(R.string.article_report_max_input));
        }
        updateSubmitState();
    }

    // Lets the input watcher forward text changes to the private handler
    static void handleInputChanged(ArticleReportActivity activity, Editable editable) {
        activity.updateWordCount(editable);
    }

    /**
     * The background follows the enabled flag so a disabled button also looks gray.
     */
    private void setSubmitEnabled(boolean flag) {
        submitButton.setEnabled(flag);
        if (flag) {
            submitButton.setBackgroundResource(R.drawable.big_red_button_selector);
        } else {
            submitButton.setBackgroundResource(R.drawable.gray_btn_selector);
        }
    }

    private void initData() {
        reportType = getIntent().getIntExtra(EXTRA_REPORT_TYPE, COMPLAIN_TYPE);
        articleId = getIntent().getStringExtra(EXTRA_ARTICLE_ID);

        if (reportType == COMPLAIN_TYPE) {
            optionLabels = getResources().getStringArray(R.array.report_reasons);
        } else {
            optionLabels = getResources().getStringArray(R.array.complain_reasons);
        }

        // Type 1 starts with a fresh empty selection list.
        if (reportType == COMPLAIN_TYPE) {
            selectedIndexes = new ArrayList<>();
        }

    }

    private void initViews() {
        layoutView = findViewById(R.id.complaint_layout);
        // Layout changes of this view drive the scrolling in onLayoutChange.
        layoutView.addOnLayoutChangeListener(this);

        initToolBar();

        initContentViews();

        // Must follow initToolBar and initContentViews, since it writes to the toolbar, tipText,
        // hintLabel and inputEditText they look up.
        applyReportTexts();

        // Options are built after initData has loaded the labels; each view's index matches its
        // position in optionViews.
        initOptions();

        hintLabel = (TextView) findViewById(R.id.hint_textview);

        submitButton = (TextView) findViewById(R.id.complaint_submit_button);
        submitButton.setOnClickListener(this);
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.article_complain_toolbar);
        toolBar.setLeftIvResource(R.mipmap.icon_back);
        toolBar.setRightTxtVisibility(View.INVISIBLE);
        toolBar.setCenterTitleColor(getResources().getColor(R.color.black));

        if (Build.VERSION.SDK_INT < 21) {
            toolBar.setLeftIvBg(R.drawable.article_detail_layout_selector);
        }
        toolBar.setClickListener(new ToolBarListener() {

            @Override
            public void onLeftClick() {
                // The back icon leaves through closePage, the same way as the system back key.
                closePage();
            }

            @Override
            public void onTitleClick() {
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void initContentViews() {
        tipText = (TextView) findViewById(R.id.complaint_menu_tip);
        optionContainer = (LinearLayout) findViewById(R.id.complaint_menu_layout);
        inputEditText = (EditText) findViewById(R.id.complaint_input_edit);
        // The watcher is handed this activity and reaches the private updateWordCount through
        // handleInputChanged.
        inputEditText.addTextChangedListener(
            new WordCountWatcher(ArticleReportActivity.this));
        hintLabel = (TextView) findViewById(R.id.hint_textview);
        wordCountText = (TextView) findViewById(R.id.complaint_word_count);
        scrollView = (ScrollView) findViewById(R.id.complaint_scroll_view);

    }

    private void applyReportTexts() {
        if (reportType == COMPLAIN_TYPE) {
            toolBar.setCenterTitleTxt(getString(R.string.article_error_title));
            tipText.setText(getString(R.string.article_error_select_report_reason_hint));
            hintLabel.setText(getString(R.string.article_other_problem));
            inputEditText.setHint(getString(R.string.article_other_problem_hint));
        } else {
            toolBar.setCenterTitleTxt(getString(R.string.article_complain_title));
            tipText.setText(getString(R.string.complain_label_select_reason));
            hintLabel.setText(getString(R.string.complain_label_supplementary));
            inputEditText.setHint(getString(R.string.complain_hint_describe_reason));
        }

    }

    private void initOptions() {
        // The loop index ties together the view's index, its label and its position in
        // optionViews, which toggleOption relies on.
        for (int i = 0; i < optionLabels.length; i++) {
            ComplaintOptionView option = new ComplaintOptionView(this, i);
            option.setText(optionLabels[i]);
            option.setOnOptionClickListener(new OptionClickListener(this));
            optionContainer.addView(option.getView());
            optionViews.add(option);
        }
    }

    /**
     * Type-1 submission joins the labels of the selected indexes with commas in tap order; e.g.
     * taps on 2 then 0 give label 2, a comma, then label 0.
     */
    private void submitComplaint() {
        showLoading();
        String errorTypes = "";
        for (int i = 0; i < selectedIndexes.size(); i++) {
            int index = Integer.valueOf(selectedIndexes.get(i));
            // A stored index outside this range ends the submission before any request is made.
            if (index < 0 || index > optionLabels.length) {
                return;
            }
            errorTypes += optionLabels[index];
            if (i != selectedIndexes.size() - 1) {
                errorTypes += ",";
            }
        }
        String memo = "";
        if (inputEditText.getText() != null) {
            memo = inputEditText.getText().toString();
        }
        Map<String, String> map = new HashMap<>();
        map.put("openid", AccountUtils.getOpenId());
        map.put("articleId", articleId);
        // Empty values are left out of the request, so a text-only submission has no errorTypes
        // and a selection-only one has no memo.
        if (!TextUtils.isEmpty(errorTypes)) {
            map.put("errorTypes", errorTypes);
        }
        if (!TextUtils.isEmpty(memo)) {
            map.put("memo", memo);
        }
        // The map is replaced by the one RequestParamUtils returns, which is what gets sent.
        map = RequestParamUtils.buildRequestParams(this, map);
        complaintCall = apiService.reportPublishError(map);
        complaintCall.enqueue(new ApiCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity data) {
                onComplaintResult(data);
            }

            @Override
            public void onFailure() {
                onComplaintFailed();
            }
        });
    }

    /**
     * Non-type-1 submission sends the selected option's label as reportType, or the fixed
     * REPORT_TYPE_OTHER label when nothing is selected (text-only submission), and the text as
     * remark when it is non-empty.
     */
    private void submitReport() {
        showLoading();
        String memo = "";
        if (inputEditText.getText() != null) {
            memo = inputEditText.getText().toString();
        }
        String selectedLabel = "";
        if (!TextUtils.isEmpty(selectedOption)) {
            // Only the upper bound is checked; selectedOption is only ever set from option indexes
            // in toggleOption.
            if (Integer.valueOf(selectedOption) < optionLabels.length) {
                selectedLabel = optionLabels[Integer.valueOf(selectedOption)];
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("openid", AccountUtils.getOpenId());
        map.put("articleId", articleId);
        if (!TextUtils.isEmpty(selectedLabel)) {
            map.put("reportType", selectedLabel);
        } else {
            map.put("reportType", REPORT_TYPE_OTHER);
        }

        if (!TextUtils.isEmpty(memo)) {
            map.put("remark", memo);
        }
        map = RequestParamUtils.buildRequestParams(this, map);
        reportCall = apiService.complain(map);
        reportCall.enqueue(new ApiCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity data) {
                onReportResult(data);
            }

            @Override
            public void onFailure() {
                onReportFailed();
            }
        });
    }

    /**
     * Used by the toolbar, the back key and successful results, so every exit plays the same
     * slide-out animation.
     */
    protected final void closePage() {
        finish();
        overridePendingTransition(R.anim.activity_notmove, R.anim.push_right_out);
    }

    /**
     * Submit is enabled when at least one option is chosen or the text is non-empty; e.g.
     * unchecking the last option while the text is empty disables it again.
     */
    private void updateSubmitState() {
        if (reportType == COMPLAIN_TYPE) {
            if (!ListUtils.isEmpty(selectedIndexes)) {
                setSubmitEnabled(true);
            } else if (textLength > 0) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
        } else {
            if (!TextUtils.isEmpty(selectedOption)) {
                setSubmitEnabled(true);
            } else if (textLength > 0) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
        }

    }

    public void onComplaintFailed() {
        // A callback can arrive after the page has begun finishing; returning early skips the
        // loading and toast UI.
        if (isFinishing()) {
            return;
        }
        hideLoading();
        ToastUtils.showToast(ArticleReportActivity.this, getString(R.string.common_loading_fail));
    }

    /**
     * Called with an option's index. Type 1 flips that index in or out of the list. Otherwise
     * single-select: tapping the checked option clears it, tapping another unchecks the previous
     * one; e.g. with "1" selected, tapping 3 unchecks option 1, checks option 3 and stores "3".
     */
    public void toggleOption(int index) {
        ComplaintOptionView option;
        option = optionViews.get(index);
        if (reportType == COMPLAIN_TYPE) {
            if (selectedIndexes.contains(String.valueOf(index))) {
                selectedIndexes.remove(String.valueOf(index));
                option.setChecked(false);
            } else {
                selectedIndexes.add(String.valueOf(index));
                option.setChecked(true);
            }

        } else {
            ComplaintOptionView lastOption = null;
            if (!TextUtils.isEmpty(selectedOption)) {
                // The previous view is looked up before selectedOption is overwritten below.
                lastOption = optionViews.get(Integer.valueOf(selectedOption));
            }
            if (!TextUtils.isEmpty(selectedOption) && selectedOption.equals(String.valueOf(index))) {
                selectedOption = "";
                if (lastOption != null) {
                    lastOption.setChecked(false);
                }
            } else {
                selectedOption = String.valueOf(index);
                if (lastOption != null) {
                    lastOption.setChecked(false);
                }
                option.setChecked(true);
            }

        }
        updateSubmitState();
    }

    /**
     * A failed response shows the server's msg, or a generic commit-fail text if msg is empty; a
     * null body shows the loading-fail text; success toasts and closes the page.
     */
    public void onComplaintResult(BaseEntity baseEntity) {
        if (isFinishing()) {
            return;
        }
        hideLoading();
        if (baseEntity == null || !baseEntity.succeed()) {
            if (baseEntity != null) {
                if (!TextUtils.isEmpty(baseEntity.msg)) {
                    ToastUtils.showToast(ArticleReportActivity.this, baseEntity.msg);
                } else {
                    ToastUtils.showToast(ArticleReportActivity.this, getString(R.string.common_commit_fail));
                }
            } else {
                ToastUtils.showToast(ArticleReportActivity.this, getString(R.string.common_loading_fail));
            }
        } else {
            ToastUtils.showToast(ArticleReportActivity.this, getString(R.string.common_commit_success));
            closePage();
        }
    }

    public void onReportFailed() {
        if (isFinishing()) {
            return;
        }
        hideLoading();
        ToastUtils.showToast(ArticleReportActivity.this, getString(R.string.common_loading_fail));
    }

    public void onReportResult(BaseEntity baseEntity) {
        if (isFinishing()) {
            return;
        }
        hideLoading();
        if (baseEntity == null || !baseEntity.succeed()) {
            if (baseEntity != null) {
                if (!TextUtils.isEmpty(baseEntity.msg)) {
                    ToastUtils.showToast(ArticleReportActivity.this, baseEntity.msg);
                } else {
                    ToastUtils.showToast(ArticleReportActivity.this, getString(R.string.common_commit_fail));
                }
            } else {
                ToastUtils.showToast(ArticleReportActivity.this, getString(R.string.common_loading_fail));
            }
        } else {
            // Selection "4" launches ComplainCallbackActivity before this page closes.
            if (!TextUtils.isEmpty(selectedOption)&&selectedOption.equals(REPORT_COMPLAIN_OTHER)) {
                ComplainCallbackActivity.start(this);
            }
            ToastUtils.showToast(ArticleReportActivity.this, getString(R.string.common_commit_success));
            closePage();
        }
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is registered with this listener; the report type picks which
        // request is sent.
        switch (view.getId()) {
            case R.id.complaint_submit_button:
                if (reportType == COMPLAIN_TYPE) {
                    submitComplaint();
                } else {
                    submitReport();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels whichever request is still pending before the activity goes away.
        if (reportCall != null) {
            reportCall.cancel();
        }
        if (complaintCall != null) {
            complaintCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_complaint);
        initData();
        initViews();
    }

    // Scrolls by the change of the layout's bottom edge, e.g. when the soft keyboard opens
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        // A zero bottom means there is no earlier or current position to compare; e.g. a bottom
        // shrinking from 1800 to 1100 scrolls the content by 700.
        if (oldBottom != 0 && bottom != 0) {
            scrollView.smoothScrollBy(0, oldBottom - bottom);
        }
    }

}
