/*
 * Drives a withdrawal to a bank card against the seeded server. The balance, real name and limits
 * are saved locally first. Card numbers are then entered: a malformed one is rejected at once, one
 * from an unsupported bank is refused by the server lookup and keeps submit disabled, and a
 * supported one shows the bank's name. An amount above the limit only brings an alert. A valid
 * amount goes through a confirm dialog to a result page, after which the local balance, the saved
 * account and the server's withdrawal record must agree.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ToCashByBankActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * Each form row reuses one layout, so the amount EditText is found inside the row with the
     * given id.
     */
    private static EditText input(ToCashByBankActivity page, int item) {
        return (EditText) page.findViewById(item).findViewById(R.id.to_cash_amount_et);
    }

    /** Types a card number and leaves the field, which looks the card up. */
    private static void enterCard(ToCashByBankActivity page, String card) {
        EditText account = input(page, R.id.account_item);
        // The card field gets focus first, so the focus change to the amount field afterwards
        // counts as leaving it.
        account.requestFocus();
        account.setText(card);
        input(page, R.id.amount_item).requestFocus();
    }

    @Test
    public void aCardIsLookedUpAndTheRequestReachesTheServer() {
        String me = ServerSeed.newUser("13900000961");
        String other = ServerSeed.newUser("13900000962");
        ServerSeed.publish(me, "提现的文章");
        ServerSeed.follow(me, other);
        UserInfoUtil.saveOpenId(me);
        // What the profit page stored from the server: 1.50 yuan, at least 1 yuan a time.
        UserInfoUtil.saveIdCardRealName("张三");
        UserInfoUtil.saveAvailableRevenue(150);
        UserInfoUtil.saveMinimunAmount(100);
        // Amounts are in fen, so the 150 maximum also caps one withdrawal at 1.50 yuan, which the
        // 2-yuan attempt below exceeds.
        UserInfoUtil.saveMaximunAmount(150);

        final ToCashByBankActivity page = Robolectric.buildActivity(ToCashByBankActivity.class).setup().get();
        final TextView tip = (TextView) page.findViewById(R.id.to_cash_account_tip_tv);

        // Not a card number: told so at once.
        enterCard(page, "12345");
        assertEquals(page.getString(R.string.account_type_error), tip.getText().toString());

        // A card of a bank that the server does not pay to: the tip says why.
        enterCard(page, "6212345678901234");
        // The lookup answer arrives asynchronously; the support-bank view becoming visible marks
        // that the refusal has come.
        ServerSeed.waitUntil("the refusal", () -> page.findViewById(R.id.support_bank_tv).getVisibility() == View.VISIBLE);
        assertEquals("暂不支持该银行的银行卡提现", tip.getText().toString());
        input(page, R.id.amount_item).setText("1");
        // Even with a valid amount, submit stays unclickable while the card is refused.
        assertFalse(page.findViewById(R.id.submit_btn).isClickable());

        enterCard(page, "6225881234567890");
        ServerSeed.waitUntil("the bank lookup", () -> "招商银行".equals(tip.getText().toString()));
        // The merchants' bank needs no branch.
        assertEquals(View.GONE, page.findViewById(R.id.branch_bank_rly).getVisibility());

        // More than one withdrawal may take: an alert, nothing sent.
        input(page, R.id.amount_item).setText("2");
        // 2 yuan is 200 fen, above both the 150 available and the 150 maximum.
        page.findViewById(R.id.submit_btn).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.dismiss();

        input(page, R.id.amount_item).setText("1");
        page.findViewById(R.id.submit_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog shows the amount in yuan, as typed.
        assertEquals("¥1", ((TextView) confirm.findViewById(R.id.amount_tv)).getText().toString());
        confirm.findViewById(R.id.submit_btn).performClick();

        ServerSeed.waitUntil("the result page", () -> page.isFinishing());
        Intent result = shadowOf(page).getNextStartedActivity();
        assertEquals(ToCashResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isSuccess", false));
        // 150 fen available minus the 100 fen withdrawn leaves 50.
        assertEquals(50, UserInfoUtil.getAvailableRevenue());
        assertEquals("6225881234567890", UserInfoUtil.getToCashAccount());

        JsonObject records = ServerSeed.call("api/payment/listwdorderV1.do", "openid", me);
        // Exactly one record: the refused card and the over-limit attempt sent nothing to the
        // server.
        assertEquals(1, records.getAsJsonArray("items").size());
        JsonObject record = records.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("提现到银行卡 张三", record.get("title").getAsString());
        // The 1 yuan typed is recorded as 100, the same fen unit as the saved balance.
        assertEquals(100, record.get("wdAmount").getAsInt());
    }
}
