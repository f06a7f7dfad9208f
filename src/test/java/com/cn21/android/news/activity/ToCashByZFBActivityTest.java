/*
 * Tests the Alipay withdrawal page. Without stored Alipay sign-in values, the status asks for
 * authorization and submit stays unclickable. With a seeded earner, a stored balance, limits and
 * sign-in values, an amount over the balance raises an alert and sends nothing. A valid amount
 * passes a confirm dialog to the server, and the page finishes and starts the result page with
 * success. The test then checks the local balance and the server's withdrawal record.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.manage.AlipayAuthManager;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ToCashByZFBActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    private static EditText amount(ToCashByZFBActivity page) {
        // The amount field sits inside an included item layout, so the lookup goes through its
        // container first.
        return (EditText) page.findViewById(R.id.item_zhifubao_amount_input).findViewById(R.id.to_cash_amount_et);
    }

    @Test
    public void withoutASignedInAccountNothingCanBeSent() {
        ToCashByZFBActivity page = Robolectric.buildActivity(ToCashByZFBActivity.class).setup().get();
        assertEquals("获取支付宝帐号授权", ((TextView) page.findViewById(R.id.tv_zhifubao_status_text)).getText().toString());
        amount(page).setText("1");
        // Entering an amount without a sign-in still leaves submit unclickable.
        assertFalse(page.findViewById(R.id.withdraw_zhifubao_submit_button).isClickable());
    }

    @Test
    public void aSignedInAccountSendsTheRequestToTheServer() {
        String me = ServerSeed.newUser("13900000997");
        String other = ServerSeed.newUser("13900000998");
        ServerSeed.publish(me, "支付宝提现的文章");
        ServerSeed.follow(me, other);
        UserInfoUtil.saveOpenId(me);
        // Amounts are in cents, so 150 is 1.50 available, with a 1.00 minimum and a 1.50 maximum.
        UserInfoUtil.saveAvailableRevenue(150);
        UserInfoUtil.saveMinimunAmount(100);
        UserInfoUtil.saveMaximunAmount(150);
        // What a granted Alipay sign-in leaves behind.
        AlipayAuthManager.saveZhifubaoName("小红");
        AlipayAuthManager.saveZhifubaoId("2088000000000002");
        // The expiry is in milliseconds, one hour ahead, so the stored sign-in counts as current.
        PrefsHelper.putLong2("expires_in", System.currentTimeMillis() + 3600 * 1000L);

        final ToCashByZFBActivity page = Robolectric.buildActivity(ToCashByZFBActivity.class).setup().get();
        assertEquals("小红", ((TextView) page.findViewById(R.id.tv_zhifubao_account_text)).getText().toString());

        // More than the balance: an alert, nothing sent.
        amount(page).setText("1.6");
        page.findViewById(R.id.withdraw_zhifubao_submit_button).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.dismiss();

        // 1 is 100 cents, exactly the minimum, so it passes to the confirm step.
        amount(page).setText("1");
        page.findViewById(R.id.withdraw_zhifubao_submit_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("支付宝（小红）", ((TextView) confirm.findViewById(R.id.user_account_tv)).getText().toString());
        confirm.findViewById(R.id.submit_btn).performClick();

        ServerSeed.waitUntil("the result page", () -> page.isFinishing());
        Intent result = shadowOf(page).getNextStartedActivity();
        // Started intents with no component are skipped until the explicit one appears. If none
        // does, result is null and the assertion throws.
        while (result != null && result.getComponent() == null) {
            result = shadowOf(page).getNextStartedActivity();
        }
        assertEquals(ToCashResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isSuccess", false));
        // 150 - 100 = 50 cents remain locally.
        assertEquals(50, UserInfoUtil.getAvailableRevenue());
        // Index 0 is taken as this withdrawal, the only one this new user has made.
        JsonObject record = ServerSeed.call("api/payment/listwdorderV1.do", "openid", me)
                .getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("提现到支付宝 小红", record.get("title").getAsString());
        assertEquals(100, record.get("wdAmount").getAsInt());
    }
}
