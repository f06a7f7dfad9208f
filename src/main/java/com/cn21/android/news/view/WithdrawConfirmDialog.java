/*
 * Only renames one call: setTipVisibility passes its value unchanged to ToCashConfirmDialog's
 * setNameVisibility.
 */
package com.cn21.android.news.view;

import android.content.Context;

/**
 * 提现确认对话框，同 ToCashConfirmDialog；提示行即收款人姓名一行，提现到支付宝时不显示
 */
public class WithdrawConfirmDialog extends ToCashConfirmDialog {

    public WithdrawConfirmDialog(Context context) {
        super(context);
    }

    public void setTipVisibility(int visibility) {
        setNameVisibility(visibility);
    }
}
