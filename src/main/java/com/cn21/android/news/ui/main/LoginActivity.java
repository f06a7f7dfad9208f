/*
 * Runs the login screen in one of two modes, chosen by the "app_state" preference. When it is 2, a
 * phone-number form calls secretLogin and saves the returned profile through UserInfoUtil.
 * Otherwise, TianyiVerifier.login starts the first time the window gains focus, and its callbacks
 * hand off to LoginManager flows; their results arrive as UserInfoEvent on the bus while the
 * activity is started. Finished attempts set loginState and call exitLogin. exitLogin chooses
 * between binding a mobile number, sending "loginBack" to the React Native event module, setting
 * an activity result or opening a chat, and after a success with a stored mobile it posts a
 * LoginEvent.
 */
package com.cn21.android.news.ui.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.flowcon.FlowConManager;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.LoginEvent;
import com.cn21.android.news.material.events.UserInfoEvent;
import com.cn21.android.news.model.LoginEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.ui.message.ChatActivity;
import com.cn21.android.news.activity.AuthIdentifyBindMobileActivity;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.GsonUtils;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.TianyiVerifier;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.ued.apm.util.UEDAgent;
import com.squareup.otto.Subscribe;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends PayBaseActivity {

    private ProgressDialog progressDialog;

    /**
     * exitLogin treats only 1 as success. Any other value, including the default 0, just closes
     * the screen.
     */
    private int loginState;//1:登录成功;2:外网登录成功;3:外网登录失败;5:查询失败;6:取消登录;7:外网登录token获取成功;8:未安装微信
    /**
     * Read from "login_from". When it is 1, a successful exit sends "loginBack" with rnLoginTo and
     * finishes without setting an activity result.
     */
    private int loginFrom;//1:通过rn跳转 其他:通过原生界面

    /**
     * A value of 1 makes a successful exit open ChatActivity instead of returning a result. It is
     * reset to 0 after the LoginEvent is posted.
     */
    private int loginTo = 0;//0:默认 1:登录后进入聊天
    /**
     * Can become null in readIntentExtras, because getStringExtra returns null when the extra is
     * absent. It is only copied into the "login_to" entry of the event map.
     */
    private String rnLoginTo = "";//rn跳转的登录to 用于回调

    private boolean finishAfterLogin = true;//登录成功后是否需要结束该activity
    /**
     * Makes onWindowFocusChanged start TianyiVerifier.login once, on the first focus gain, and not
     * again when the window regains focus.
     */
    private boolean needToLogin = true;

    private boolean thirdPartyLogin = false;//是否使用第三方登录

    /**
     * Stays empty unless a success path serialises the user with GsonUtils. exitLogin sends it
     * under "userInfoJson".
     */
    private String userInfoJson = ""; //返回给rn的用户信息

    private View rootView;

    private EditText phoneEdit;
    private TextView loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        readIntentExtras();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so UserInfoEvents posted while the activity
        // is stopped are not delivered here. onStop also dismisses any spinner that is still
        // showing.
        BusProvider.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.unregister(this);
        dismissLoadingDialog();
    }

    private void readIntentExtras() {
        // Defaults match the field initialisers: loginTo 0, loginFrom 0 and finishAfterLogin true.
        if (getIntent() != null) {
            loginTo = getIntent().getIntExtra("login_to", 0);
            rnLoginTo = getIntent().getStringExtra("rn_login_to");
            loginFrom = getIntent().getIntExtra("login_from", 0);
            finishAfterLogin = getIntent().getBooleanExtra("is_finish_after_login", true);
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.login_root);
        ToolBarView titleBar = (ToolBarView) findViewById(R.id.toolbar);
        // "app_state" defaults to 1. Only 2 shows the phone form and the toolbar. Any other value
        // hides the toolbar, and a tap on the root view leaves with the current loginState.
        int state = PrefsHelper.getInt("app_state", 1);
        if (state == 2) {
            LinearLayout loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
            loginLayout.setVisibility(View.VISIBLE);
            phoneEdit = (EditText) findViewById(R.id.phoneTv);
            loginButton = (TextView) findViewById(R.id.loginBtn);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestLogin();
                }
            });
            rootView.setBackgroundColor(Color.parseColor("#f5f5f5"));
            setSupportActionBar(titleBar);

            titleBar.setCenterTitleTxt("登录");
            titleBar.setRightTxtVisibility(View.GONE);
            titleBar.setClickListener(new ToolBarView.ToolBarListener() {
                @Override
                public void onLeftClick() {
                    finishActivity();
                }

                @Override
                public void onRightIconClick() {
                }

                @Override
                public void onRightTextClick() {
                }
            });
        } else {
            titleBar.setVisibility(View.GONE);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // exitLogin(false) still takes the success branch if loginState is already 1;
                    // otherwise it just finishes.
                    exitLogin(false);
                }
            });
        }

        // When offline, state 6 marks the attempt as cancelled and the screen closes at once,
        // before any login request. In form mode this happens right after the form is built.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            loginState = 6;
            showShortToast(getString(R.string.net_not_available));
            exitLogin(true);
        }
    }

    /**
     * Sends the typed phone number, signed by SignUtil2, to secretLogin, and the result is handled
     * in the callback. phoneEdit is assigned only in form mode, so this must run only when
     * "app_state" is 2.
     */
    public void requestLogin() {
        showLoadingProgress();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneEdit.getText().toString());
        mNewsApi.secretLogin(SignUtil2.signParams(mContext, params)).enqueue(new ResponseCallback<LoginEntity>() {
            @Override
            public void onResponse(LoginEntity response) {
                handleLoginResponse(response);
            }

            public void handleLoginResponse(LoginEntity response) {
                dismissLoadingDialog();
                // A null response only hides the spinner. loginState is not changed and the screen
                // stays open.
                if (response != null) {
                    if (response.succeed()) {
                        // State 1 is set before the user check, so a response that succeeds
                        // without a user still takes the success path in exitLogin and relies on
                        // profile values already stored.
                        loginState = 1;
                        if (response.user != null) {
                            // The user's fields are stored before exitLogin runs, because
                            // exitLogin reads the mobile number back from UserInfoUtil to choose
                            // its branch.
                            UserInfoUtil.saveUserMobile(response.user.phone);
                            UserInfoUtil.saveOpenId(response.user.openid);
                            UserInfoUtil.saveKjToken(response.user.kjToken);
                            UserInfoUtil.saveBindUserCount(response.user.bindUserCount);
                            UserInfoUtil.saveUserLoginedTime(System.currentTimeMillis());
                            UserInfoUtil.saveKcoin(response.user.kcoin);
                            UserInfoUtil.saveUserLoginedType(response.user.loginStyle);
                            UserInfoUtil.saveUserAccessToken(response.user.accessToken);
                            UserInfoUtil.saveUserIconUrl(response.user.iconUrl);
                            UserInfoUtil.saveUserNickName(response.user.nickName);
                            UserInfoUtil.saveIdCardRealName(response.user.realname);
                            UserInfoUtil.saveUserIsOriginal(response.user.isAuthor);
                            UserInfoUtil.saveRevenue(response.user.profit);
                            UserInfoUtil.saveIdentityStatus(response.user.identityStatus);
                            UserInfoUtil.saveUserCreditRank(response.user.creditRank);
                            UserInfoUtil.saveUserNeedCredit(response.user.needCredit);
                            UserInfoUtil.saveUserTotalCredit(response.user.totalCredit);
                            UserInfoUtil.saveUserRoles(response.user.roles);
                            UserInfoUtil.saveUserRecommendNum(response.user.recommend);
                            UserInfoUtil.saveUserIsVip(response.user.isVip);
                            UserInfoUtil.saveUserMemoInfo(response.user.memo);
                            UserInfoUtil.saveUserMobile(response.user.phone);
                            UserInfoUtil.saveMyFollowNum(response.user.userFollowNum);
                            UserInfoUtil.saveMyFansNum(response.user.fansCount);
                            UserInfoUtil.saveUserSign(response.user.signature);

                            UserInfoUtil.saveUserAge(response.user.age);
                            UserInfoUtil.saveUserEdu(response.user.edu);
                            UserInfoUtil.saveUserSex(response.user.sex);
                            UserInfoUtil.saveUserOccupation(response.user.occupation);
                            UserInfoUtil.saveUserJob(response.user.job);

                            UserInfoUtil.saveBgRole(response.user.changeBgRole);
                            UserInfoUtil.saveBgImgUrl(response.user.bgImgUrl);

                            UserInfoUtil.saveOuterOpenID(response.user.outerOpenId);
                            UserInfoUtil.saveOuterUnionId(response.user.outerUnionId);
                        }
                        userInfoJson = GsonUtils.toJson(response.user);
                        exitLogin(true);
                    } else {
                        // A rejected login shows the server message and keeps the form open for
                        // another try. State 6 only matters if the user then leaves.
                        loginState = 6;
                        ToastUtils.showShortToast(mContext, response.msg);
                    }
                }
            }

            @Override
            public void onFailure() {
                // A network failure also keeps the form open. The state is set to 6 so that
                // leaving afterwards counts as a cancel.
                loginState = 6;
                dismissLoadingDialog();
                ToastUtils.showShortToast(mContext, "网络访问失败");
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // TianyiVerifier starts only outside form mode, and needToLogin limits it to one start.
        // The check runs once the window is shown, not in onCreate.
        if (hasFocus && PrefsHelper.getInt("app_state", 1) != 2) {
            DebugLog.info("TAG", "isNeedToLogin : " + needToLogin);
            if (needToLogin) {
                needToLogin = false;
                // Three callbacks start different LoginManager flows: onNeedBind starts
                // loginWithWeixin, onNeedPassword starts loginWithWeibo and onNeedRegister starts
                // loginWithQQ. A user cancel sets state 6 before exiting, and other errors exit
                // with the current state.
                TianyiVerifier.login(this, new TianyiVerifier.LoginStatusCallback() {
                    @Override
                    public void onNeedBind() {
                        DebugLog.info("TAG", "onWeiXinLogin ");
                        thirdPartyLogin = true;
                        loginWithWeixin();
                    }

                    @Override
                    public void onNeedPassword() {
                        DebugLog.info("TAG", "onWeiBoLogin ");
                        thirdPartyLogin = true;
                        loginWithWeibo();
                    }

                    @Override
                    public void onNeedRegister() {
                        DebugLog.info("TAG", "onQQLogin ");
                        thirdPartyLogin = true;
                        loginWithQQ();
                    }

                    @Override
                    public void onOtherError() {
                        exitLogin(true);
                    }

                    @Override
                    public void onUserCancel() {
                        DebugLog.info("TAG", "onCancel ");
                        loginState = 6;
                        exitLogin(true);
                    }
                });

            }
        }
    }

    /**
     * Shows the spinner and starts the flow. The outcome is not returned here; it arrives later as
     * a UserInfoEvent in onLogin, with activity results forwarded through onActivityResult. When
     * offline, it only shows a toast and the screen stays open.
     */
    private void loginWithWeibo() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadingDialog();
            LoginManager.loginSina(this, null);
        } else {
            showShortToast(getResources().getString(R.string.net_not_available));
        }
    }

    private void loginWithQQ() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadingDialog();
            LoginManager.loginQQ(this, null);
        } else {
            showShortToast(getResources().getString(R.string.net_not_available));
        }
    }

    private void loginWithWeixin() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadingDialog();
            // Of these callbacks, only onLoginRetry acts: it records state 8, shows the
            // not-installed toast, hides the spinner and leaves. The other callbacks are empty.
            LoginManager.loginWeixin(this, new LoginManager.LoginCallback() {
                @Override
                public void onLoginRequired() {
                }

                @Override
                public void onLogout() {
                }

                @Override
                public void onLoginFailed() {
                }

                @Override
                public void onLoginRetry() {
                    loginState = 8;
                    showShortToast(getString(R.string.weixin_not_install));
                    dismissLoadingDialog();
                    exitLogin(true);
                }
            });
        } else {
            showShortToast(getResources().getString(R.string.net_not_available));
        }
    }

    /**
     * Bus handler for third-party outcomes. Events are ignored once the activity is finishing, so
     * a late event cannot start a second exit. States 2 and 7 are intermediate and only keep a
     * spinner up. States 1, 3, 5 and 6 end the screen. Any other value is stored but not acted on.
     */
    @Subscribe
    public void onLogin(UserInfoEvent userInfo) {
        if (isFinishing()) {
            return;
        }
        loginState = userInfo.state;
        switch (loginState) {
            case 1:
                // On success FlowConManager checks the token first. Then the whole event, not just
                // a user object, is serialised into userInfoJson.
                FlowConManager.getInstance().checkTokenAndOpenProxy();
                dismissLoadingDialog();
                userInfoJson = GsonUtils.toJson(userInfo);
                exitLogin(true);
                break;
            case 2:
                DebugLog.info("TAG", "OUTER_LOGIN_SUCCESS");
                showLoadingDialog();
                break;
            case 7:
                showLoadingDialog();
                DebugLog.info("TAG", "OUTER_LOGIN_TOKEN_SUCCESS");
                break;
            case 3:
                ToastUtils.showShortToast(this,
                        getResources().getString(R.string.login_fail));
                DebugLog.info("TAG", "OUTER_LOGIN_FAIL");
                dismissLoadingDialog();
                exitLogin(true);
                break;
            case 5:
                DebugLog.info("TAG", "QUERY_FAIL");
                dismissLoadingDialog();
                ToastUtils.showShortToast(this, userInfo.msg);
                exitLogin(true);
                break;
            case 6:
                DebugLog.info("TAG", "LOGIN_CANCEL");
                exitLogin(true);
                break;
        }
    }

    /**
     * Replaces any dialog already showing with a new one, so repeated calls for states 2 and 7
     * never stack spinners. The dialog can be cancelled with Back but not by touching outside it.
     */
    private void showLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(
                R.string.common_waiting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from activities started by LoginManager, whose login outcome then comes
        // back through the bus.
        LoginManager.handleActivityResult(requestCode, resultCode, data, this);
    }

    /**
     * Any state other than 1 just finishes. State 1 with an empty stored mobile opens the
     * bind-mobile screen (launch arguments 2 and -1) and finishes. State 1 with a mobile sets the
     * UEDAgent user id and sends "loginBack" with login_state and userInfoJson. Example: loginFrom
     * 0, loginTo 0, exit true and a stored mobile give result code 200 with login_to 0 and
     * login_state 1.
     */
    private void exitLogin(boolean exit) {
        if (loginState != 1) {
            finish();
            // Passing 0 for both animations closes the screen without a transition.
            overridePendingTransition(0, 0);
        } else {
            if (TextUtils.isEmpty(UserInfoUtil.getUserMobile())) {
                AuthIdentifyBindMobileActivity.launch(this, 2,
                        -1);
                finish();
                overridePendingTransition(0, 0);
            } else {
                if (!TextUtils.isEmpty(UserInfoUtil.getUserMobile())) {
                    UEDAgent.setUserId(UserInfoUtil.getUserMobile());
                }
                WritableMap params = Arguments.createMap();
                params.putInt("login_state", loginState);
                params.putString("userInfoJson", userInfoJson);
                if (loginFrom == 1) {
                    params.putString("login_to", rnLoginTo);
                    ((AppApplication) getApplication()).getEventModule().sendEvent("loginBack", params);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    ((AppApplication) getApplication()).getEventModule().sendEvent("loginBack", params);
                    if (exit) {
                        if (loginTo != 1) {
                            Intent intent = new Intent();
                            intent.putExtra("login_to", loginTo);
                            intent.putExtra("login_state", loginState);
                            // Callers that started this activity for a result receive code 200
                            // with login_to and login_state extras.
                            setResult(200, intent);
                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            finish();
                            if (loginState == 1) {
                                // Reached only when loginTo is 1, in which case a chat opens after
                                // a success instead of a result being returned.
                                ChatActivity.startWithDefaultNick(this, 1);
                            }
                        }
                    } else {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
                // Posted on every success path that has a stored mobile, including the React
                // Native one. It carries loginTo from before the reset below.
                LoginEvent event = new LoginEvent();
                event.resultData = loginTo;
                event.loginState = loginState;
                BusProvider.postLoginEvent(event);
                loginTo = 0;
            }
        }
    }

    @Override
    public void finishActivity() {
        // The toolbar back button calls this. Passing false means a successful login just
        // finishes, with no activity result and no chat.
        exitLogin(false);
    }
}
