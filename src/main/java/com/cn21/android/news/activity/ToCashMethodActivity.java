/*
 * Shows the user's Alipay and bank withdrawal accounts and lets the user choose which one is the
 * default, or open one for editing. onCreate binds the views, then either shows the accounts held
 * in AccountStore when its cache is valid, or fetches them with getWdAccountList. The fetch
 * rewrites the store and redraws the rows from the result. Tapping a check icon makes that account
 * the default and returns result 301 for bank or 302 for Alipay, or opens the setting page if no
 * account number is stored. Tapping a row always opens ToCashAccountSettingActivity for that type
 * and finishes this page.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.cn21.android.news.R;
import com.cn21.android.news.manage.AccountStore;
import com.cn21.android.news.model.ToCashAccountEntity;
import com.cn21.android.news.net.api.RestApiClient;
import com.cn21.android.news.util.BankIconHelper;
import com.cn21.android.news.util.IntentHelper;
import com.cn21.android.news.utils.LogUtil;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.util.RequestParams;
import com.cn21.android.news.util.UserInfo;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ToCashMethodActivity extends BaseActivity{

    static final String TAG = ToCashMethodActivity.class.getSimpleName();

    /**
     * The application context, used only for the connectivity check in fetchAccounts.
     */
    private Context context;
    private ToolBarView toolBar;
    private ImageView alipayCheckIcon;
    private ImageView bankCheckIcon;
    private ImageView alipayLogo;
    private ImageView bankLogo;
    private RelativeLayout alipayRow;
    private RelativeLayout bankRow;
    private TextView bankNameText;
    private TextView bankSubtitle;
    private TextView accountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_cash_method);

        context = getApplicationContext();
        bindViews();
        loadAccounts();
    }

    /**
     * Goes through the items in order. An item with isDefault == 1 stores its type as the default
     * before its row is drawn. Types 1 and 2 are saved and shown, and any other type is ignored.
     * With items [Alipay, isDefault 0] and [bank, isDefault 1], the Alipay row is drawn under the
     * previously stored default, then the bank row sets the default to 2 and gets the check. A
     * failed or empty reply clears the store but leaves the rows as they are.
     */
    private void handleAccountList(ToCashAccountEntity result) {
        if (result != null && result.succeed()) {
            if (result.items != null && result.items.size() > 0) {
                LogUtil.debug(TAG, "getWdAccountList success size : " + result.items.size());

                for (ToCashAccountEntity.CashAccount account : result.items) {
                    if (account.isDefault == 1) {
                        AccountStore.setDefaultAccountType(account.wdAccountType);
                    }
                    if (account.wdAccountType == 1) {
                        AccountStore.saveAlipayAccount(account);
                        showAlipayAccount();

                    }
                    if (account.wdAccountType == 2) {
                        AccountStore.saveBankAccount(account);
                        showBankAccount();
                    }
                }
            } else {
                //clear account store when there is no account
                AccountStore.clearAccounts();
            }
        } else {
            //clear account store when the request did not succeed
            AccountStore.clearAccounts();
        }
    }

    /**
     * Passes the type as a string extra that the setting page parses with parseInt. Finishing here
     * means this page is no longer on the back stack when the setting page closes.
     */
    private void openSettingPage(int type) {
        IntentHelper.start(this, ToCashAccountSettingActivity.class,
                new BasicNameValuePair[]{new BasicNameValuePair("to_cash_type", "" + type)});
        finish();
    }

    private void loadAccounts() {
        loadAccountState();
    }

    private void bindViews() {
        initToolBar();

        bankCheckIcon = (ImageView) findViewById(R.id.bank_account_chk);
        alipayCheckIcon = (ImageView) findViewById(R.id.alipay_account_chk);

        // The check icons select a stored account, while the rows below always open the editor.
        bankCheckIcon.setOnClickListener(clickListener);
        alipayCheckIcon.setOnClickListener(clickListener);

        bankLogo = (ImageView) findViewById(R.id.bank_logo);
        alipayLogo = (ImageView) findViewById(R.id.alipay_logo);

        bankNameText = (TextView) findViewById(R.id.bank_name_text);
        bankSubtitle = (TextView) findViewById(R.id.bank_account_subtitle);
        accountText = (TextView) findViewById(R.id.alipay_account_text);

        bankRow = (RelativeLayout) findViewById(R.id.to_cash_bank_row);
        alipayRow = (RelativeLayout) findViewById(R.id.to_cash_alipay_row);

        bankRow.setOnClickListener(clickListener);

        alipayRow.setOnClickListener(clickListener);
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.account_tool_bar);

        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.title_to_cash_activity));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick(){
                ToCashMethodActivity.this.goBack();
            }

            @Override
            public void onRightClick(){

            }

            @Override
            public void onCenterClick() {

            }
        });
    }

    /**
     * With no stored bank number, it opens the bank setting page instead. TextUtils.isEmpty is
     * true for both null and "". Otherwise it stores 2 as the default, sets result 301 and goes
     * back.
     */
    final void selectBank() {
        if (TextUtils.isEmpty(AccountStore.getBankAccount())){
            openBankSetting();
            return;
        }
        AccountStore.setDefaultAccountType(2);
        setResult(301);
        goBack();
    }

    /**
     * Mirrors selectBank for Alipay, storing 1 and returning result 302.
     */
    final void selectAlipay() {
        if (TextUtils.isEmpty(AccountStore.getAlipayAccount())){
            openAlipaySetting();
            return;
        }
        AccountStore.setDefaultAccountType(1);
        setResult(302);
        goBack();
    }

    final void openBankSetting() {
        openSettingPage(2);
    }

    final void openAlipaySetting() {
        openSettingPage(1);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiEventCollector.callOnClick(v);
            switch (v.getId()){
                case R.id.bank_account_chk:
                    selectBank();
                    break;

                case R.id.alipay_account_chk:
                    selectAlipay();
                    break;

                case R.id.to_cash_alipay_row:
                    openAlipaySetting();
                    break;

                case R.id.to_cash_bank_row:
                    openBankSetting();
                    break;
            }
        }
    };
    /**
     * Runs once from onCreate through loadAccounts. Fetched data reaches the screen only through
     * handleAccountList.
     */
    private void loadAccountState() {
        // show the stored accounts if they can be used, otherwise request them
        if (AccountStore.isAccountCacheValid()) {
            showAccounts();
        } else {
            fetchAccounts();
        }
    }

    /**
     * When offline, it shows the network error without writing a timestamp, so the stored cache
     * state stays as it was. Only the openid is sent.
     */
    private void fetchAccounts() {
        if (!NetworkUtil.isConnected(context)) {
            showNetworkError();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("openid", UserInfo.getOpenId());

        RestApiClient.create().getWdAccountList(RequestParams.build(this, params), new Callback<ToCashAccountEntity>() {
            @Override
            public void success(ToCashAccountEntity result, Response response) {
                // ignore the result once the page is finishing
                if (isFinishing()) {
                    return;
                }
                // The update time is written on success and on failure alike, just before the
                // store is rewritten or cleared.
                AccountStore.setLastUpdateTime(System.currentTimeMillis());
                handleAccountList(result);
            }

            @Override
            public void failure(RetrofitError error) {
                if (isFinishing()) {
                    return;
                }
                LogUtil.debug(TAG, "getWdAccountList fail");

                // A failed request clears the stored accounts, but rows already drawn on screen
                // are not reset.
                AccountStore.setLastUpdateTime(System.currentTimeMillis());
                //clear account store
                AccountStore.clearAccounts();
            }
        });
    }

    /**
     * Whether an account exists is decided by its stored id, not its number. Each row is shown
     * independently, so either row, both or neither may appear.
     */
    private void showAccounts() {
        if (!TextUtils.isEmpty(AccountStore.getAlipayAccountId())) {
            showAlipayAccount();
        }

        if (!TextUtils.isEmpty(AccountStore.getBankAccountId())) {
            showBankAccount();
        }
    }

    /**
     * The check icons change only when Alipay is the default. Otherwise they keep whatever an
     * earlier call or the layout set.
     */
    private void showAlipayAccount(){

        if (AccountStore.getDefaultAccountType() == 1) {
            alipayCheckIcon.setImageResource(R.drawable.icon_check);
            bankCheckIcon.setImageResource(R.drawable.icon_uncheck);
        }
        alipayLogo.setImageResource(R.drawable.to_cash_alipay_default);
        accountText.setVisibility(View.VISIBLE);
        accountText.setText(AccountStore.getAlipayAccount());

    }

    /**
     * The bank logo is chosen from the bank name by BankIconHelper, and the account number is
     * shown in the format that BankIconHelper.formatAccountNumber returns.
     */
    private void showBankAccount(){
        if (AccountStore.getDefaultAccountType() == 2) {
            alipayCheckIcon.setImageResource(R.drawable.icon_uncheck);
            bankCheckIcon.setImageResource(R.drawable.icon_check);
        }
        String bankName = AccountStore.getBankName();
        bankLogo.setImageResource(BankIconHelper.getBankIcon(bankName));
        bankNameText.setText(bankName);
        bankSubtitle.setVisibility(View.VISIBLE);

        bankSubtitle.setText(BankIconHelper.formatAccountNumber(AccountStore.getBankAccount(),this));

    }
}
