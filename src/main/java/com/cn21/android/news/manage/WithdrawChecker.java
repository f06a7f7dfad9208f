/*
 * Forwards an amount check to WithdrawAmountChecker.validateWithdrawAmount and returns its result
 * unchanged.
 */
package com.cn21.android.news.manage;

import android.app.Activity;

/**
 * 提现金额检查，见 {@link WithdrawAmountChecker}
 */
public class WithdrawChecker {

    public static boolean checkAmount(Activity activity, String amount) {
        return WithdrawAmountChecker.validateWithdrawAmount(activity, amount);
    }
}
