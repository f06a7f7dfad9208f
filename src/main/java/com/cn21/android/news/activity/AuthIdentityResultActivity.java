/*
 * Shows the result of the user's real-name identity check, fetched from the API for the current
 * openid. onCreate builds the views and then starts loadIdCardInfo, whose callback saves the
 * returned fields into AccountUtils. The callback then shows either the rejected panel with its
 * remark (status 3) or the success panel. A failed or offline load puts the state view into its
 * failed state, and its retry reloads. The action button sends the user to identity entry or to
 * mobile binding depending on the stored bind status, and both buttons close the page.
 */
package com.cn21.android.news.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.IDCardInfoEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class AuthIdentityResultActivity extends BaseActivity {

    private static final String TAG = "AuthIdentityResultActivity";

    private ToolBarView toolBar;

    private CommonStateView stateView;

    private TextView statusText;

    private View rejectedView;
    private View successView;

    private Button actionButton;
    private Button doneButton;

    /**
     * Reassigned on every loadIdCardInfo call, so it holds only the most recently enqueued
     * request.
     */
    private Call<IDCardInfoEntity> idCardRequest;

    /**
     * Shared by the action and done buttons and dispatched by view id; clicks from any other id
     * fall through and do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.identity_result_action: {
                    onSubmitClick();
                    break;
                }
                case R.id.btn_finish: {
                    onDoneClick();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_result);
        initViews();
        refresh();
    }

    /**
     * Toolbar and state view must be set up before loadIdCardInfo runs. Its offline branch calls
     * showLoadFailed synchronously, and that writes to both of them.
     */
    private void initViews(){
        initToolBar();
        initStateView();
        statusText = (TextView)findViewById(R.id.identity_result_status);
        actionButton = (Button)findViewById(R.id.identity_result_action);
        doneButton = (Button)findViewById(R.id.btn_finish);
        actionButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        rejectedView = findViewById(R.id.identity_result_rejected);
        successView = findViewById(R.id.identity_result_success);
        loadIdCardInfo();
    }

    /**
     * A null or empty remark leaves statusText untouched, so it keeps whatever visibility the
     * layout gave it.
     */
    private void showRemark(String remark){
        if (!TextUtils.isEmpty(remark)) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(remark);
        }
    }

    private void initToolBar(){
        toolBar = (ToolBarView)findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt("");
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                closePage();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onTitleClick() {
            }
        });
    }

    private void refresh() {
        loadIdCardInfo();
    }

    final void onSubmitClick(){
        // A bind status of exactly 1 goes straight to identity info entry. Any other value opens
        // the binding screen with arguments 4, 4. The page closes in both cases.
        if (AccountUtils.getMobileBindStatus() == 1){
            AuthIdentifyIdentityInfoActivity.start(this);
        } else {
            AuthIdentifyBindMobileActivity.launch(this, 4, 4);
        }
        closePage();
    }

    final void loadIdCardInfo() {
        // When offline, no request is made and the failed state is shown at once. The user
        // recovers through the state view's retry.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            showLoadFailed();
        } else {
            LogUtils.log(TAG, "getIdCardInfo");
            showLoading();
            String openId = AccountUtils.getOpenId();
            Map<String, String> params = new HashMap<>();
            // The request carries the current time in milliseconds as a decimal string and the
            // account openid. RequestParamUtils builds the final parameter map from these.
            params.put("timestamp", System.currentTimeMillis() + "");
            params.put("openid", openId);
            idCardRequest = apiService.getIdentityInfo(RequestParamUtils.buildRequestParams(AuthIdentityResultActivity.this, params));
            idCardRequest.enqueue(new ApiCallback<IDCardInfoEntity>() {
                @Override
                public void onFailure() {
                    // The callback can arrive after the page has closed, so UI updates are skipped
                    // once the activity is finishing.
                    if (!isFinishing()) {
                        LogUtils.log(TAG, "failure");
                        showLoadFailed();
                    }
                }

                @Override
                public void onSuccess(IDCardInfoEntity idCardInfoEntity) {
                    if (!isFinishing()) {
                        hideLoading();
                        // A null entity or one whose succeed() is false is treated the same as a
                        // network failure and shows the failed state.
                        if (idCardInfoEntity != null && idCardInfoEntity.succeed()) {
                            // Always update
                            AccountUtils.setIdentityNum(idCardInfoEntity.identityNum);
                            AccountUtils.setRealName(idCardInfoEntity.realname);
                            AccountUtils.setIdentityStatus(idCardInfoEntity.status);
                            AccountUtils.setIdentityRemark(idCardInfoEntity.remark);

                            // Only status 3 shows the rejected panel and remark. Every other
                            // status value, including 0, shows the success panel.
                            if (idCardInfoEntity.status == 3) {
                                // Rejected
                                showAuditRejected();
                                showRemark(idCardInfoEntity.remark);
                                LogUtils.log(TAG, "idCardInfoEntity.status == Constants.ID_CARD_STATUS_3");
                            } else {
                                LogUtils.log(TAG, "idCardInfoEntity.status != Constants.ID_CARD_STATUS_3");
                                showSubmitSuccess();
                            }
                        } else {
                            showLoadFailed();
                        }
                    }
                }
            });
        }
    }

    private void initStateView(){
        stateView = (CommonStateView)findViewById(R.id.common_state_view);
        stateView.setPageFrom(0);
        // Retry checks the network again first. Offline, it only shows a toast and stays in the
        // failed state instead of reloading.
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isNetworkAvailable(AuthIdentityResultActivity.this)) {
                    showToast(getString(R.string.choose_card_offline_tip));
                } else {
                    loadIdCardInfo();
                }
            }
        });
    }

    final void onDoneClick(){
        closePage();
    }

    /**
     * The page states passed to CommonStateView are 1 while loading, 0 once hidden and 3 on
     * failure.
     */
    protected void showLoading() {
        toolBar.setCenterTitleTxt("认证信息获取中");
        stateView.setPageState(1);
    }

    public final void hideLoading() {
        stateView.setPageState(0);
    }

    final void showLoadFailed() {
        toolBar.setCenterTitleTxt("认证信息获取失败");
        stateView.setPageState(3);
    }

    /**
     * The two panels are always toggled as a pair, so at most one of them is shown by these
     * methods.
     */
    final void showAuditRejected() {
        toolBar.setCenterTitleTxt("资料审核未通过");
        rejectedView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
    }

    final void showSubmitSuccess() {
        toolBar.setCenterTitleTxt("提交成功");
        rejectedView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
    }
}
