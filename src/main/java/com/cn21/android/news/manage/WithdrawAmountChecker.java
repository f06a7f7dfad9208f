/*
 * Checks a typed withdrawal amount against the account limits, shows an alert for the first rule
 * it breaks, and returns true only when all rules pass.
 */
package com.cn21.android.news.manage;

import android.app.Activity;
import android.text.TextUtils;

import com.cn21.android.news.R;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.utils.UserInfoUtil;

/**
 * 提现金额校验
 */

public class WithdrawAmountChecker {

    public static boolean validateWithdrawAmount(Activity activity, String withdrawAmountValue) {

        boolean isCanAccess = false;
        // Amounts are compared in hundredths: "12.5" becomes 1250 before the minimum, maximum and
        // available revenue checks. Empty or unparseable text, and zero or below, fail here, so
        // the later parseDouble calls see only parseable values.
        if (TextUtils.isEmpty(withdrawAmountValue) || parseAmount(withdrawAmountValue) * 100 <= 0) {

            // 金额必须大于0元
            showAlert(activity, activity.getResources().getString(R.string.to_cash_money_false));
        } else if (Double.parseDouble(withdrawAmountValue) * 100 < UserInfoUtil.getMinimunAmount()) {

            // Limits are kept in hundredths and divided by 100 for display.
            showAlert(activity, "单次提现金额不可低于" + UserInfoUtil.getMinimunAmount() / 100 + "元，请重新输入金额");

        } else if (Double.parseDouble(withdrawAmountValue) * 100 > UserInfoUtil.getMaximunAmount()) {

            showAlert(activity, "单次提现金额不可高于" + UserInfoUtil.getMaximunAmount() / 100 + "元，请重新输入金额");

        } else if (Double.parseDouble(withdrawAmountValue) * 100 > UserInfoUtil.getAvailableRevenue()) {

            showAlert(activity, "提现金额超出本次可提现金额");

        } else {

            isCanAccess = true;
        }

        return isCanAccess;
    }
    private static double parseAmount(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            // Unparseable text counts as 0, so it fails the positive-amount check instead of
            // throwing.
            return 0;
        }
    }

    private static void showAlert(Activity activity, String message) {

        final UnsubscribeDialog dialog = new UnsubscribeDialog(activity,
                "提示", message, "确定", true, false);
        // Confirming does nothing itself; cancelling dismisses the dialog.
        dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
            @Override
            public void onConfirm() {}

            @Override
            public void onCancel() {

                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
