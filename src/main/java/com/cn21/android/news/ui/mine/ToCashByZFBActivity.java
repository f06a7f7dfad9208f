/*
 * Runs the screen for withdrawing earnings to an Alipay account: it reads any saved Alipay
 * authorization through AlipayAuthManager, lets the user authorize or switch accounts, takes an
 * amount and sends a signed withdrawal request. The submit button is enabled only while an amount
 * is typed and the account is authorized. The answer is handed to ToCashResultActivity, after
 * which this screen closes. It also fetches a promotional banner and stores it under the
 * "toCashAd" preference, which limits how many more visits the banner is shown on and lets the
 * close icon hide it.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.manage.AlipayAuthManager;
import com.cn21.android.news.manage.WithdrawAmountChecker;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.StartAdEntity;
import com.cn21.android.news.model.ZhifubaoUserInfoEntityRes;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.ui.main.WebActivity;
import com.cn21.android.news.utils.ActivityNavigator;
import com.cn21.android.news.utils.DeviceUtil;
import com.cn21.android.news.utils.Logger;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ParamSigner;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.utils.WebUrls;
import com.cn21.android.news.view.ToCashConfirmDialog;
import com.cn21.android.news.view.ToCashItemView;
import com.cn21.android.news.view.ToolBarView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class ToCashByZFBActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ToCashByZFBActivity.class.getSimpleName();
    private ToolBarView toolBar;
    private TextView authLabelTv;
    private TextView submitBtn;
    private ToCashItemView amountItem;
    private TextView zhifubaoNameTv;
    private ImageView arrowIv;
    /**
     * Whether a usable Alipay account is known. Set from the stored token in initViews and changed
     * by the auth callbacks. Read by amountWatcher to gate the submit button.
     */
    private boolean authorized;
    private TextView changeTv;
    /**
     * Account that the withdrawal is paid to. Built from stored values when already authorized, or
     * replaced by the result of a fresh authorization.
     */
    private ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo zhifubaoUserInfo;
    private Call<BaseEntity> cashCall;
    private Call<StartAdEntity> adCall;
    private RelativeLayout topAdLayout;
    private TextView contentTv;
    private ImageView closeIv;
    /**
     * Last banner shown, kept so that a tap on the banner text can open its link.
     */
    private StartAdEntity adEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_cash_by_zfb);

        // The views must exist before loadAd runs, because its response writes into contentTv and
        // topAdLayout.
        initToolbar();
        initViews();
        loadAd();
    }

    /**
     * Requests the banner for this placement ("type" 2, "showPlace" 5) with a signed parameter
     * map. The response goes to showAd, and a failed request leaves the banner as it is.
     */
    public void loadAd() {
        Map<String, String> params = new HashMap<>();
        params.put("openid", UserInfoUtil.getOpenId());
        params.put("type", "2");
        params.put("showPlace", "5");
        params = ParamSigner.sign(this, params);

        adCall = mNewsApi.getOperatingAd(params);
        adCall.enqueue(new ResponseCallback<StartAdEntity>() {
            @Override
            public void onResponse(StartAdEntity startAdEntity) {
                showAd(startAdEntity);
            }

            @Override
            public void onFailure() {
                if (isFinishing()) {
                    return;
                }
            }

            // Returns early if the screen is closing or no entity came back. Otherwise it shows
            // the text, sets visibility from whether the content is empty, then applies the
            // remaining-visits count saved in preferences.
            public void showAd(StartAdEntity startAdEntity) {
                if (isFinishing() || startAdEntity == null) {
                    return;
                }
                adEntity = startAdEntity;
                // 显示活动（提现页）文案
                contentTv.setText(startAdEntity.content);
                // 1 标红
                if (startAdEntity.isRed == 1) {
                    contentTv.setTextColor(Color.RED);
                }
                // Empty content hides the whole banner area, whatever the saved count says below.
                if (TextUtils.isEmpty(startAdEntity.content)) {
                    topAdLayout.setVisibility(View.GONE);
                } else {
                    topAdLayout.setVisibility(View.VISIBLE);
                }
                // 控制显示
                String toCashAdJson = PrefsHelper.getString("toCashAd", "");
                // Same banner id as the saved one, with popupNum 1 saved: it drops to 0, is saved
                // and the banner is hidden. With 3 saved, it drops to 2 and the banner stays
                // visible.
                if (!TextUtils.isEmpty(toCashAdJson)) {
                    StartAdEntity startAdEntity1 = new Gson().fromJson(toCashAdJson, StartAdEntity.class);
                    startAdEntity1.popupNum = startAdEntity1.popupNum - 1;
                    // The decremented count is compared and saved in this branch.
                    if(startAdEntity1.id == startAdEntity.id) {
                        PrefsHelper.putString2("toCashAd", new Gson().toJson(startAdEntity1));
                        if (startAdEntity1.popupNum <= 0) {
                            topAdLayout.setVisibility(View.GONE);
                        }
                    } else {
                        PrefsHelper.putString2("toCashAd", new Gson().toJson(startAdEntity));
                    }
                }else {
                    // No saved record yet: this first showing already uses up one visit. For
                    // example, popupNum 2 from the server is saved as 1.
                    startAdEntity.popupNum = startAdEntity.popupNum - 1;
                    PrefsHelper.putString2("toCashAd", new Gson().toJson(startAdEntity));
                }
            }

        });
    }

    /**
     * Finds the views, wires the click handlers and sets the account row from the stored Alipay
     * authorization. Submit starts disabled until an amount is typed.
     */
    private void initViews() {
        topAdLayout = (RelativeLayout) findViewById(R.id.top_ad);
        contentTv = (TextView) findViewById(R.id.content);
        contentTv.setOnClickListener(this);
        closeIv = (ImageView) findViewById(R.id.closeIv);
        closeIv.setOnClickListener(this);
        findViewById(R.id.zhifubao_auth_lly).setOnClickListener(clickListener);
        authLabelTv = (TextView) findViewById(R.id.auth_label);
        changeTv = (TextView) findViewById(R.id.change_tv);
        changeTv.setOnClickListener(clickListener);
        zhifubaoNameTv = (TextView) findViewById(R.id.zhifubao_name_tv);
        arrowIv = (ImageView) findViewById(R.id.arrow);

        submitBtn = (TextView) findViewById(R.id.submit);
        submitBtn.setOnClickListener(clickListener);
        disableSubmit();

        amountItem = (ToCashItemView) findViewById(R.id.amount_item);
        // Caps the amount field at six characters, so at most six typed digits can reach the fen
        // conversion in submitCash.
        amountItem.setMaxLength(6);
        amountItem.setEtTextHint("\u53ef\u63d0\u73b0¥"
                + DeviceUtil.formatMoney(UserInfoUtil.getAvailableRevenue()));
        // The hint shows the available balance formatted by DeviceUtil.formatMoney.
        amountItem.setTextChangedListener(amountWatcher);

        // 是否已授权
        boolean isAuthorized;
        AlipayAuthManager.getInstance();
        // The account counts as usable only if the token is unexpired and both the name and the id
        // are non-empty. Otherwise the row shows the authorize prompt with an arrow and stays
        // clickable.
        if (AlipayAuthManager.isTokenExpired()
                || TextUtils.isEmpty(AlipayAuthManager.getZhifubaoName())
                || TextUtils.isEmpty(AlipayAuthManager.getZhifubaoId())) {
            authLabelTv.setText("获取支付宝帐号授权");
            zhifubaoNameTv.setVisibility(View.GONE);
            changeTv.setVisibility(View.GONE);
            arrowIv.setVisibility(View.VISIBLE);
            isAuthorized = false;
            findViewById(R.id.zhifubao_auth_lly).setClickable(true);
        } else {
            isAuthorized = true;
        }

        // With an already valid authorization, the account object is rebuilt from the stored name
        // and id, so submit has something to pay to without a new auth round.
        authorized = isAuthorized;
        if (authorized) {
            zhifubaoUserInfo = new ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo();
            zhifubaoUserInfo.nick_name = AlipayAuthManager.getZhifubaoName();
            zhifubaoUserInfo.alipay_user_id = AlipayAuthManager.getZhifubaoId();
            showAccount(zhifubaoUserInfo.nick_name);
        }
    }

    private ToCashItemView.TextChangedCallback amountWatcher = new ToCashItemView.TextChangedCallback() {
        @Override
        public void beforeChange(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onChange(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterChange(Editable text) {
            // Runs on every edit. The button turns on only when both conditions hold, so clearing
            // the field or losing authorization turns it off again.
            if (text.length() > 0 && authorized) {
                enableSubmit();
            } else {
                disableSubmit();
            }
        }
    };

    private void enableSubmit() {
        submitBtn.setClickable(true);
        submitBtn.setBackgroundResource(R.drawable.big_red_button_selector);
    }

    private void disableSubmit() {
        submitBtn.setClickable(false);
        submitBtn.setBackgroundResource(R.drawable.gray_btn_selector);
    }

    /**
     * Switches the row to its authorized look. The row itself stops being clickable, so
     * re-authorization is then reached only through the change text.
     */
    public void showAccount(String zhifubaoName) {
        authLabelTv.setText("支付宝账户");
        zhifubaoNameTv.setVisibility(View.VISIBLE);
        zhifubaoNameTv.setText(zhifubaoName);
        changeTv.setVisibility(View.VISIBLE);
        arrowIv.setVisibility(View.GONE);
        findViewById(R.id.zhifubao_auth_lly).setClickable(false);
    }

    /**
     * Handles the account row, the change text and submit. Banner taps go to the activity's own
     * onClick.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.zhifubao_auth_lly:
                startZhifubaoAuth();
                break;
            case R.id.change_tv:
                startZhifubaoAuth();
                break;
            case R.id.submit:
                // Passes the current account field. An authorization that finishes later replaces
                // it.
                confirmCash(ToCashByZFBActivity.this, zhifubaoUserInfo);
                break;
            }
        }
    };

    private void initToolbar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.apply_to_cash));
        toolBar.setRightTxtVisibility(View.VISIBLE);
        toolBar.setRightTxt("提现说明");
        toolBar.setRightIvVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishActivity();
            }

            @Override
            public void onRightIconClick() {
            }

            @Override
            public void onRightTextClick() {
                openCashRule();
            }
        });
    }

    /**
     * Starts Alipay authorization. Either outcome first updates the fields, then posts the view
     * changes with runOnUiThread, since the callback is not assumed to run on the UI thread.
     */
    private void startZhifubaoAuth() {
        AlipayAuthManager authManager = AlipayAuthManager.getInstance();
        authManager.authenticate(this, new AlipayAuthManager.AuthCallback() {
            @Override
            public void onSuccess(ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo zhifubaoUserInfo0) {
                // These are set before the UI runnable is posted, so the runnable's read of
                // zhifubaoUserInfo sees the new account.
                authorized = true;
                zhifubaoUserInfo = zhifubaoUserInfo0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAccount(zhifubaoUserInfo.nick_name);
                        // Checks the field again because an amount may have been typed before
                        // authorization finished.
                        if (amountItem.getText().length() > 0) {
                            enableSubmit();
                        } else {
                            disableSubmit();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                // A failed authorization also drops an earlier valid one, so submit stays off
                // until authorization succeeds.
                authorized = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(msg);
                        disableSubmit();
                    }
                });
            }
        });
    }

    /**
     * Runs after the confirm step. It checks the network, shows the loading spinner, builds the
     * withdrawal parameters (account type "1", name, id, amount in fen), signs them and sends the
     * request asynchronously.
     */
    public void submitCash(ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo zhifubaoUserInfo) {
        if (!NetworkUtil.isAvailable(ToCashByZFBActivity.this)) {
            showNetFailToast();
            return;
        }
        showLoadingProgress();
        String openId = UserInfoUtil.getOpenId();
        String timestamp = System.currentTimeMillis() + "";
        String zhifubaoId = zhifubaoUserInfo.alipay_user_id;
        // Yuan to fen, rounded to the nearest fen: "5" becomes 500 and "1.5" becomes 150. Parsing
        // relies on the text having passed validateWithdrawAmount.
        final int amount = Math.round(Float.parseFloat(amountItem.getText()) * 100);
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("timestamp", timestamp);
        params.put("aliUserId", zhifubaoId);
        // 1 支付宝
        params.put("wdAccountType", "1");
        params.put("wdAccountName", zhifubaoUserInfo.nick_name);
        // 单位  分
        params.put("amount", amount + "");
        // Signing comes after every parameter is in the map, so all of them are covered by the
        // signature.
        params = ParamSigner.sign(ToCashByZFBActivity.this, params);

        cashCall = mNewsApi.withdraw(params);
        // Both outcomes end in methods that check isFinishing themselves, since the screen may be
        // gone by the time the answer arrives.
        cashCall.enqueue(new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity baseEntity) {
                handleCashResult(baseEntity, amount);
            }

            @Override
            public void onFailure() {
                showSubmitFailure();
            }
        });
    }

    public void showSubmitFailure() {
        if (isFinishing()) {
            return;
        }
        dismissLoadingProgress();
        ToastUtils.showShortToast(ToCashByZFBActivity.this, "提现申请提交失败，请稍后再试");
    }

    /**
     * A non-null reply always opens the result screen with the success flag and the server's msg,
     * then closes this one. A null reply only shows a toast and keeps the form.
     */
    public void handleCashResult(BaseEntity baseEntity, int amount) {
        if (isFinishing()) {
            return;
        }
        dismissLoadingProgress();
        if (baseEntity != null) {
            Logger.debug(TAG, "result : " + baseEntity.ret + baseEntity.msg);
            Intent intent = new Intent(ToCashByZFBActivity.this, ToCashResultActivity.class);
            if (baseEntity.succeed()) {
                // 更新 可提现金额
                UserInfoUtil.saveAvailableRevenue(UserInfoUtil.getAvailableRevenue()
                        - amount);
                intent.putExtra("isSuccess", true);
                intent.putExtra("errorMsg", baseEntity.msg);
            } else {
                intent.putExtra("isSuccess", false);
                intent.putExtra("errorMsg", baseEntity.msg);
            }
            ActivityNavigator.startActivityWithAnim(ToCashByZFBActivity.this, intent);
            // Finishing here means Back on the result screen does not return to this form with the
            // old amount.
            finish();
        } else {
            ToastUtils.showShortToast(ToCashByZFBActivity.this, "提现申请提交失败，请稍后再试");
        }
    }

    /**
     * Checks the network, then the amount through WithdrawAmountChecker. If both pass, it builds a
     * confirmation dialog whose confirm button calls submitCash with the given account.
     */
    private void confirmCash(Activity activity, final ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo zhifubaoUserInfo) {
        if (!NetworkUtil.isAvailable(activity)) {
            showNetFailToast();
            return;
        }
        // The checker handles its own feedback, so a failed check just returns. This check also
        // protects the Float.parseFloat call in submitCash.
        if (!WithdrawAmountChecker.validateWithdrawAmount(activity,
                amountItem.getText())) {
            // 验证失败
            return;
        }

        ToCashConfirmDialog confirmDialog = new ToCashConfirmDialog(activity);
        confirmDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCash(zhifubaoUserInfo);
            }
        });
        confirmDialog.setNameVisibility(View.GONE);
        // The label is read from the activity field. The listener is only reached through the
        // submit click, which passes that same field.
        confirmDialog.setAccount("支付宝（" + ToCashByZFBActivity.this.zhifubaoUserInfo.nick_name + "）");
        confirmDialog.setAmount("¥" + amountItem.getText());
    }

    /**
     * Shows msg in a dialog with a single button, whose cancel callback dismisses it.
     */
    private void showErrorDialog(String msg) {
        final UnsubscribeDialog dialog = new UnsubscribeDialog(this, "提示", msg, "确定", true, false);
        dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the withdrawal rules page in WebActivity, with its title and URL passed through the
     * bundle keys that WebActivity reads.
     */
    private void openCashRule() {
        Bundle bundle = new Bundle();
        bundle.putString("key_browser_title", getResources().getString(R.string.apply_to_cash_rule));
        bundle.putString("key_browser_url", WebUrls.withdrawCashUrl);
        ActivityNavigator.startActivityWithBundle(this, WebActivity.class, bundle);
    }

    /**
     * Handles the banner. A tap on its text opens its link when one is set. The close icon saves
     * popupNum 0, so the decrement on the next visit goes to -1 and hides a banner with the same
     * id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.content:
            // 落地页
            if(!TextUtils.isEmpty(adEntity.linkUrl)) {
                WebActivity.start(this, adEntity.content, adEntity.linkUrl);
            }
            break;
        case R.id.closeIv:
            // A stored record that fails to parse is only logged, and the banner then stays
            // visible.
            try {
                String toCashAdJson = PrefsHelper.getString("toCashAd", "");
                if (!TextUtils.isEmpty(toCashAdJson)) {
                    StartAdEntity startAdEntity1 = new Gson().fromJson(toCashAdJson, StartAdEntity.class);
                    startAdEntity1.popupNum = 0;
                    PrefsHelper.putString2("toCashAd", new Gson().toJson(startAdEntity1));
                }
                topAdLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }
}
