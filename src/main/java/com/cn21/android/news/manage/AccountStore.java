/*
 * Keeps the user's withdrawal accounts (Alipay and bank card) and the default withdrawal type in a
 * private SharedPreferences file. Every setter commits synchronously, and string getters return ""
 * rather than null when a key is missing. A separate last-update timestamp lets
 * isAccountCacheValid decide whether the stored accounts are fresh enough to use without asking
 * the server. clearAccounts leaves that timestamp in place.
 */
package com.cn21.android.news.manage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.model.ToCashAccountEntity;

/**
 * 本地保存的提现账号（支付宝 / 银行卡）与默认提现方式。
 */
public class AccountStore {

    /**
     * File name shared by every key below.
     */
    private static final String PREFS_NAME = "withdraw_account";

    private static final String KEY_DEFAULT_TYPE = "default_account_type";
    private static final String KEY_ALIPAY_ACCOUNT = "alipay_account";
    private static final String KEY_ALIPAY_ACCOUNT_ID = "alipay_account_id";
    private static final String KEY_BANK_NAME = "bank_name";
    private static final String KEY_BANK_ACCOUNT = "bank_account";
    private static final String KEY_BANK_ACCOUNT_ID = "bank_account_id";
    private static final String KEY_LAST_UPDATE = "last_update_time";

    /** 账号缓存的有效时长：10 分钟 */
    private static final long CACHE_VALID_TIME = 10 * 60 * 1000L;

    /**
     * Looked up from the application context on every call, so it works without an Activity.
     */
    private static SharedPreferences prefs() {
        return AppApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        // Missing values read as "", so callers test for emptiness, not null.
        return prefs().getString(key, "");
    }

    private static void put(String key, String value) {
        // commit() writes synchronously, so the value is on disk when the setter returns.
        prefs().edit().putString(key, value).commit();
    }

    /**
     * @return 1 支付宝，2 银行卡，0 未设置
     */
    public static int getDefaultAccountType() {
        // Returns 0 until setDefaultAccountType is called, and again after clearAccounts removes
        // the key.
        return prefs().getInt(KEY_DEFAULT_TYPE, 0);
    }

    public static void setDefaultAccountType(int type) {
        prefs().edit().putInt(KEY_DEFAULT_TYPE, type).commit();
    }

    public static String getAlipayAccount() {
        return get(KEY_ALIPAY_ACCOUNT);
    }

    public static void setAlipayAccount(String account) {
        put(KEY_ALIPAY_ACCOUNT, account);
    }

    public static String getAlipayAccountId() {
        return get(KEY_ALIPAY_ACCOUNT_ID);
    }

    public static void setAlipayAccountId(String accountId) {
        put(KEY_ALIPAY_ACCOUNT_ID, accountId);
    }

    public static String getBankName() {
        return get(KEY_BANK_NAME);
    }

    public static void setBankName(String bankName) {
        put(KEY_BANK_NAME, bankName);
    }

    /**
     * Same effect as setBankName.
     */
    public static void saveBankName(String bankName) {
        setBankName(bankName);
    }

    public static String getBankAccount() {
        return get(KEY_BANK_ACCOUNT);
    }

    public static void setBankAccount(String account) {
        put(KEY_BANK_ACCOUNT, account);
    }

    public static String getBankAccountId() {
        return get(KEY_BANK_ACCOUNT_ID);
    }

    public static void setBankAccountId(String accountId) {
        put(KEY_BANK_ACCOUNT_ID, accountId);
    }

    public static void saveAlipayAccount(ToCashAccountEntity.CashAccount account) {
        // Both fields go in one commit, so the account and its id are written together.
        prefs().edit()
                .putString(KEY_ALIPAY_ACCOUNT, account.wdAccount)
                .putString(KEY_ALIPAY_ACCOUNT_ID, account.wdAccountId)
                .commit();
    }

    public static void saveBankAccount(ToCashAccountEntity.CashAccount account) {
        prefs().edit()
                .putString(KEY_BANK_ACCOUNT, account.wdAccount)
                .putString(KEY_BANK_ACCOUNT_ID, account.wdAccountId)
                .putString(KEY_BANK_NAME, account.bank)
                .commit();
    }

    /**
     * 清除所有已保存的账号（保留更新时间）
     */
    public static void clearAccounts() {
        // KEY_LAST_UPDATE is not removed, so isAccountCacheValid can still return true after this
        // call until the ten minutes run out.
        prefs().edit()
                .remove(KEY_DEFAULT_TYPE)
                .remove(KEY_ALIPAY_ACCOUNT)
                .remove(KEY_ALIPAY_ACCOUNT_ID)
                .remove(KEY_BANK_NAME)
                .remove(KEY_BANK_ACCOUNT)
                .remove(KEY_BANK_ACCOUNT_ID)
                .commit();
    }

    public static void setLastUpdateTime(long time) {
        prefs().edit().putLong(KEY_LAST_UPDATE, time).commit();
    }

    /**
     * 上次从服务器更新账号的时间在有效期内时，可直接使用本地账号
     */
    public static boolean isAccountCacheValid() {
        long last = prefs().getLong(KEY_LAST_UPDATE, 0);
        // With last set five minutes ago, 300000 < 600000 gives true; with no saved timestamp,
        // last reads as 0 and the result is false.
        return last > 0 && System.currentTimeMillis() - last < CACHE_VALID_TIME;
    }
}
