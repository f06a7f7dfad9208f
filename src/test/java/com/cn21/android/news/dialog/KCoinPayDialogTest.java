/*
 * Drives the coin purchase sheet for a circle through the React Native bridge, against a local
 * news server. The first test shows the pay button turning into a recharge prompt when the coins
 * held fall short, and a coupon bringing the price within reach. The second shows that the
 * server's balance, not the one stored on the device, decides whether the purchase goes through.
 * Users and circles are seeded over HTTP with ServerSeed, and every click that reaches the server
 * is followed by a wait for the sheet to close.
 */
package com.cn21.android.news.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.reactnative.CommonModule;
import com.cn21.android.news.ui.mine.RNMyKCoinActivity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KCoinPayDialogTest {

    @BeforeClass
    public static void startServer() {
        // Both tests reach the server through ServerSeed and the dialog, so it is started once for
        // the class before either runs.
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * Reads a TextView's text from a dialog by view id; the cast fails if the id names another
     * kind of view.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void tooFewCoinsLeadToRechargeAndADiscountLetsTheUserSubscribe() {
        String owner = ServerSeed.newUser("13900000991");
        // The owner creates the circle; its listId is what the bridge calls below sell.
        String listId = ServerSeed.call("api/v5/marklist/update.do", "openid", owner, "listName", "付费圈子")
                .get("listId").getAsString();
        String me = ServerSeed.newUser("13900000992");
        UserInfoUtil.saveOpenId(me);
        // This device-side balance is what the sheet uses to choose between buying and recharging.
        UserInfoUtil.saveKcoin(5);

        RNMyKCoinActivity page = Robolectric.buildActivity(RNMyKCoinActivity.class).setup().get();
        CommonModule bridge = new CommonModule(new ReactApplicationContext(page));
        // The circle costs 10 coins; the user holds 5.
        bridge.showPurchaseBottomDialog(listId, "1", "付费圈子", "", "10", "", "0", "1");
        // Idling the main looper runs the bridge's queued work, so the sheet exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("10阅读币", text(sheet, R.id.total_tv));
        assertEquals("5阅读币", text(sheet, R.id.extra_tv));
        // With 10 to pay and 5 held, the pay button becomes a recharge prompt.
        assertEquals("阅读币不足，立即充值", text(sheet, R.id.btn_pay));

        // Paying then opens the recharge sheet instead.
        sheet.findViewById(R.id.btn_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertEquals("充值阅读币", text(recharge, R.id.center_title));
        // Only the recharge sheet is closed; the purchase sheet object is read again below,
        // because the second bridge call refreshes that same sheet rather than making a new one.
        recharge.dismiss();

        // A coupon of 6 brings the price to 4: now the user can buy.
        bridge.showPurchaseBottomDialog(listId, "1", "付费圈子", "", "10", "c1", "6", "1");
        shadowOf(Looper.getMainLooper()).idle();
        // A price of 10 less the coupon's 6 gives 4, which the 5 coins held cover, so the button
        // offers to buy.
        assertEquals("-6阅读币", text(sheet, R.id.discount_tv));
        assertEquals("4阅读币", text(sheet, R.id.total_tv));
        assertEquals("立即购买", text(sheet, R.id.btn_pay));
        sheet.findViewById(R.id.btn_pay).performClick();
        // The purchase is answered asynchronously; the sheet closing is the sign that the server
        // replied.
        ServerSeed.waitUntil("the subscription", () -> !sheet.isShowing());
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }

    /** Buys the circle from its sheet; returns what the toast says. */
    private static String buy(CommonModule bridge, String listId) {
        bridge.showPurchaseBottomDialog(listId, "1", "收费圈子", "", "1", "", "0", "1");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_pay).performClick();
        ServerSeed.waitUntil("the answer", () -> !sheet.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aPaidCircleIsRefusedWithoutCoinsAndTakesItsPriceFromThem() {
        String owner = ServerSeed.newUser("13900000993");
        // payType and payPrice give this circle a server-side price of 1, unlike the plain circle
        // in the first test.
        String listId = ServerSeed.call("api/v5/marklist/update.do", "openid", owner, "listName", "收费圈子",
                "payType", "3", "payPrice", "1").get("listId").getAsString();
        String me = ServerSeed.newUser("13900000994");
        UserInfoUtil.saveOpenId(me);
        // One coin on the device lets the sheet offer to buy, so the refusal below can only come
        // from the server.
        UserInfoUtil.saveKcoin(1);
        RNMyKCoinActivity page = Robolectric.buildActivity(RNMyKCoinActivity.class).setup().get();
        CommonModule bridge = new CommonModule(new ReactApplicationContext(page));

        // The device shows a coin, but the server holds none for the user: refused.
        assertEquals("阅读币不足，请先充值", buy(bridge, listId));
        // Two shares earn 10 credits, exchanged for a coin: now the circle takes it.
        String token = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000994", "phone", "13900000994")
                .getAsJsonObject("user").get("kjToken").getAsString();
        // These score and exchange calls authenticate with the kjToken returned by logging in, not
        // with the openid the seeding calls take.
        ServerSeed.call("api/v1/action/doScore.do", "accessToken", token, "code", "share_common");
        ServerSeed.call("api/v1/action/doScore.do", "accessToken", token, "code", "share_common");
        ServerSeed.call("api/v1/action/exchange.do", "accessToken", token, "ruleIds", "1");
        assertEquals("订阅成功", buy(bridge, listId));
        // Logging in again reads the server's balance: the one exchanged coin paid for the circle,
        // leaving 0.
        assertEquals(0, ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000994", "phone", "13900000994")
                .getAsJsonObject("user").get("kcoin").getAsInt());
    }
}
