/*
 * Checks the WeChat cash-out page under Robolectric, using the local news server that startServer
 * brings up once per class. One test shows that with a blank stored WeChat name, the page shows
 * the authorization label and keeps submit unclickable. The other seeds a user with server-side
 * earnings and stores the account limits and a WeChat name and id in preferences. It then drives
 * the amount field, the submit button and both dialogs until the page finishes and opens the
 * result page. Amounts are typed in yuan, while the stored limits and revenue are in fen.
 */
package com.cn21.android.news.ui.mine;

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
public class ToCashByWXActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * The amount EditText sits inside the amount_item row, so the lookup goes through that row
     * first.
     */
    private static EditText amount(ToCashByWXActivity page) {
        return (EditText) page.findViewById(R.id.amount_item).findViewById(R.id.to_cash_amount_et);
    }

    @Test
    public void withoutAnAuthorizedAccountNothingCanBeSent() {
        PrefsHelper.putString2("weixin_name", "");
        ToCashByWXActivity page = Robolectric.buildActivity(ToCashByWXActivity.class).setup().get();
        assertEquals("获取微信帐号授权", ((TextView) page.findViewById(R.id.auth_label)).getText().toString());
        // An amount is entered so that the unclickable submit cannot be put down to an empty
        // field.
        amount(page).setText("1");
        assertFalse(page.findViewById(R.id.submit).isClickable());
    }

    @Test
    public void anAuthorizedAccountSendsTheRequestToTheServer() {
        String me = ServerSeed.newUser("13900000993");
        String other = ServerSeed.newUser("13900000994");
        ServerSeed.publish(me, "微信提现的文章");
        ServerSeed.follow(me, other);
        UserInfoUtil.saveOpenId(me);
        // Revenue is 150 fen and the limits are 100 to 150 fen, so 0.5 yuan (50 fen) is refused
        // and 1.2 yuan (120 fen) falls inside.
        UserInfoUtil.saveAvailableRevenue(150);
        UserInfoUtil.saveMinimunAmount(100);
        UserInfoUtil.saveMaximunAmount(150);
        // Saved by an earlier WeChat authorization.
        PrefsHelper.putString2("weixin_name", "小明");
        PrefsHelper.putString2("weixin_id", "wx-openid-1");

        final ToCashByWXActivity page = Robolectric.buildActivity(ToCashByWXActivity.class).setup().get();
        assertEquals("小明", ((TextView) page.findViewById(R.id.zhifubao_name_tv)).getText().toString());

        // Half a yuan is under the minimum: an alert, nothing sent.
        amount(page).setText("0.5");
        page.findViewById(R.id.submit).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.dismiss();

        amount(page).setText("1.2");
        page.findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog names the account with the weixin_name stored above.
        assertEquals("微信（小明）", ((TextView) confirm.findViewById(R.id.user_account_tv)).getText().toString());
        confirm.findViewById(R.id.submit_btn).performClick();

        // Sending is asynchronous, so the test polls until the page is finishing, which marks the
        // reply as handled.
        ServerSeed.waitUntil("the result page", () -> page.isFinishing());
        Intent result = shadowOf(page).getNextStartedActivity();
        assertEquals(ToCashResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isSuccess", false));
        // 150 fen minus the 120 fen sent leaves 30 fen, saved locally after the success.
        assertEquals(30, UserInfoUtil.getAvailableRevenue());
        // The server's withdrawal list for this openid holds the request as its first item, with
        // the amount in fen.
        JsonObject record = ServerSeed.call("api/payment/listwdorderV1.do", "openid", me)
                .getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("提现到微信 小明", record.get("title").getAsString());
        assertEquals(120, record.get("wdAmount").getAsInt());
    }
}
