/*
 * Lets a user withdraw balance to an Alipay account. initViews decides from AlipayAuthManager's
 * stored data whether an account is already bound; if not, it makes the account section tappable
 * to start authorization. The bound flag and userInfo are shared by the amount watcher, the auth
 * callbacks and the submit path. The submit button is enabled only when an account is bound and an
 * amount is entered. Submitting checks the network and the amount, builds a confirmation dialog
 * whose confirm action calls submitWithdraw, converts the amount to fen and sends the request. The
 * response opens a result screen and closes this one.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.AlipayAuthCallback;
import com.cn21.android.news.manage.AlipayAuthManager;
import com.cn21.android.news.manage.WithdrawChecker;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.ZhifubaoUserInfoEntityRes;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UrlConstants;
import com.cn21.android.news.view.ToCashItemView;
import com.cn21.android.news.view.TextChangeListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.WithdrawConfirmDialog;

import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

public class ToCashByZFBActivity extends BaseActivity {
    private static final String TAG = ToCashByZFBActivity.class.getSimpleName();

    private TextView statusText;
    private ImageView statusIcon;
    private TextView accountText;
    private TextView submitButton;
    private TextView authButton;

    ToCashItemView amountInput;
    private ToolBarView toolBar;

    /**
     * True once an Alipay account is known, either restored in initViews or obtained from
     * fetchAlipayAuth. It gates enabling the submit button.
     */
    boolean bound;

    /**
     * Source of the Alipay user id and nick name sent with the withdrawal and shown in the confirm
     * dialog. It is set whenever bound becomes true.
     */
    ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo userInfo;

    /**
     * Re-evaluates the submit button on each edit: non-empty text with a bound account enables it;
     * clearing the text or having no account disables it.
     */
    private TextChangeListener amountWatcher = new TextChangeListener() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0 && bound) {
                enableSubmit();
            } else {
                disableSubmit();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    };

    /**
     * Both the account section and the auth button start authorization. The section is made
     * non-clickable once an account is shown, which leaves the button for re-authorizing.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.withdraw_zhifubao_auth_button:
                    // 获取授权
                    fetchAlipayAuth();
                    break;
                case R.id.tv_zhifubao_section:
                    // 获取授权
                    fetchAlipayAuth();
                    break;
                case R.id.withdraw_zhifubao_submit_button:
                    confirmWithdraw(ToCashByZFBActivity.this, userInfo);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stops early with a no-network message, or when WithdrawChecker rejects the entered amount.
     * Otherwise it prepares a WithdrawConfirmDialog whose confirm listener calls submitWithdraw
     * with the given info. The account label and amount text come from this activity's userInfo
     * and input field.
     */
    private void confirmWithdraw(final Activity activity, final ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo info) {
        if (!NetworkUtils.isAvailable(activity)) {
            showNoNetwork();
            return ;
        }

        if (! WithdrawChecker.checkAmount(activity, this.amountInput.getText()) ) {
            return ;
        }

        WithdrawConfirmDialog confirmDialog = new WithdrawConfirmDialog(activity);
        confirmDialog.setOnConfirmListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submitWithdraw(info);
            }
        });

        confirmDialog.setTipVisibility(8);
        // 提现到支付宝
        confirmDialog.setAccount("支付宝（" + userInfo.nick_name + "）");
        // 填写的数额
        confirmDialog.setAmount("¥" + this.amountInput.getText());
    }

    /**
     * Finds and wires the views first, since disableSubmit and showBoundAccount use submitButton,
     * statusText and the others.
     */
    private void initViews() {
        findViewById(R.id.tv_zhifubao_section).setOnClickListener(clickListener);
        statusText = (TextView) findViewById(R.id.tv_zhifubao_status_text);
        authButton = (TextView) findViewById(R.id.withdraw_zhifubao_auth_button);
        authButton.setOnClickListener(clickListener);
        accountText = (TextView) findViewById(R.id.tv_zhifubao_account_text);
        statusIcon = (ImageView) findViewById(R.id.iv_zhifubao_status);
        submitButton = (TextView) findViewById(R.id.withdraw_zhifubao_submit_button);
        submitButton.setOnClickListener(clickListener);

        // setOnClickListener makes a view clickable, so the button must be disabled after the
        // listener is attached to start in the disabled state.
        disableSubmit();

        // 填写的数额
        this.amountInput = (ToCashItemView) findViewById(R.id.item_zhifubao_amount_input);
        // 最多输入框内6位
        this.amountInput.setMaxLength(6);
        // The hint shows the current cached balance formatted by DisplayUtils, limited to six
        // input characters.
        this.amountInput.setEtTextHint("可提现¥" + DisplayUtils.formatAmount(AccountUtils.getBalance()));
        this.amountInput.setTextChangeListener(amountWatcher);

        AlipayAuthManager alipayMgr = AlipayAuthManager.getInstance();
        // A stored account is reused only when the token has not expired and both name and id are
        // non-empty. It is rebuilt into userInfo without a network call.
        if (!alipayMgr.isTokenExpired() && !TextUtils.isEmpty(alipayMgr.getZhifubaoName())
                && !TextUtils.isEmpty(alipayMgr.getZhifubaoId())) {

            this.bound = true;
            this.userInfo = new ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo();
            this.userInfo.nick_name = alipayMgr.getZhifubaoName();
            this.userInfo.alipay_user_id = alipayMgr.getZhifubaoId();

            showBoundAccount(this.userInfo.nick_name);
        } else {
            // 获取支付宝帐号授权
            this.statusText.setText("获取支付宝帐号授权");

            accountText.setVisibility(View.GONE);
            authButton.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);

            this.bound = false;
            // With no account, the whole section acts as the authorization trigger, while the
            // account text and auth button stay hidden.
            findViewById(R.id.tv_zhifubao_section).setClickable(true);
        }
    }

    /**
     * The red background and clickability are toggled together, so the visible state matches
     * whether a tap reaches clickListener.
     */
    final void enableSubmit() {
        submitButton.setClickable(true);
        submitButton.setBackgroundResource(R.drawable.btn_red_roundcorner);
    }

    final void disableSubmit() {
        submitButton.setClickable(false);
        submitButton.setBackgroundResource(R.drawable.btn_red_roundcorner_disabled);
    }

    /**
     * Shows msg as the dialog title with a single confirm button that only dismisses.
     */
    final void showMessageDialog(String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.KanjianDialogTheme);
        builder.setTitle(msg).setPositiveButton(
                getResources().getString(R.string.common_confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * The right toolbar text opens the withdrawal rules page, and the left action goes back.
     */
    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.a_main_toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.cash_to_zfb));
        toolBar.setRightTxtVisibility(View.VISIBLE);
        // 提现说明
        toolBar.setRightTxt("提现说明");
        toolBar.setRightIvVisibility(View.GONE);

        toolBar.setClickListener(new ToolBarListener() {

            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onRightClick() {
                // 提现说明
                openWithdrawRule();
            }

            @Override
            public void onTitleClick() {
            }
        });
    }

    /**
     * The callbacks set bound and userInfo directly, then post their view changes through
     * runOnUiThread before touching any view.
     */
    final void fetchAlipayAuth() {
        AlipayAuthManager alipayMgr = AlipayAuthManager.getInstance();
        alipayMgr.authenticate(this, new AlipayAuthCallback(){

            @Override
            public void onAuthSuccess(ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo info) {
                bound = true;
                userInfo = info;

                runOnUiThread(new Runnable() {
                    public void run() {
                        showBoundAccount(userInfo.nick_name);

                        // 根据提现金额输入状态设置
                        String amountText = amountInput.getText();
                        // The amount watcher only reacts to text edits, so after a successful
                        // authorization the button state is recomputed from the text already
                        // entered.
                        if (amountText.length() > 0) {
                            enableSubmit();
                        } else {
                            disableSubmit();
                        }
                    }
                });
            }

            @Override
            public void onAuthFailure(final String errorMessage) {
                // A failed authorization clears bound, shows the error as a dialog and keeps
                // submit disabled. userInfo keeps any earlier value.
                bound = false;
                runOnUiThread(new Runnable() {
                    public void run() {
                        showMessageDialog(errorMessage);
                        disableSubmit();
                    }
                });
            }
        });
    }

    /**
     * Opens the in-app browser screen with the rule title and URL under the keys it reads.
     */
    final void openWithdrawRule() {
        Bundle bundle = new Bundle();
        bundle.putString("key_browser_title", getResources().getString(R.string.cash_rule));
        bundle.putString("key_browser_url", UrlConstants.CASH_RULE_URL);
        ActivityUtils.openActivity(this, ActivityBrowserActivity.class, bundle);
    }

    /**
     * Holds the pending withdrawal request created in submitWithdraw.
     */
    private Call<BaseEntity> submitCall;

    /**
     * Clears the loading indicator and shows a retry message, unless the activity is already
     * finishing.
     */
    public void onSubmitError() {
        if ( ! isFinishing ()) {
            hideLoading();

            ToastUtils.show(this, "提现申请提交失败，请稍后再试");
        }
    }

    /**
     * fenAmount is the same value that was sent, so the local balance is reduced by exactly what
     * the server accepted. For example, 1234 fen is subtracted for an input of "12.34".
     */
    public void onSubmitResult(BaseEntity entity, int fenAmount) {
        if ( ! isFinishing ()) {
            hideLoading();

            if (entity != null) {
                LogUtils.debug(TAG, "result : " + entity.ret + entity.msg);

                Intent intent = new Intent(this, ToCashResultActivity.class);
                // Both outcomes open ToCashResultActivity with isSuccess and the server message,
                // and this screen then finishes. Only success changes the local balance.
                if (entity.succeed()) {
                    // 申请成功，进入申请成功页面，更新零钱额度
                    AccountUtils.setBalance(AccountUtils.getBalance() - fenAmount);

                    intent.putExtra("isSuccess", true);
                    intent.putExtra("errorMsg", entity.msg);
                } else {
                    // 申请失败
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("errorMsg", entity.msg);
                }
                ActivityUtils.startActivity(this, intent);

                finish();
            } else {
                // A null body keeps the user on this screen so they can try again.
                ToastUtils.show(this, "提现申请提交失败，请稍后再试");
            }
        }
    }

    /**
     * Re-checks the network because this runs later, from the dialog's confirm action.
     */
    public void submitWithdraw(final ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo info) {
        if (!NetworkUtils.isAvailable(this)) {
            showNoNetwork();

            return ;
        }

        showLoading();

        String openid = AccountUtils.getOpenId();

        float amount = Float.parseFloat(amountInput.getText());
        // Yuan becomes integer fen: "12.34" gives 1234. Math.round absorbs float representation
        // error that plain truncation could turn into one fen less.
        final int fenAmount = Math.round(amount * 100);

        Map<String, String> param = new HashMap<String, String>();
        param.put("openid", openid);
        param.put("timestamp", "" + System.currentTimeMillis());
        param.put("aliUserId", info.alipay_user_id);
        param.put("wdAccountType", "1");
        param.put("wdAccountName",  info.nick_name); // 提现帐号的姓名/昵称
        param.put("amount", "" + fenAmount); // 提现金额，单位为分
        // RequestParamUtils.buildParams receives the openid, timestamp, Alipay user id and name,
        // account type "1", and the fen amount, and its result is passed to apiService.withdraw.
        Map<String, String> params = RequestParamUtils.buildParams(this, param);
        submitCall = apiService.withdraw(params);

        submitCall.enqueue(new ApiCallback<BaseEntity>() {

            @Override
            public void onFailure() {
                onSubmitError();
            }

            @Override
            public void onSuccess(BaseEntity entity) {
                onSubmitResult(entity, fenAmount);
            }
        });
    }

    /**
     * Switches the section to its bound look: label, nick name, visible auth button, hidden status
     * icon.
     */
    public void showBoundAccount(String nickName) {
        // 支付宝账号
        this.statusText.setText("支付宝账户");

        accountText.setVisibility(View.VISIBLE);
        accountText.setText(nickName);
        authButton.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.GONE);

        // Taps on the section stop starting authorization once an account is shown. Re-authorizing
        // goes through the auth button only.
        findViewById(R.id.tv_zhifubao_section).setClickable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_to_cash_by_zfb);

        initToolBar();
        initViews();
    }
}
