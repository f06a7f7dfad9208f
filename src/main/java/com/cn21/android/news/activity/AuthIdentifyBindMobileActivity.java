/*
 * A screen for binding a phone number: the user types a number, requests an SMS verification code,
 * then submits the number and code. onCreate reads the source and action extras, then builds the
 * toolbar and views. The send and confirm buttons go through onClick to sendVerifyCode or
 * verifyAndBind. Each checks the input, shows a progress dialog and enqueues a Retrofit call whose
 * callback lands in onSendCodeResult or onBindResult. A successful send starts a one-second
 * countdown on the shared handler, and a successful bind stores the phone and moves on. onDestroy
 * stops the countdown and cancels pending calls.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.cn21.android.news.R;
import com.cn21.android.news.material.event.AuthEvent;
import com.cn21.android.news.material.event.BindEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Listens to its own two buttons through onClick, and to bus events while its window is attached.
 */
public class AuthIdentifyBindMobileActivity extends BaseActivity implements View.OnClickListener {


    Context context;
    Handler handler;
    Button sendButton;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView tipView;
    private ProgressDialog progressDialog;
    private int fromSource;
    private int inputAction;
    private Call<BaseEntity> sendCodeCall;
    private Call<BaseEntity> verifyCall;

    /**
     * Seconds left before the code can be resent. After a send succeeds, the runnable first runs
     * one second later and shows 59. It counts down to 0, and one more tick resets the value to 60
     * and re-enables the button. So the button stays blocked for about 61 seconds.
     */
    int countdown = 60;
    /**
     * Maximum number of digits kept in the phone field, and the exact length at which the number
     * is validated.
     */
    int phoneLength = 11;

    // Resend countdown, ticks once per second until it reaches zero
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Resetting to 60 here lets the next successful send restart a full countdown.
            if (countdown <= 0) {
                handler.removeCallbacks(countdownRunnable);
                countdown = 60;

                sendButton.setClickable(true);
                sendButton.setTextColor(Color.parseColor("#ffffff"));
                sendButton.setText("重新发送");
            } else {
                countdown--;

                sendButton.setClickable(false);
                sendButton.setTextColor(Color.parseColor("#d0d0d0"));
                sendButton.setText(String.format("重新发送(%ds)", countdown));

                handler.postDelayed(countdownRunnable, 1000L);
            }
        }
    };

    /**
     * The context is cast to Activity, so callers must pass an Activity. The two extra keys must
     * match the ones read in onCreate.
     */
    public static void launch(Context context, int fromSource, int inputAction) {
        Intent intent = new Intent(context, AuthIdentifyBindMobileActivity.class);

        intent.putExtra("phone_input_from", fromSource);
        intent.putExtra("phone_input_action", inputAction);

        ActivityUtils.startIntent((Activity) context, intent);
    }

    /** 同 launch，供 ui.mine 的实名认证页调用 */
    public static void start(Context context, int fromSource, int inputAction) {
        launch(context, fromSource, inputAction);
    }

    private void bindViews() {

        tipView = (TextView) findViewById(R.id.tv_phone_tip);
        // The tip text is hidden only for sources 1 to 4. Any other source, including the default
        // 0, keeps it visible.
        if (fromSource == 4
                || fromSource == 2
                || fromSource == 1
                || fromSource == 3) {
            tipView.setVisibility(View.INVISIBLE);
        }

        phoneInput = (EditText) findViewById(R.id.et_phone_num);
        codeInput = (EditText) findViewById(R.id.et_verify_code);

        sendButton = (Button) findViewById(R.id.btn_send_verify_code);
        sendButton.setOnClickListener(this);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 0) {
                    // Extra characters are cut off at 11. Deleting from the Editable runs this
                    // watcher again with the shortened text, which then reaches the length check
                    // below.
                    if (s.length() > phoneLength) {
                        s.delete(phoneLength, s.length());
                    }

                    // At exactly 11 characters an invalid number only shows a toast and leaves the
                    // button as it was. A valid one turns the button green and makes it clickable.
                    // Any shorter length greys it out.
                    if (s.length() == phoneLength) {
                        if (!AccountUtils.isValidPhone(s.toString())) {
                            ToastUtils.show(context, "手机号码格式不正确");
                        } else {
                            sendButton.setClickable(true);
                            sendButton.setBackgroundResource(R.drawable.btn_green_bg);
                        }
                    } else {
                        sendButton.setClickable(false);
                        sendButton.setBackgroundResource(R.drawable.btn_gray_bg);
                    }
                }
            }
        });

        findViewById(R.id.btn_auth).setOnClickListener(this);
    }

    private void initToolBar() {
        ToolBarView toolBarView = (ToolBarView) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBarView);

        toolBarView.setCenterTitleTxt("验证手机");
        toolBarView.setRightTxtVisibility(View.GONE);
        toolBarView.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishPage();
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
     * The number is checked again here because setOnClickListener makes the button clickable
     * before any text is typed. The request sends the account openid and the phone number.
     */
    private void sendVerifyCode() {
        if (!NetworkUtils.isConnected(this)) {
            // 网络没有连接
            showNoNetwork();
        } else {
            String phoneNum = phoneInput.getText().toString();
            boolean verifyEmpty = TextUtils.isEmpty(phoneNum);
            boolean verifyFailed = !AccountUtils.isValidPhone(phoneNum);
            if (verifyEmpty) {
                ToastUtils.show(context, "请输入手机号");
            } else if (verifyFailed) {
                ToastUtils.show(context, "手机号码格式不正确");
            } else {
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put("openid", AccountUtils.getOpenId());
                params.put("phone", phoneInput.getText().toString());

                // The call is kept in a field so onDestroy can cancel it if it is still pending.
                sendCodeCall = apiService.verifyCode(RequestParamUtils.buildParams(context, params));
                sendCodeCall.enqueue(new ApiCallback<BaseEntity>() {
                    @Override
                    public void onSuccess(BaseEntity data) {
                        onSendCodeResult(data);
                    }

                    @Override
                    public void onFailure() {
                        onNetworkError();
                    }
                });
            }
        }
    }

    /**
     * Checks come in order (connection, empty phone, phone format, empty code), and only the first
     * failing one is reported.
     */
    private void verifyAndBind() {
        if (!NetworkUtils.isConnected(this)) {
            // 网络没有连接
            showNoNetwork();
        } else {
            // This is final so the callback passes to onBindResult the exact number that was sent,
            // even if the field is edited while the request runs.
            final String phoneNum = phoneInput.getText().toString();
            String verifyCode = codeInput.getText().toString();
            boolean verifyPhoneEmpty = TextUtils.isEmpty(phoneNum);
            boolean verifyPhoneFailed = !AccountUtils.isValidPhone(phoneNum);
            boolean verifyCodeEmpty = TextUtils.isEmpty(verifyCode);
            if (verifyPhoneEmpty) {
                ToastUtils.show(this, "请输入手机号");
            } else if (verifyPhoneFailed) {
                ToastUtils.show(this, "手机号码格式不正确");
            } else if (verifyCodeEmpty) {
                ToastUtils.show(this, "请输入验证码");
            } else {
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put("openid", AccountUtils.getOpenId());
                params.put("phone", phoneNum);
                params.put("verifyCode", verifyCode);
                verifyCall = apiService.setPhone(RequestParamUtils.buildParams(this, params));
                verifyCall.enqueue(new ApiCallback<BaseEntity>() {
                    @Override
                    public void onSuccess(BaseEntity data) {
                        onBindResult(data, phoneNum);
                    }

                    @Override
                    public void onFailure() {
                        onNetworkError();
                    }
                });
            }
        }
    }

    /**
     * Action 0, which is also the default when the extra is missing, opens the identity-info step
     * and leaves this page open. Any other action finishes the page and posts a BindEvent carrying
     * the source and action it was launched with.
     */
    private void navigateAfterBind(){
        if (inputAction == 0) {
            ActivityUtils.startActivity(this, AuthIdentifyIdentityInfoActivity.class);
        } else {
            finishPage();
            BindEvent bindEvent = new BindEvent();
            bindEvent.from = fromSource;
            bindEvent.action = inputAction;
            EventBusHelper.post(bindEvent);
        }
    }

    /**
     * Each call makes a new dialog and overwrites the field. Because the dialog is cancelable,
     * back can dismiss it, but the network call keeps running and its callback still fires.
     */
    protected void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.progress_loading));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The isFinishing guard stops a late callback from touching dialogs or toasts after the page
     * has started to close.
     */
    public void onNetworkError() {
        if (!isFinishing()) {
            hideProgress();
            ToastUtils.show(context, getResources().getString(R.string.toast_network_not_well));
        }
    }

    /**
     * On success the button goes grey and the countdown starts one second later. A server failure
     * shows its msg. A null body is reported as a poor-network toast.
     */
    public void onSendCodeResult(BaseEntity resultEntity) {
        if (!isFinishing()) {
            hideProgress();

            if (resultEntity != null) {
                if (resultEntity.succeed()) {
                    sendButton.setBackgroundResource(R.drawable.btn_gray_bg);

                    ToastUtils.show(context, "验证码已下发");
                    handler.postDelayed(countdownRunnable, 1000L);
                } else {
                    ToastUtils.show(context, resultEntity.msg);
                }
            } else {
                ToastUtils.show(context, getResources().getString(R.string.toast_network_not_well));
            }
        }
    }

    /**
     * Only a successful bind saves the phone through AccountUtils before moving on. A null body
     * uses a different error string than onSendCodeResult does.
     */
    public void onBindResult(BaseEntity resultEntity, String phoneNum) {
        if (!isFinishing()) {
            hideProgress();

            if (resultEntity != null) {
                if (resultEntity.succeed()) {
                    AccountUtils.saveBoundPhone(phoneNum);
                    navigateAfterBind();
                } else {
                    ToastUtils.show(context, resultEntity.msg);
                }
            } else {
                ToastUtils.show(context, getResources().getString(R.string.request_network_error));
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on window attach and unregistering on detach means bus events reach this
        // page only while its window is attached.
        EventBusHelper.register(this);
    }


    @Subscribe
    public void onAuthEvent(AuthEvent event){
        if(!isFinishing()){
            finish();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Only the send-code and confirm buttons are wired here. Other ids fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.btn_send_verify_code: {
                sendVerifyCode();
            }
            break;
            case R.id.btn_auth: {
                verifyAndBind();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_identify_bind_mobile);

        context = this;
        // A single handler serves the countdown, so removeCallbacks in onDestroy can stop it.
        handler = new Handler();

        // A missing extra defaults to 0, which keeps the tip visible and makes navigateAfterBind
        // open the identity-info step.
        fromSource = getIntent().getIntExtra("phone_input_from", 0);
        inputAction = getIntent().getIntExtra("phone_input_action", 0);

        initToolBar();
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable keeps the countdown from updating a destroyed button. Each call is
        // cancelled only if it has been enqueued and not already cancelled.
        handler.removeCallbacks(countdownRunnable);
        if (sendCodeCall != null
                && sendCodeCall.isExecuted()
                && !sendCodeCall.isCanceled()) {
            sendCodeCall.cancel();
        }

        if (verifyCall != null
                && verifyCall.isExecuted()
                && !verifyCall.isCanceled()) {
            verifyCall.cancel();
        }
    }
}
