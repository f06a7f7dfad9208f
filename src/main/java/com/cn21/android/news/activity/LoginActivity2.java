/*
 * A sign-in screen offering SMS-code login, four third-party logins, and an automatic gateway
 * login on mobile data when the screen is created. Text watchers on the phone and code fields
 * enable or disable the send and login buttons. sendValidateCode requests a code and starts
 * countdownRunnable, which ticks once per second. Login attempts go to AuthHelper or
 * ThirdPartyLogin, and results arrive as LoginEvent posts to onLogin, which controls the shared
 * progress dialog and calls finishLogin. finishLogin either returns a result to the caller or,
 * when launched with login_to 16, opens a chat after a successful login.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.chinatelecom.account.lib.bean.AuthResult;

import com.cn21.android.news.R;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.LoginEvent;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.RestApiClient;
import com.cn21.android.news.ui.message.ChatActivity;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.AuthHelper;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RequestUtils;
import com.cn21.android.news.utils.ThirdPartyLogin;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ToolBarView;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * message:登录页面，采用短信验证码登录开发
 */
public class LoginActivity2 extends BaseActivity implements View.OnClickListener {
    //网关登录检查间隔(一分钟内不重复检查)
    public static int checkIntervalMillis = 60000;

    private Context context;
    private ProgressDialog progressDialog;
    private ToolBarView toolBar;
    //判断手机号是否满足规则
    private int phoneLength = 11;
    /**
     * Created in onCreate; every countdown tick is posted through it, and onDestroy removes any
     * pending tick.
     */
    private Handler handler;
    //登录回调来源，16：聊天页面
    private int loginTo = 0;
    //登录成功后是否立即跳转
    private boolean finishAfterLogin = false;
    /**
     * Holds the last state number taken from a LoginEvent in onLogin, or 8 when the WeChat app is
     * missing; finishLogin reports it to the caller and checks it for 1 before opening a chat.
     */
    private int loginState;

    private EditText phoneEditText, codeEditText;
    private TextView sendCodeButton, loginButton;

    //判断是否处于倒计时状态
    private boolean countingDown = false;
    /**
     * Filled from the input fields only when the login button is clicked, just before doLogin
     * reads them.
     */
    private String phone = "";
    private String validateCode = "";
    /**
     * Seconds left before the send button is clickable again; countdownRunnable lowers it once per
     * tick and sets it back to 60 when it reaches zero.
     */
    private int countdown = 60;

    private View rootView;
    private View weixinButton, qqButton, weiboButton, tianyiButton;

    /**
     * Reads the launch extras; a missing login_to leaves the default 0.
     */
    private void loadIntentExtras() {
        loginTo = getIntent().getIntExtra("login_to", 0);
        finishAfterLogin = getIntent()
                .getBooleanExtra("is_finish_after_login", true);
    }

    /**
     * With isHasChange true and any origin other than 16, the caller gets result code 200 carrying
     * login_to and login_state, and the screen slides out downward. For origin 16 no result is
     * set, and a chat opens only when loginState is 1. With isHasChange false no result data is
     * set.
     */
    private void finishLogin(boolean isHasChange) {
        if (isHasChange) {
            if (loginTo != 16) {
                Intent intent = new Intent();
                intent.putExtra("login_to", loginTo);
                intent.putExtra("login_state", loginState);
                setResult(200, intent);
                finish();
                overridePendingTransition(R.anim.activity_notmove,
                        R.anim.push_bottom_out);
            } else {
                finish();
                //登录成功
                if (loginState == 1) {
                    ChatActivity.startWithDefaultNick(this, 1);
                }
            }
        } else {
            finish();
            overridePendingTransition(R.anim.activity_notmove, R.anim.push_bottom_out);
        }
        // Cleared after finishing, so a later call on this instance does not reuse the old origin.
        loginTo = 0;
    }

    /**
     * Binds the root tap handler, then the toolbar and the input widgets; onCreate calls it after
     * setContentView, which every findViewById here depends on.
     */
    private void initViews() {
        rootView = findViewById(R.id.login_root);
        findViewById(R.id.login_lly).setOnClickListener(this);

        initToolBar();
        initInputViews();
    }

    /**
     * message:初始化ToolBar，实现返回键事件
     */
    private void initToolBar() {
        // The custom toolbar also serves as the action bar; only its left control does anything,
        // and it routes to goBack.
        toolBar = (ToolBarView) findViewById(R.id.login_header);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getString(R.string.login_title));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {

            @Override
            public void onRightTextClick() {
            }

            @Override
            public void onRightIconClick() {
            }

            @Override
            public void onLeftClick() {
                //返回，关闭登录页
                goBack();
            }
        });
    }

    /**
     * message:初始化登录界面各个View
     */
    private void initInputViews() {
        //手机号码、验证码输入框
        phoneEditText = (EditText) findViewById(R.id.phone_number_et);
        // Both watchers below read these fields, so they must be bound before any text changes.
        codeEditText = (EditText) findViewById(R.id.validate_code_et);
        //发送验证码按钮
        sendCodeButton = (TextView) findViewById(R.id.send_validate_code_bt);
        sendCodeButton.setOnClickListener(this);

        loginButton = (TextView) findViewById(R.id.login_validate_code_tv);
        loginButton.setOnClickListener(this);

        //第三方登录
        weixinButton = findViewById(R.id.login_weixin_iv);
        qqButton = findViewById(R.id.login_qq_iv);
        weiboButton = findViewById(R.id.login_weibo_iv);
        tianyiButton = findViewById(R.id.login_tianyi_tv);
        qqButton.setOnClickListener(this);
        tianyiButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);

        //手机输入框焦点变化时设置网关登录标记
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change, gained or lost, re-arms the gateway flag that
                // checkGatewayLogin consumes.
                ThirdPartyLogin.setGatewayLoginEnabled(true);
            }
        });
        //手机号码输入监听，判断手机号码是否合法
        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //如果输入字符数大于等于零
                if (s.length() >= 0) {
                    //判断字符长度是否为11位
                    if (s.length() == phoneLength) {
                        // An 11-character entry that fails the format check only shows a toast;
                        // the buttons keep whatever state they were left in.
                        if (!AccountUtils.isPhoneNumber(s.toString())) {
                            ToastUtils.show(context, "手机号码格式不正确");
                        } else {
                            sendCodeButton.setEnabled(true);
                            //判断是否处于倒计时，是则按钮颜色不发生变化
                            if (!countingDown) {
                                // While a countdown runs, the runnable controls the text color, so
                                // it is left alone here.
                                sendCodeButton.setTextColor(Color.parseColor("#000000"));
                            }
                            // Login is enabled only when a valid phone and at least one code
                            // character are both present, e.g. 11 valid digits plus the code "1".
                            if (codeEditText.getText().length() >= 1) {
                                loginButton.setEnabled(true);
                                loginButton.setBackgroundResource(R.drawable.big_red_button_selector);
                            } else {
                                loginButton.setEnabled(false);
                                loginButton.setBackgroundResource(R.drawable.big_red_button_cannot_click);
                            }
                        }
                    } else {
                        // Any length other than 11, such as 0 or 12, disables both buttons.
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setTextColor(Color.parseColor("#cccccc"));
                        loginButton.setEnabled(false);
                        loginButton.setBackgroundResource(R.drawable.big_red_button_cannot_click);
                    }
                }
            }
        });
        //监听验证码的输入
        codeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the phone watcher but checks only that the phone field holds 11
                // characters, not its format.
                if (s.length() >= 1) {
                    if (phoneEditText.getText().length() == phoneLength) {
                        loginButton.setEnabled(true);
                        loginButton.setBackgroundResource(R.drawable.big_red_button_selector);
                    } else {
                        loginButton.setEnabled(false);
                        loginButton.setBackgroundResource(R.drawable.big_red_button_cannot_click);
                    }
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundResource(R.drawable.big_red_button_cannot_click);
                }
            }
        });
    }

    /**
     * message: 网关自动登录，有网络且非wifi、并且无其他登录记录时自动登录
     */
    private void checkGatewayLogin() {
        // Gateway login runs only on an available connection that is not Wi-Fi; otherwise it logs
        // and returns without touching the flag.
        if (!NetworkUtils.isNetworkAvailable(context)
                || NetworkUtils.isWifi(context)) {
            LogUtils.log(logTag, "--网关登录无网络或wifi情况下不登录");
            return;
        }
        LogUtils.log(logTag, "--网关登录;" + ThirdPartyLogin.isGatewayLoginEnabled() + "/"
                + !PrefsUtils.getBoolean("HAS_OTHER_LOGIN_RECORD", false));
        // The flag is cleared before the attempt, so later checks do nothing until focus, back
        // navigation or a third-party click re-arms it. A stored record of another login also
        // blocks the attempt.
        if (ThirdPartyLogin.isGatewayLoginEnabled()
                && !PrefsUtils.getBoolean("HAS_OTHER_LOGIN_RECORD", false)) {
            ThirdPartyLogin.setGatewayLoginEnabled(false);
            gatewayAutoLogin();
        }
    }

    /**
     * message: 天翼帐号网关自动验证登录
     */
    private void gatewayAutoLogin() {
        // Only success reacts here, with a toast; failure and start do nothing.
        AuthHelper.gatewayLogin(this, new AuthHelper.AuthCallback() {
            @Override
            public void onSuccess(AuthResult authResult) {
                //show toast
                ToastUtils.show(context, "已通过天翼帐号网关安全认证，为你自动登录");
            }

            @Override
            public void onFail(AuthResult authResult) {
            }

            @Override
            public void onStart() {
            }
        });
    }


    /**
     * message:执行登录逻辑
     */
    private void doLogin() {
        //判断网络
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // Uses the phone and code values captured in onClick; without a network it shows the
            // error and sends no request.
            showNetworkError();
            return;
        }
        //验证码登录
        AuthHelper.loginWithCode(this, phone, validateCode, new AuthHelper.AuthCallback() {
            @Override
            public void onFail(AuthResult authResult) {
                // Prefers the server's message; a null result or an empty msg falls back to the
                // generic login-failure text.
                if (authResult != null && !TextUtils.isEmpty(authResult.msg)) {
                    ToastUtils.show(LoginActivity2.this, authResult.msg);
                } else {
                    ToastUtils.show(LoginActivity2.this, getResources().getString(R.string.login_fail));
                }
            }

            @Override
            public void onSuccess(AuthResult authResult) {
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * message:微博方式登录
     */
    private void loginWithWeibo() {
        // The spinner shown here stays up until onLogin receives state 1, 3, 5 or 6, or until the
        // screen stops.
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog();
            ThirdPartyLogin.loginWithWeibo(this, null);
        } else {
            showToast(getResources().getString(R.string.net_not_available));
        }
    }

    /**
     * message:QQ方式登录
     */
    private void loginWithQq() {
        // Same flow as Weibo and with no callback, so the outcome reaches this screen only through
        // onLogin.
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog();
            ThirdPartyLogin.loginWithQq(this, null);
        } else {
            showToast(getResources().getString(R.string.net_not_available));
        }
    }

    /**
     * message:微信方式登录
     */
    private void loginWithWeixin() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog();
            // 微信登录
            ThirdPartyLogin.loginWithWeixin(this, new ThirdPartyLogin.LoginCallback() {
                // When WeChat is missing, the spinner shown just before is closed here.
                @Override
                public void onNotInstalled() {
                    loginState = 8;
                    showToast(getString(R.string.weixin_not_install));
                    dismissProgressDialog();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onSuccess() {
                }
            });
        } else {
            //没网络
            showToast(getResources().getString(R.string.net_not_available));
        }
    }

    /**
     * message:天翼登录
     */
    private void loginWithTianyi() {
        // Unlike the other providers, this path checks no network and shows no spinner; on failure
        // it shows the generic login-failure toast.
        AuthHelper.loginWithTianyi(this, new AuthHelper.AuthCallback() {
            @Override
            public void onFail(AuthResult authResult) {
                ToastUtils.show(LoginActivity2.this, getResources().getString(R.string.login_fail));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(AuthResult authResult) {
            }
        });
    }

    /**
     * message:发送验证码方法
     */
    private void sendValidateCode() {
        //判断网络
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // Checks run in this order: network, then an empty number, then format. An empty field
            // therefore reports the empty-number message rather than the format message.
            showNetworkError();
            return;
        }
        String phoneNum = phoneEditText.getText().toString();
        boolean phoneEmpty = TextUtils.isEmpty(phoneNum);
        boolean phoneError = false;
        //判断电话号码是否合法
        if (!AccountUtils.isPhoneNumber(phoneNum)) {
            phoneError = true;
        }
        if (phoneEmpty) {
            ToastUtils.show(context, "请输入手机号");
        } else if (phoneError) {
            ToastUtils.show(context, "手机号码格式不正确");
        } else {
            //显示进度框
            showProgressDialog();
            //表单请求提交，放入openid以及手机号码
            Map<String, String> params = new HashMap<>();
            // The request carries the current account openid and the raw phone text, passed
            // through RequestUtils.buildParams.
            params.put("openid", AccountUtils.getOpenId());
            params.put("phone", phoneEditText.getText().toString());
            RestApiClient.create().getValidateCode(RequestUtils.buildParams(context, params), new retrofit.Callback<BaseEntity>() {
                //当请求成功时的回调
                @Override
                public void success(BaseEntity results, Response response) {
                    //请求成功时，判断当前页面是否存在
                    if (!isFinishing()) {
                        // The reply can arrive after the screen has started closing, so the dialog
                        // and toasts are handled only while it is still alive.
                        dismissProgressDialog();
                        if (results != null) {
                            if (results.succeed()) {
                                // Only a succeeded result starts the countdown, with its first
                                // tick one second later. Any other result shows the server
                                // message, and a null body shows the send-failure text.
                                ToastUtils.show(context, "验证码已下发");
                                //倒计时进行
                                handler.postDelayed(countdownRunnable, 1000);
                                LogUtils.log("devuser", "--验证码返回信息：" + results.msg);
                            } else {
                                ToastUtils.show(context, results.msg);
                            }
                        } else {
                            ToastUtils.show(context, getResources().getString(R.string.msg_send_fail));
                        }
                    }
                }

                // 当请求失败时的回调
                @Override
                public void failure(RetrofitError error) {
                    // Uses the same guard as on success; any transport error shows the
                    // send-failure text.
                    if (!isFinishing()) {
                        dismissProgressDialog();
                        ToastUtils.show(context, getResources().getString(R.string.msg_send_fail));
                    }
                }
            });
        }
    }

    /**
     * Closes any visible dialog before replacing it, so the field refers to a single dialog. The
     * user cannot cancel it, so each path that opens it relies on a later dismissProgressDialog or
     * onStop.
     */
    private void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.common_waiting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already closed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // 倒计时runnable
    Runnable countdownRunnable = new Runnable() {

        // Each tick lowers countdown and reposts itself after one second. Starting from 60, the
        // label reads 59s after the first tick and 0s after the sixtieth. The next tick then
        // resets the count to 60 and shows the resend label, about 61 seconds in total.
        @Override
        public void run() {
            if (countdown <= 0) {
                // Clears any pending tick so the loop stops at zero.
                handler.removeCallbacks(countdownRunnable);
                countingDown = false;
                countdown = 60;
                sendCodeButton.setClickable(true);
                sendCodeButton.setTextColor(Color.parseColor("#000000"));
                sendCodeButton.setText("重新发送");
            } else {
                countdown--;
                countingDown = true;
                // Uses setClickable, not setEnabled, so taps stay blocked even when the phone
                // watcher sets the button enabled during the countdown.
                sendCodeButton.setClickable(false);
                sendCodeButton.setText(String.format("重新发送(%ds)", countdown));
                sendCodeButton.setTextColor(Color.parseColor("#cccccc"));
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    @Override
    public void goBack() {
        // Re-arms gateway login before leaving, so a later visit can try it again once the
        // interval has passed.
        ThirdPartyLogin.setGatewayLoginEnabled(true);
        finishLogin(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //交给第三方登录处理回调结果
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results from third-party login screens on to ThirdPartyLogin.
        ThirdPartyLogin.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onClick(View view) {
        // login_lly is the background container; tapping it hides the soft keyboard.
        switch (view.getId()) {
            case R.id.login_lly:
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            //请求验证码按钮
            case R.id.send_validate_code_bt:
                sendValidateCode();
                break;
            //点击登录验证码登录
            case R.id.login_validate_code_tv:
                // Captured at click time, so doLogin uses exactly what is on screen.
                phone = phoneEditText.getText().toString();
                validateCode = codeEditText.getText().toString();
                doLogin();
                break;
            //第三方登录
            case R.id.login_tianyi_tv:
                // Each third-party click re-arms the gateway flag after starting its login.
                loginWithTianyi();
                ThirdPartyLogin.setGatewayLoginEnabled(true);
                break;
            case R.id.login_weixin_iv:
                loginWithWeixin();
                ThirdPartyLogin.setGatewayLoginEnabled(true);
                break;
            case R.id.login_weibo_iv:
                loginWithWeibo();
                ThirdPartyLogin.setGatewayLoginEnabled(true);
                break;
            case R.id.login_qq_iv:
                loginWithQq();
                ThirdPartyLogin.setGatewayLoginEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: context and handler must exist before initViews attaches listeners that
        // use them, and the extras are read before any login can finish.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity2);
        context = this;
        handler = new Handler();

        loadIntentExtras();
        initViews();
        // The gateway check runs at most once per checkIntervalMillis across launches. For
        // example, reopening 30000 ms after the stored time skips it. The timestamp is refreshed
        // whenever the check runs, even if the check returns early.
        if (System.currentTimeMillis() - PrefsUtils.getLong("network_time", 0L) > checkIntervalMillis) {
            checkGatewayLogin();
            PrefsUtils.putLong("network_time", System.currentTimeMillis());
        }
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        //当前页面存在的时候执行以下操作
        if (!isFinishing()) {
            //获取当前login状态
            loginState = event.state;
            // Only states 1, 2, 3, 5, 6 and 7 take any action; any other value is just stored in
            // loginState.
            switch (loginState) {
                //第三方登录成功
                case 2:
                    // States 2 and 7 keep a spinner up while the login continues.
                    LogUtils.log("TAG", "OUTER_LOGIN_SUCCESS");
                    showProgressDialog();
                    break;
                //登录成功
                case 1:
                    // Without a bound phone, the phone prompt opens unless the skip flag for this
                    // openid is set, and the screen then closes without returning a result.
                    dismissProgressDialog();
                    if (event.isBindPhone) {
                        finishLogin(true);
                    } else {
                        if (!PrefsUtils.getBoolean("skip_" + AccountUtils.getOpenId(), false)) {
                            PhoneTipActivity.start(this, 1);
                            finishLogin(false);
                        } else {
                            finishLogin(true);
                        }
                    }
                    break;
                case 3:
                    ToastUtils.show(this, getResources().getString(R.string.login_fail));
                    LogUtils.log("TAG", "OUTER_LOGIN_FAIL");
                    dismissProgressDialog();
                    break;
                case 5:
                    LogUtils.log("TAG", "QUERY_FAIL");
                    dismissProgressDialog();
                    ToastUtils.show(this, event.message);
                    break;
                // State 6 logs and dismisses any spinner shown earlier.
                case 6:
                    LogUtils.log("TAG", "LOGIN_CANCEL");
                    dismissProgressDialog();
                    break;
                case 7:
                    showProgressDialog();
                    LogUtils.log("TAG", "OUTER_LOGIN_TOKEN_SUCCESS");
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so onLogin runs only between onStart and onStop.
        EventBusHelper.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusHelper.unregister(this);
        // The dialog is also closed on stop, so none stays open after the screen leaves view.
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Pending countdown ticks are removed before destruction, so none run against a destroyed
        // screen.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }
}
