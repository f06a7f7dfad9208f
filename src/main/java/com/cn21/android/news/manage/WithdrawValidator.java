/*
 * Uses the same delegation as WithdrawChecker: the activity and amount go unchanged to
 * WithdrawAmountChecker.validateWithdrawAmount.
 */
package com.cn21.android.news.manage;

import android.app.Activity;

/**
 * 提现金额检查，见 {@link WithdrawAmountChecker}
 */
public class WithdrawValidator {

    public static boolean validateWithdrawAmount(Activity activity, String amount) {
        return WithdrawAmountChecker.validateWithdrawAmount(activity, amount);
    }
}
