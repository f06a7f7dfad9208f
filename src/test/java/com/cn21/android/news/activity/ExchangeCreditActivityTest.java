/*
 * Tests the credit-exchange page end to end with the local server. A user earns credits through
 * submitted share actions. The page loads the balance and tiers, refuses a tier that would exceed
 * the balance, and on confirm trades the ticked tiers for coins. The coins are kept on the device
 * and the credits are deducted on the server. A second case shows that a balance below the first
 * tier leaves the tiers and the confirm button unclickable. Tokens are written to DefaultShared
 * only after the first-start wipe, which would otherwise erase them.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.manage.UserInfoManager;
import com.cn21.android.news.utils.DefaultShared;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeCreditActivityTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the class, so the server is up before the seeding calls.
        newsserver.NewsServer.ensureStarted();
    }

    @Test
    public void tradesTheTickedTiersForCoinsAndTheServerKeepsTheRest() {
        String me = ServerSeed.newUser("13900000921");
        JsonObject login = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000921", "phone", "13900000921");
        // The old account's id, under which the page keeps the coins on the device.
        long userId = 921;
        // Nine scored actions: 45 credits.
        for (int i = 0; i < 9; i++) {
            // The objId differs on each call, so each share is a separate submission.
            ServerSeed.call("api/score/submitScore.do", "openid", me, "action", "share", "objId", "a" + i);
        }
        // A first start wipes the stored account in the background: wait for it before storing one.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        // The page reads its access token from this key.
        DefaultShared.putString("UP_ACCESSTOKEN", login.getAsJsonObject("user").get("kjToken").getAsString());
        DefaultShared.putString("UP_USER_ID", String.valueOf(userId));

        final ExchangeCreditActivity page = Robolectric.buildActivity(ExchangeCreditActivity.class).setup().get();
        final TextView credits = (TextView) page.findViewById(R.id.tv_creditNum);
        // The balance arrives asynchronously with the rules, so waitUntil polls for the 45.
        ServerSeed.waitUntil("the rules", () -> "45".equals(credits.getText().toString()));

        // Nothing ticked yet: the page asks for a pick and sends nothing.
        page.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择要兑换的流量币", ShadowToast.getTextOfLatestToast());

        // Tiers 1 and 2 (10 + 30) fit; tier 3 on top of them does not and stays unticked.
        page.findViewById(R.id.exchangeGift1).performClick();
        page.findViewById(R.id.exchangeGift2).performClick();
        page.findViewById(R.id.exchangeGift3).performClick();
        // Trace: tiers 1 and 2 take 10 + 30 = 40 of the 45 credits. Tier 3 on top would exceed 45,
        // so the page refuses it with this toast and leaves it unticked.
        assertEquals("积分不够", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.btn_confirm).performClick();

        final TextView tip = (TextView) page.findViewById(R.id.tv_exchangeTip);
        ServerSeed.waitUntil("the exchange", () -> tip.getText().toString().startsWith("成功兑换"));
        // The two ticked tiers together give 6 coins for 40 credits, leaving 45 − 40 = 5.
        assertEquals("成功兑换6流量币\n本次兑换共消耗40积分", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("5", credits.getText().toString());
        // Coins are read back under the id written to UP_USER_ID, the same one the page stored
        // them under.
        assertEquals(6, UserInfoManager.getUserInfo(userId).coin);
        // The server counted the same: 5 credits left.
        assertEquals(5, ServerSeed.call("api/score/creditInfo.do", "openid", me).get("totalCredit").getAsInt());
    }

    @Test
    public void belowTheCheapestTierNothingCanBeTicked() {
        String me = ServerSeed.newUser("13900000922");
        // One share gives 5 credits, below tier 1's 10.
        ServerSeed.call("api/score/submitScore.do", "openid", me, "action", "share", "objId", "b1");
        JsonObject login = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000922", "phone", "13900000922");
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        // No UP_USER_ID is stored here, because this case checks only clickability and never
        // stores coins.
        DefaultShared.putString("UP_ACCESSTOKEN", login.getAsJsonObject("user").get("kjToken").getAsString());

        final ExchangeCreditActivity page = Robolectric.buildActivity(ExchangeCreditActivity.class).setup().get();
        final TextView credits = (TextView) page.findViewById(R.id.tv_creditNum);
        ServerSeed.waitUntil("the rules", () -> "5".equals(credits.getText().toString()));
        assertFalse(page.findViewById(R.id.exchangeGift1).isClickable());
        assertFalse(page.findViewById(R.id.exchangeGift3).isClickable());
        assertFalse(page.findViewById(R.id.btn_confirm).isClickable());
    }
}
