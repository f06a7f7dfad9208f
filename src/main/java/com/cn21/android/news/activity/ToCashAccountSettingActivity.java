/*
 * Lets the user enter or edit one withdrawal account, either Alipay (type 1) or bank card (type
 * 2). The type comes from the "to_cash_type" string extra, which is parsed in onCreate, and the
 * screen is then filled for that type from values kept in AccountStore. The bank row opens
 * BankListActivity for a result that replaces bankName. Submitting checks the input length, shows
 * a progress dialog and posts the account to saveWdAccount. On a successful reply the account
 * number and returned id are written to AccountStore and the page finishes. Both callbacks return
 * early once the page is finishing.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.cn21.android.news.R;
import com.cn21.android.news.manage.AccountStore;
import com.cn21.android.news.model.SaveAccountEntity;
import com.cn21.android.news.net.api.RestApiClient;
import com.cn21.android.news.util.IntentHelper;
import com.cn21.android.news.utils.LogUtil;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.util.RequestParams;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.util.UserInfo;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ToCashAccountSettingActivity extends BaseActivity{

    private static final String TAG = ToCashAccountSettingActivity.class.getSimpleName();

    private ToolBarView toolBar;
    private TextView accountLabel;
    private TextView titleLabel;
    private TextView balanceText;
    private EditText accountInput;
    private TextView hintLabel;
    private TextView bankNameText;
    private RelativeLayout bankRow;
    private Button submitButton;
    private ProgressDialog progressDialog;

    /**
     * Set once in onCreate. A value of 1 takes the Alipay branch. Any other value takes the bank
     * branch in updateViewsForType and handleSaveResult, while submitAccount adds the "bank"
     * parameter only when the value is exactly 2.
     */
    private int toCashType;
    /**
     * Starts as the stored bank name so that resubmitting without picking a bank keeps it. It is
     * replaced by the picker result, then sent as "bank" and saved on success.
     */
    String bankName;

    /**
     * One listener serves both the bank row and the submit button and dispatches on the view id.
     * It first reports the click to UiEventCollector.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiEventCollector.callOnClick(v);
            switch (v.getId()){
                case R.id.select_bank_button:
                    openBankList();
                    break;

                case R.id.submit_button:
                    submitAccount();
                    break;
            }
        }
    };
    final void submitAccount() {
        if (!NetworkUtil.isConnected(this)) {
            showNetworkError();
            return;
        }
        // The dialog is shown before validation, so the short-input path below must dismiss it
        // again before returning.
        showProgress();
        String openIdSrc = UserInfo.getOpenId();
        final String accountNumber = accountInput.getText().toString();
        // Input shorter than four characters gets the generic error toast and no request: "123" is
        // rejected and "1234" is sent. The text is not trimmed, so spaces count toward the length.
        if (accountNumber.length() < 4) {
            dismissProgress();
            ToastUtil.show(this, getResources().getString(R.string.error_default_alert));
            return;
        }
        final String realName = UserInfo.getRealName();

        Map<String, String> params = new HashMap<>();
        // Converts the int to its decimal string, for example 2 becomes "2".
        params.put("wdAccountType", "" + toCashType);  //提现类型 1支付宝，2银行卡
        params.put("wdAccount", accountNumber);//提现账号
        params.put("wdAccountName", realName); //提现姓名
        if (toCashType == 2) {
            params.put("bank", bankName);//开户行
        }
        params.put("openid", openIdSrc);//用户id
        // The callback runs after this method has returned, which is why accountNumber is captured
        // as a final local and passed on to handleSaveResult.
        RestApiClient.create().saveWdAccount(RequestParams.build(this, params), new Callback<SaveAccountEntity>() {
            @Override
            public void success(SaveAccountEntity result, Response response) {
                // ignore the result once the page is finishing
                if (isFinishing()) {
                    return;
                }
                dismissProgress();
                handleSaveResult(result, accountNumber);
            }

            @Override
            public void failure(RetrofitError error) {
                // Same guard as in success: no dialog or toast is touched while the page is
                // finishing.
                if (isFinishing()) {
                    return;
                }
                dismissProgress();
                ToastUtil.show(ToCashAccountSettingActivity.this,getResources().getString(R.string.error_default_alert));
            }
        });
    }
    /**
     * Builds a new dialog on each call and overwrites the field. It is cancelable, so back closes
     * the dialog, but the request keeps running and its callback still fires.
     */
    protected void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }
    /**
     * The null check covers a call before showProgress has ever run. The isShowing check covers a
     * dialog the user has already cancelled.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * A null result is ignored: there is no toast and the page stays open. When succeed() is
     * false, the server's msg is shown as a toast.
     */
    private void handleSaveResult(SaveAccountEntity result, final String accountNumber) {
        if (result != null) {
            LogUtil.debug(TAG, "result : " + result.ret + result.msg);
            if (result.succeed()) {
                //save current account
                AccountStore.setDefaultAccountType(toCashType);
                if (toCashType == 1) {
                    AccountStore.setAlipayAccount(accountNumber);
                    AccountStore.setAlipayAccountId(result.wdAccountId);
                } else {
                    AccountStore.setBankName(bankName);
                    AccountStore.setBankAccount(accountNumber);
                    AccountStore.setBankAccountId(result.wdAccountId);
                }
                finish();
            } else {
                ToastUtil.show(this, result.msg);
            }
        }
    }
    /**
     * Request code 303 must match the check in onActivityResult.
     */
    final void openBankList() {
        IntentHelper.startForResult(this, BankListActivity.class, 303);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 304 from the picker updates the bank. Any other code, such as the
        // picker being closed with back, leaves bankName and its label unchanged.
        if(requestCode == 303 && resultCode == 304){
            bankName = data.getStringExtra("bank_name");
            bankNameText.setText(bankName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_cash_account_setting);

        // parseInt throws NumberFormatException when the extra is missing or not numeric.
        // ToCashMethodActivity.openSettingPage passes "1" or "2".
        toCashType = Integer.parseInt(getIntent().getStringExtra("to_cash_type"));
        bankName = AccountStore.getBankName();
        initViews();
    }

    /**
     * Must run after setContentView. initToolBar comes first because updateViewsForType sets the
     * toolbar title.
     */
    private void initViews(){

        initToolBar();

        accountLabel = (TextView) findViewById(R.id.to_cash_account_label_text);
        titleLabel = (TextView) findViewById(R.id.account_title_label_text);
        balanceText = (TextView) findViewById(R.id.balance_text);
        hintLabel = (TextView) findViewById(R.id.account_hint_label_text);
        accountInput = (EditText) findViewById(R.id.account_edit);

        bankRow = (RelativeLayout) findViewById(R.id.select_bank_button);
        bankRow.setOnClickListener(clickListener);

        bankNameText = (TextView) findViewById(R.id.bank_name_text);

        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(clickListener);
        updateViewsForType(toCashType);
    }

    /**
     * Alipay uses text input with the bank row hidden. The bank card type uses numeric input with
     * the row shown, and its input and bank label are prefilled from the stored values.
     */
    private void updateViewsForType(int type){
        // balanceText shows the user's real name, which is the same value sent as wdAccountName.
        balanceText.setText(UserInfo.getRealName());
        if (type == 1) {
            toolBar.setCenterTitleTxt(getResources().getString(R.string.title_alipay_activity));
            titleLabel.setText(getResources().getString(R.string.to_cash_account_name));
            accountLabel.setText(getResources().getString(R.string.to_cash_alipay_number));
            hintLabel.setText(getResources().getString(R.string.alipay_account_hint_text));
            accountInput.setText(AccountStore.getAlipayAccount());
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
            accountInput.setHint(getResources().getString(R.string.alipay_account_input_hint));
            bankRow.setVisibility(View.GONE);
        } else {
            toolBar.setCenterTitleTxt(getResources().getString(R.string.title_bank_account_activity));
            accountLabel.setText(getResources().getString(R.string.to_cash_bank_account_number));
            hintLabel.setText(getResources().getString(R.string.bank_account_submit_account_hint_text));
            titleLabel.setText(getResources().getString(R.string.bank_account_name));
            bankRow.setVisibility(View.VISIBLE);
            accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            accountInput.setHint(getResources().getString(R.string.bank_account_input_hint));
            accountInput.setText(AccountStore.getBankAccount());
            bankNameText.setText(AccountStore.getBankName());
        }
    }

    /**
     * The title set here is replaced by a type-specific title in updateViewsForType. Only the left
     * button has an action, which goes back.
     */
    private void initToolBar(){
        toolBar = (ToolBarView) findViewById(R.id.account_tool_bar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.title_to_cash_activity));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick(){
                ToCashAccountSettingActivity.this.goBack();
            }

            @Override
            public void onRightClick(){

            }

            @Override
            public void onCenterClick() {

            }
        });
    }
}
