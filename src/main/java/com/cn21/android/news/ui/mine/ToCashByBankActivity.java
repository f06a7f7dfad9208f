/*
 * Runs the screen for withdrawing earnings to a bank card. onCreate builds the toolbar and views,
 * prefills a previously saved account, and loads an ad banner whose remaining showings are tracked
 * in preferences. Leaving the account field runs a card check and a signed bank lookup, and the
 * lookup sets bankValid, isCMB and bankName and shows or hides the branch field. The amount and
 * branch watchers and the lookup callbacks enable submit only when isFormComplete and bankValid
 * both hold. Submitting validates the amount, builds a confirm dialog that sends a signed withdraw
 * request, and on reply saves the account and opens the result screen.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Call;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.manage.WithdrawValidator;
import com.cn21.android.news.model.BankInfoEntity;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.StartAdEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.ui.main.WebActivity;
import com.cn21.android.news.utils.ActivityNavigator;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.utils.WebUrls;
import com.cn21.android.news.view.TextLinkSpan;
import com.cn21.android.news.view.ToCashConfirmDialog;
import com.cn21.android.news.view.ToCashItemView;
import com.cn21.android.news.view.ToolBarView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens directly only for the ad text and its close icon; the submit button, branch help icon
 * and support-bank link go through the clickListener field instead.
 */
public class ToCashByBankActivity extends BaseActivity implements View.OnClickListener {

    private ToolBarView toolBar;
    private TextView adContentTv;
    private ImageView closeIv;
    private TextView nameTv;
    private ToCashItemView accountItem;
    private ToCashItemView amountItem;
    private TextView accountTipTv;
    private RelativeLayout branchBankLayout;
    private EditText branchBankEt;
    private ImageView branchBankIv;
    private ProgressBar progressBar;
    private TextView supportBankTv;
    private TextView submitBtn;
    /**
     * Set from the lookup result or the saved profile; sent as the "bank" parameter and saved
     * again after a successful withdrawal.
     */
    private String bankName;
    /**
     * When true the branch field is hidden, not required by isFormComplete, and branchInfo is sent
     * as an empty string.
     */
    private boolean isCMB;
    /**
     * One of the two gates on the submit button; the watchers check it together with
     * isFormComplete.
     */
    private boolean bankValid;
    private Call<BankInfoEntity> bankInfoRequest;
    private Call<BaseEntity> withdrawRequest;
    private Call<StartAdEntity> adRequest;
    /**
     * Assigned only when an ad response arrives; the ad text click reads linkUrl and content from
     * it.
     */
    private StartAdEntity adEntity;
    private RelativeLayout topAdLayout;

    /**
     * initViews must run before restoreSavedAccount, which writes into the views it finds, and
     * loadAd's callback later writes to the banner views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_cash_by_bank);
        initToolbar();
        initViews();
        restoreSavedAccount();
        loadAd();
    }

    /**
     * Requests the ad with fixed type and showPlace values, signed by SignUtil2 like every request
     * on this screen.
     */
    public void loadAd() {
        Map<String, String> params = new HashMap<>();
        params.put("openid", UserInfoUtil.getOpenId());
        params.put("type", "2");
        params.put("showPlace", "5");
        Map<String, String> signedParams = SignUtil2.sign(this, params);
        adRequest = mNewsApi.getOperatingAd(signedParams);
        adRequest.enqueue(new ResponseCallback() {
            @Override
            public void onResponse(Object entity) {
                handleAd((StartAdEntity) entity);
            }

            @Override
            public void onFailure() {
                // Returns in both cases, so a failed load leaves the banner as the layout defines
                // it.
                if (isFinishing()) {
                    return;
                }
            }

            // The red colour is applied only when isRed is 1 and is never reset, and the banner is
            // hidden whenever the content is empty even though a showing is still counted below.
            public void handleAd(StartAdEntity showEntity) {
                if (isFinishing() || showEntity == null) {
                    return;
                }
                adEntity = showEntity;
                adContentTv.setText(adEntity.content);
                if (showEntity.isRed == 1) {
                    adContentTv.setTextColor(Color.RED);
                }
                if (!TextUtils.isEmpty(adEntity.content)) {
                    topAdLayout.setVisibility(View.VISIBLE);
                } else {
                    topAdLayout.setVisibility(View.GONE);
                }
                // The stored copy counts how many more times the same ad may pop up
                String toCashAdStr = PrefsHelper.getString("toCashAd", "");
                if (!TextUtils.isEmpty(toCashAdStr)) {
                    StartAdEntity toCashAd = new Gson().fromJson(toCashAdStr, StartAdEntity.class);
                    // When the ids match, the decremented count is written back, so each load of
                    // that same ad uses up one showing, and a stored popupNum of 1 hides the bar
                    // (1 - 1 = 0).
                    toCashAd.popupNum--;
                    if (toCashAd.id == adEntity.id) {
                        PrefsHelper.putString2("toCashAd", new Gson().toJson(toCashAd));
                        if (toCashAd.popupNum <= 0) {
                            topAdLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // A different ad replaces the stored record with its full, undecremented
                        // count, so the bar stays visible this time and the next load of that ad
                        // starts counting down.
                        PrefsHelper.putString2("toCashAd", new Gson().toJson(adEntity));
                    }
                } else {
                    // First ad ever seen: one showing is used now. For popupNum 3 the stored value
                    // becomes 2, the next load writes 1 and still shows, and the load after that
                    // writes 0 and hides the bar.
                    adEntity.popupNum--;
                    PrefsHelper.putString2("toCashAd", new Gson().toJson(adEntity));
                }
            }
        });
    }

    /**
     * Finds all views and attaches listeners; the name starts as the ID-card real name and
     * restoreSavedAccount may replace it.
     */
    private void initViews() {
        topAdLayout = (RelativeLayout) findViewById(R.id.top_ad);
        adContentTv = (TextView) findViewById(R.id.content);
        adContentTv.setOnClickListener(this);
        closeIv = (ImageView) findViewById(R.id.closeIv);
        closeIv.setOnClickListener(this);
        nameTv = (TextView) findViewById(R.id.name_item);
        nameTv.setText(UserInfoUtil.getIdCardRealName());
        accountItem = (ToCashItemView) findViewById(R.id.account_item);
        amountItem = (ToCashItemView) findViewById(R.id.amount_item);
        accountTipTv = (TextView) findViewById(R.id.to_cash_account_tip_tv);
        supportBankTv = (TextView) findViewById(R.id.support_bank_tv);
        supportBankTv.setOnClickListener(clickListener);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        accountItem.setFocusChangeListener(accountFocusListener);
        branchBankLayout = (RelativeLayout) findViewById(R.id.branch_bank_rly);
        branchBankEt = (EditText) findViewById(R.id.branch_bank_et);
        branchBankEt.addTextChangedListener(branchBankWatcher);
        branchBankIv = (ImageView) findViewById(R.id.branch_bank_iv);
        branchBankIv.setOnClickListener(clickListener);
        // The hint shows the available balance formatted by AppUtils.formatMoney.
        amountItem.setEtTextHint("可提现¥" + AppUtils.formatMoney(UserInfoUtil.getAvailableRevenue()));
        amountItem.setTextChangedListener(amountInputListener);
        amountItem.setMaxLength(6);
        submitBtn = (TextView) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(clickListener);
        // Must follow setOnClickListener, because setting a click listener makes a view clickable
        // again; this leaves submit disabled until the form is valid.
        disableSubmit();
    }

    /**
     * Left button closes the screen, the right text opens the withdrawal rules page, and the right
     * icon is hidden and does nothing.
     */
    private void initToolbar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.apply_to_cash));
        toolBar.setRightTxtVisibility(View.VISIBLE);
        toolBar.setRightTxt("提现说明");
        toolBar.setRightIvVisibility(View.GONE);
        ToolBarView.ToolBarListener clickListener = new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishActivity();
            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRightTextClick() {
                openRuleWebPage();
            }
        };
        toolBar.setClickListener(clickListener);
    }

    /**
     * Needs both a saved account and a saved name; with both present the saved bank is trusted as
     * valid without a new lookup, so bankValid is set directly.
     */
    private void restoreSavedAccount() {
        if (TextUtils.isEmpty(UserInfoUtil.getToCashAccount()) ||
                TextUtils.isEmpty(UserInfoUtil.getToCashName())) {
            return;
        }
        accountItem.setText(UserInfoUtil.getToCashAccount());
        nameTv.setText(UserInfoUtil.getToCashName());
        bankValid = true;
        bankName = UserInfoUtil.getBank();
        accountTipTv.setText(bankName);
        accountTipTv.setTextColor(getResources().getColor(R.color.common_a3));
        supportBankTv.setVisibility(View.GONE);
        // Mirrors the CMB branch of onBankInfoLoaded: no branch field, so only isFormComplete
        // decides.
        if (UserInfoUtil.getIsCMB()) {
            isCMB = true;
            branchBankLayout.setVisibility(View.GONE);
            boolean formComplete = isFormComplete();
            if (formComplete) {
                enableSubmit();
            }
        } else {
            // Non-CMB accounts show the branch field prefilled with the saved branch, and submit
            // stays disabled while it is empty.
            branchBankLayout.setVisibility(View.VISIBLE);
            branchBankEt.setText(UserInfoUtil.getBranchBank());
            boolean formComplete = isFormComplete();
            if (!formComplete || branchBankEt.getText().toString().length() <= 0) {
                return;
            }
            enableSubmit();
        }
    }

    /**
     * Runs the account check only when the field loses focus; it reads view.hasFocus() rather than
     * the passed flag.
     */
    ToCashItemView.FocusChangeCallback accountFocusListener = new ToCashItemView.FocusChangeCallback() {

        @Override
        public void onFocusChange2(View view, boolean hasFocus) {
            if (!view.hasFocus()) {
                checkAccount();
            }
        }
    };

    /**
     * Also called from the retry link, so it always re-reads the current field text. A number
     * rejected by AppUtils.isBankCard never reaches the network and leaves the form invalid.
     */
    public void checkAccount() {
        String account = accountItem.getText();
        boolean bankCard = AppUtils.isBankCard(account);
        if (bankCard) {
            queryBankInfo(account);

        } else {
            branchBankLayout.setVisibility(View.GONE);
            accountTipTv.setTextColor(getResources().getColor(R.color.common_a3));
            accountTipTv.setVisibility(View.VISIBLE);
            supportBankTv.setVisibility(View.GONE);
            accountTipTv.setText(getResources().getString(R.string.account_type_error));
            bankValid = false;
            disableSubmit();
        }
    }

    /**
     * The spinner is shown first; the offline path goes straight to onNetworkFailure, whose
     * showErrorMessage hides it again.
     */
    private void queryBankInfo(String account) {
        showBankInfoLoading();

        boolean isNetworkConnected = NetworkUtil.isNetworkAvailable(this);
        if (!isNetworkConnected) {
            onNetworkFailure();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("cardNo", account);
            Map<String, String> signedParams = SignUtil2.sign(this, params);
            bankInfoRequest = mNewsApi.getBankCardInfo(signedParams);
            bankInfoRequest.enqueue(new ResponseCallback() {

                @Override
                public void onResponse(Object entity) {
                    handleBankInfo((BankInfoEntity) entity);
                }

                @Override
                public void onFailure() {
                    onNetworkFailure();
                }

                public void handleBankInfo(BankInfoEntity bankInfoEntity) {
                    if (isFinishing()) {
                        return;
                    }
                    onBankInfoLoaded(bankInfoEntity);
                }
            });
        }
    }

    /**
     * Shared by the offline check and a failed lookup: shows the network error with a retry link
     * and blocks submit.
     */
    public void onNetworkFailure() {
        if (isFinishing()) {
            return;
        }
        showErrorMessage(getResources().getString(R.string.net_fail));
        bankValid = false;
        disableSubmit();
    }

    /**
     * hideLoading runs first so the tip text is visible whatever the outcome. A null or
     * unsuccessful response invalidates the bank and offers a retry.
     */
    private void onBankInfoLoaded(BankInfoEntity bankInfoEntity) {
        hideLoading();
        if (bankInfoEntity == null || !bankInfoEntity.succeed()) {
            bankValid = false;
            disableSubmit();
            showErrorMessage("银行信息获取失败,");
            return;
        }
        // bankValid records that the lookup succeeded for a supported bank. The tip text and the
        // support link below show which case applies.
        bankValid = bankInfoEntity.isSupport == 1 && bankInfoEntity.bankInfo != null;
        if (bankInfoEntity.isSupport == 1 && bankInfoEntity.bankInfo != null) {
            bankName = bankInfoEntity.bankInfo.bankName;
            accountTipTv.setText(bankInfoEntity.bankInfo.bankName);
            accountTipTv.setTextColor(getResources().getColor(R.color.common_a3));
            supportBankTv.setVisibility(View.GONE);
            // A CMB card needs no branch, so the form only has to be complete.
            if (bankInfoEntity.isCMB == 1) {
                isCMB = true;
                branchBankLayout.setVisibility(View.GONE);

                boolean formComplete = isFormComplete();
                if (formComplete) {
                    enableSubmit();
                }
            } else {
                // Other banks require branch text before submit is enabled; the branch watcher
                // enables it later once text is typed.
                isCMB = false;
                branchBankLayout.setVisibility(View.VISIBLE);
                boolean formComplete = isFormComplete();
                if (!formComplete || branchBankEt.getText().toString().length() <= 0) {
                    return;
                }
                enableSubmit();
            }
        } else {
            // Unsupported card: the server's message is shown in the warning colour, and the
            // support-bank link is made visible so the user can see the accepted banks.
            branchBankLayout.setVisibility(View.GONE);
            disableSubmit();
            accountTipTv.setText(bankInfoEntity.msg);
            accountTipTv.setTextColor(getResources().getColor(R.color.common_e9));
            supportBankTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only afterChange acts: the button is enabled only when the amount is non-empty, the form is
     * complete and the bank lookup was valid.
     */
    private ToCashItemView.TextChangedCallback amountInputListener = new ToCashItemView.TextChangedCallback() {

        @Override
        public void beforeChange(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onChange(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterChange(Editable editable) {
            if (editable.length() > 0) {
                boolean formComplete = isFormComplete();
                if (!formComplete || !bankValid) {
                    disableSubmit();
                    return;
                }
                enableSubmit();
            } else {
                disableSubmit();
            }
        }
    };

    /**
     * Routes submit to confirmWithdraw, the branch help icon to an info dialog, and the
     * support-bank link to the rules page.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit_btn:
                    confirmWithdraw(ToCashByBankActivity.this);
                    break;
                case R.id.branch_bank_iv:
                    showAlertDialog(ToCashByBankActivity.this.getResources().getString(R.string.branch_bank_msg)
                            , ToCashByBankActivity.this.getResources().getString(R.string.branch_bank_des));
                    break;
                case R.id.support_bank_tv:
                    openRuleWebPage();
                    break;
            }
        }
    };

    /**
     * Checks the network, then lets WithdrawValidator reject the amount; on success it builds the
     * confirm dialog with account, name and amount, and its confirm button calls submitWithdraw.
     */
    private void confirmWithdraw(Activity activity) {
        boolean isNetworkConnected = NetworkUtil.isNetworkAvailable(activity);
        if (!isNetworkConnected) {
            showNetFailToast();
        } else {
            boolean validateResult = WithdrawValidator.validateWithdrawAmount(activity, amountItem.getText());
            if (!validateResult) {
                return;
            } else {
                ToCashConfirmDialog confirmDialog = new ToCashConfirmDialog(activity);
                confirmDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitWithdraw();
                    }
                });
                confirmDialog.setAccount(accountItem.getText());
                confirmDialog.setUserName(nameTv.getText().toString());
                confirmDialog.setNameVisibility(View.VISIBLE);
                confirmDialog.setAmount("¥" + amountItem.getText());
            }
        }
    }

    /**
     * The values are captured in final locals so the callback stores exactly what was sent, even
     * if the fields change while the request is in flight.
     */
    public void submitWithdraw() {
        boolean isNetworkConnected = NetworkUtil.isNetworkAvailable(this);
        if (!isNetworkConnected) {
            showNetFailToast();
        } else {
            showLoadingProgress();
            final String openId = UserInfoUtil.getOpenId();
            // Amount is sent in cents
            final int amount = (int) Math.round(Double.parseDouble(amountItem.getText()) * 100);
            final String account = accountItem.getText();
            final String branchBank = branchBankEt.getText().toString().trim();
            final String holderName = nameTv.getText().toString();
            Map<String, String> params = new HashMap<>();
            // Account type 2 marks a bank withdrawal and is also what onWithdrawResult saves.
            params.put("wdAccountType", "2");
            params.put("wdAccount", account);
            params.put("wdAccountName", holderName);
            params.put("bank", bankName);
            if (isCMB) {
                params.put("branchInfo", "");
            } else {
                params.put("branchInfo", branchBank);
            }
            // The amount is in cents. For example, input "10.5" gives 1050. The value is rounded
            // to the nearest cent, and the field allows at most 6 characters.
            params.put("amount", amount + "");
            params.put("openid", openId);
            Map<String, String> signedParams = SignUtil2.sign(this, params);
            withdrawRequest = mNewsApi.withdraw(signedParams);
            withdrawRequest.enqueue(new ResponseCallback() {
                @Override
                public void onResponse(Object entity) {
                    handleWithdrawResult((BaseEntity) entity);
                }

                @Override
                public void onFailure() {
                    onWithdrawFailure();
                }

                public void handleWithdrawResult(BaseEntity entity) {
                    onWithdrawResult(entity, amount, account, branchBank, holderName);
                }
            });
        }
    }

    /**
     * Network-level failure: stops the progress indicator and keeps the screen open so the user
     * can retry.
     */
    public void onWithdrawFailure() {
        if (isFinishing()) {
            return;
        }
        dismissLoadingProgress();
        ToastUtils.showShortToast(this, "提现申请提交失败，请稍后再试");
    }

    /**
     * A null body only shows a toast and stays on this screen; any other reply, success or not,
     * opens ToCashResultActivity with isSuccess and the server message and closes this screen.
     */
    public void onWithdrawResult(BaseEntity entity, int amount, String account, String branchBank, String holderName) {
        if (isFinishing()) {
            return;
        }
        dismissLoadingProgress();
        if (entity == null) {
            ToastUtils.showShortToast(this, "提现申请提交失败，请稍后再试");
            return;
        }
        DebugLog.debug(TAG, "result : " + entity.ret + entity.msg);
        Intent intent = new Intent(this, ToCashResultActivity.class);
        if (entity.succeed()) {
            // Saving these lets restoreSavedAccount prefill the same account and bank next time
            // without a lookup.
            UserInfoUtil.saveToCashName(holderName);
            UserInfoUtil.saveToCashAccount(account);
            UserInfoUtil.saveToCashAccountType(2);
            // Subtracts the same cent value that was sent in the request.
            UserInfoUtil.saveAvailableRevenue(UserInfoUtil.getAvailableRevenue() - amount);
            UserInfoUtil.saveBank(bankName);
            UserInfoUtil.saveBranchBank(branchBank);
            UserInfoUtil.saveIsCMB(isCMB);
            intent.putExtra("isSuccess", true);
            intent.putExtra("errorMsg", entity.msg);
        } else {
            intent.putExtra("isSuccess", false);
            intent.putExtra("errorMsg", entity.msg);
        }
        ActivityNavigator.startActivityWithAnim(this, intent);
        finish();
    }

    /**
     * Text is set before the retry span is appended; LinkMovementMethod is needed for the span's
     * click to reach its listener.
     */
    private void showErrorMessage(String errorMessage) {
        hideLoading();
        supportBankTv.setVisibility(View.GONE);
        accountTipTv.setTextColor(getResources().getColor(R.color.common_a3));
        accountTipTv.setText(errorMessage);
        accountTipTv.setClickable(true);
        accountTipTv.append(buildRetrySpan());
        accountTipTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Both spans cover the whole text, from 0 to its length; tapping it reruns checkAccount on the
     * current field.
     */
    private SpannableString buildRetrySpan() {
        View.OnClickListener retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAccount();
            }
        };
        SpannableString span =
                new SpannableString("请重试");
        span.setSpan(new TextLinkSpan("请重试", true, retryClickListener), 0,
                "请重试".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_3d)),
                0,
                "请重试".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * The branch is required only while its layout is visible, that is, for non-CMB banks;
     * bankValid is not checked here, so callers combine the two.
     */
    private boolean isFormComplete() {
        if (branchBankLayout.getVisibility() == View.VISIBLE) {
            boolean branchOk = branchBankEt.getText().toString().trim().length() >= 1;
            if (!branchOk) {
                return false;
            }
        }
        if (nameTv.getText().length() <= 0 || amountItem.getText().length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * The spinner and the tip text take turns: one is visible while the other is gone.
     */
    private void showBankInfoLoading() {
        progressBar.setVisibility(View.VISIBLE);
        accountTipTv.setVisibility(View.GONE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        accountTipTv.setVisibility(View.VISIBLE);
    }

    /**
     * Clickability and the red or gray background are always changed together, so the button's
     * look matches whether it responds.
     */
    private void enableSubmit() {
        submitBtn.setClickable(true);
        submitBtn.setBackgroundResource(R.drawable.big_red_button_selector);
    }

    private void disableSubmit() {
        submitBtn.setClickable(false);
        submitBtn.setBackgroundResource(R.drawable.gray_btn_selector);
    }

    /**
     * A one-button information dialog; confirm and cancel both just dismiss it.
     */
    private void showAlertDialog(String title, String remark) {
        final UnsubscribeDialog dialog = new UnsubscribeDialog(this, remark, title, "确定", true, false);
        dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Passes the page title and the withdrawal rules URL under the keys key_browser_title and
     * key_browser_url.
     */
    private void openRuleWebPage() {
        Bundle bundle = new Bundle();
        bundle.putString("key_browser_title", getResources().getString(R.string.apply_to_cash_rule));
        bundle.putString("key_browser_url", WebUrls.withdrawCashUrl);
        ActivityNavigator.startActivityWithBundle(ToCashByBankActivity.this, WebActivity.class, bundle);
    }


    /**
     * Same enable rule as the amount watcher, applied when the branch text changes.
     */
    private TextWatcher branchBankWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                boolean formComplete = isFormComplete();
                if (!formComplete || !bankValid) {
                    disableSubmit();
                    return;
                }
                enableSubmit();
            } else {
                disableSubmit();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content:
                // Opens the ad link only when one is set, using the ad content as the page title.
                if (!TextUtils.isEmpty(adEntity.linkUrl)) {
                    WebActivity.start(this, adEntity.content, adEntity.linkUrl);
                }
                break;
            case R.id.closeIv:
                // Writing popupNum 0 means the next load of the same ad decrements it to -1 and
                // keeps the bar hidden; a failure while parsing the stored JSON is caught and
                // printed, and the bar is then left as it was.
                try {
                    String toCashAdStr = PrefsHelper.getString("toCashAd", "");
                    if (!TextUtils.isEmpty(toCashAdStr)) {
                        StartAdEntity toCashAd = new Gson().fromJson(toCashAdStr, StartAdEntity.class);
                        toCashAd.popupNum = 0;
                        PrefsHelper.putString2("toCashAd", new Gson().toJson(toCashAd));
                    }
                    topAdLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
