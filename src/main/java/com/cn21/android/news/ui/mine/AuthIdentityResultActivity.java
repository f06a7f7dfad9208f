/*
 * Shows the outcome of an identity verification submission by fetching the user's ID-card record
 * from the server and switching between a loading or failure state view, an audit-failed panel
 * with its reason, and a submitted-successfully panel. requestIdCardInfo drives this. It shows the
 * loading state and sends a signed request carrying a timestamp and the open id. On a successful
 * reply it stores the returned number, name, status and remark through UserInfoUtil before
 * choosing a panel, where status 3 selects the failed panel and any other status the success
 * panel. No network, a null or unsuccessful reply, or a call failure all end in the load-fail
 * state, whose retry calls requestIdCardInfo again.
 */
package com.cn21.android.news.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.AuthEntranceActivity;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.model.IDCardInfoEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ParamSigner;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;

import java.util.HashMap;
import java.util.Map;

public class AuthIdentityResultActivity extends BaseActivity {

    private ToolBarView toolBar;
    private TextView notPassReasonView;
    private Button resubmitButton;
    private Button submitButton;

    /**
     * Handle of the latest identity request; each call to requestIdCardInfo replaces it with a
     * newly enqueued call.
     */
    private retrofit2.Call<IDCardInfoEntity> idCardCall;

    private CommonStateView stateView;
    /**
     * errorView and submitView are the two result panels; showAuditFailState and
     * showSubmitSuccessState each show one of them and hide the other.
     */
    private View errorView;
    private View submitView;

    /**
     * Shared by both buttons and dispatched on view id: resubmit returns to the authentication
     * entrance, submit just closes this screen.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.resubmit_btn:
                    goToAuthEntrance();
                    break;
                case R.id.auth_identity_submit_btn:
                    onSubmitClick();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_identity_result_activity);
        // Views are bound in initViews before initData runs, because the request callbacks write
        // to the toolbar, state view and panels found there.
        initViews();
        initData();
    }

    private void initViews() {
        initToolBar();
        initStateView();
        notPassReasonView = (TextView) findViewById(R.id.not_pass_reason_iv);
        resubmitButton = (Button) findViewById(R.id.resubmit_btn);
        submitButton = (Button) findViewById(R.id.auth_identity_submit_btn);
        resubmitButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        errorView = findViewById(R.id.auth_identity_result_error);
        submitView = findViewById(R.id.auth_identity_result_submit);
        requestIdCardInfo();
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        // The title starts empty; the loading, load-fail, audit-fail and success states each
        // replace it.
        toolBar.setCenterTitleTxt("");
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishActivity();
            }

            @Override
            public void onRightTextClick() {

            }

            @Override
            public void onRightIconClick() {

            }
        });
    }

    private void initData() {
        requestIdCardInfo();
    }

    private void goToAuthEntrance() {
        // Opens the entrance with 0 as its second argument, then finishes this screen so going
        // back from the entrance does not land here; the slide animation is applied after finish.
        AuthEntranceActivity.start(this, 0);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Only a non-empty reason makes the reason text visible; with null or empty the view keeps the
     * visibility the layout gave it.
     */
    private void showFailReason(String reason) {
        if (!TextUtils.isEmpty(reason)) {
            notPassReasonView.setVisibility(View.VISIBLE);
            notPassReasonView.setText(reason);
        }
    }

    private void requestIdCardInfo() {
        // Without network nothing is sent and the fail state is shown directly, leaving the state
        // view's retry as the way to load.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showLoadFailState();
        } else {
            DebugLog.info("AuthIdentityResultActivity", "getIdCardInfo");
            showLoadingState();
            String openId = UserInfoUtil.getOpenId();
            Map<String, String> params = new HashMap<>();
            // The millisecond timestamp and the open id are signed together by ParamSigner, and
            // the signed map is what gets sent.
            params.put("timestamp", System.currentTimeMillis() + "");
            params.put("openid", openId);
            idCardCall = mNewsApi.getIdentityInfo(ParamSigner.sign(this, params));
            idCardCall.enqueue(new ResponseCallback<IDCardInfoEntity>() {
                @Override
                public void onResponse(IDCardInfoEntity idCardInfoEntity) {
                    // Replies that arrive after the activity has started finishing are dropped, so
                    // views of a closing screen are not updated.
                    if (!isFinishing()) {
                        hideLoadingState();
                        if (idCardInfoEntity != null && idCardInfoEntity.succeed()) {
                            // The record is saved before a panel is chosen, whatever the status,
                            // so UserInfoUtil holds the same status and remark the screen shows.
                            UserInfoUtil.saveIdCardNum(idCardInfoEntity.identityNum);
                            UserInfoUtil.saveIdCardRealName(idCardInfoEntity.realname);
                            UserInfoUtil.saveIdentityStatus(idCardInfoEntity.status);
                            UserInfoUtil.saveIdentityFailCause(idCardInfoEntity.remark);
                            // Example: status 3 with remark "photo unclear" shows the failed panel
                            // with that text, while status 1 or 2 shows the success panel.
                            if (idCardInfoEntity.status == 3) {
                                showAuditFailState();
                                showFailReason(idCardInfoEntity.remark);
                                DebugLog.info("AuthIdentityResultActivity", "idCardInfoEntity.status == Constants.ID_CARD_STATUS_3");
                            } else {
                                DebugLog.info("AuthIdentityResultActivity", "idCardInfoEntity.status != Constants.ID_CARD_STATUS_3");
                                showSubmitSuccessState();
                            }
                        } else {
                            // A null entity and one whose succeed() is false are handled like a
                            // network failure.
                            showLoadFailState();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (!isFinishing()) {
                        DebugLog.info("AuthIdentityResultActivity", "failure");
                        showLoadFailState();
                    }
                }
            });
        }
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.user_info_state_view);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new CommonStateView.OnErrorListener() {
            @Override
            public void onRetry() {
                // Retry re-checks connectivity first; while still offline it only shows a toast
                // and leaves the fail state in place.
                if (!NetworkUtil.isNetworkAvailable(AuthIdentityResultActivity.this)) {
                    showShortToast(getString(R.string.net_not_available));
                } else {
                    requestIdCardInfo();
                }
            }
        });
    }

    private void onSubmitClick() {
        // Submitting needs no further request here; the button just closes the screen.
        finishActivity();
    }

    private void showLoadingState() {
        toolBar.setCenterTitleTxt("认证信息获取中");
        stateView.setPageState(1);
    }

    private void hideLoadingState() {
        // Clearing the state view uncovers the result panels, whose visibility is then set by the
        // state chosen in onResponse.
        stateView.setPageState(0);
    }

    private void showLoadFailState() {
        toolBar.setCenterTitleTxt("认证信息获取失败");
        stateView.setPageState(3);
    }

    private void showAuditFailState() {
        toolBar.setCenterTitleTxt("资料审核未通过");
        errorView.setVisibility(View.VISIBLE);
        submitView.setVisibility(View.GONE);
    }

    private void showSubmitSuccessState() {
        toolBar.setCenterTitleTxt("提交成功");
        errorView.setVisibility(View.GONE);
        submitView.setVisibility(View.VISIBLE);
    }
}
