/*
 * Checks WithdrawAmountChecker against limits stored through UserInfoUtil. Each kind of bad amount
 * returns false and opens an alert whose text names the limit broken, while amounts exactly at the
 * limits pass without an alert.
 */
package com.cn21.android.news.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WithdrawAmountCheckerTest {

    private Activity activity;

    @Before
    public void limits() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // At least 1 yuan, at most 5 a time; 3 yuan can be taken out now.
        UserInfoUtil.saveMinimunAmount(100);
        UserInfoUtil.saveMaximunAmount(500);
        UserInfoUtil.saveAvailableRevenue(300);
    }

    /**
     * Asserts that the amount is refused, reads the text of the alert it opened and dismisses the
     * alert before the next check.
     */
    private String refusal(String amount) {
        assertFalse(amount, WithdrawAmountChecker.validateWithdrawAmount(activity, amount));
        Dialog alert = ShadowDialog.getLatestDialog();
        String text = ((TextView) alert.findViewById(R.id.expiration_textView_unsubscribe)).getText().toString();
        alert.dismiss();
        return text;
    }

    @Test
    public void eachLimitHasItsOwnMessage() {
        // Zero gets the general invalid-amount text; 0.99 is under the minimum, 6 over the
        // maximum, and 3.01 inside both yet above the 3 available.
        assertEquals(activity.getString(R.string.to_cash_money_false), refusal("0"));
        assertEquals("单次提现金额不可低于1元，请重新输入金额", refusal("0.99"));
        assertEquals("单次提现金额不可高于5元，请重新输入金额", refusal("6"));
        assertEquals("提现金额超出本次可提现金额", refusal("3.01"));
    }

    @Test
    public void aLoneDecimalPointIsRefusedWithAnAlert() {
        // A lone point is not a parsable number, yet it gets the same alert as zero rather than an
        // exception.
        assertEquals(activity.getString(R.string.to_cash_money_false), refusal("."));
    }

    @Test
    public void theBoundsThemselvesPassWithoutAnAlert() {
        // 1 equals the minimum and 3 equals the available amount, so both bounds are inclusive.
        assertTrue(WithdrawAmountChecker.validateWithdrawAmount(activity, "1"));
        assertTrue(WithdrawAmountChecker.validateWithdrawAmount(activity, "3"));
        // No alert was shown at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
