/*
 * Runs MyProfitActivity under Robolectric against the local news server, which each test seeds
 * with its own users. A test publishes and follows to earn awards, saves the user's openid, builds
 * the activity, then polls until the server's answer reaches the views. The first test reads the
 * totals and the seven day rows, and checks that a user with no identity info is sent to
 * AuthEntranceActivity. The second submits identity info first, so the cash button opens the
 * method dialog, whose rows are tapped at their centres.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.activity.AuthEntranceActivity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.ToCashMethodDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyProfitActivityTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the class, so the activities built later have a server to
        // answer their requests.
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * The cast assumes the id names a TextView; the text is returned as a plain String for
     * comparison.
     */
    private static String text(MyProfitActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Walks the tree depth first and adds each TextView's text in child order; other leaf views
     * add nothing. It returns the same list it was given, so a call can be passed straight to an
     * assertion.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void showsTheServersProfitAndSevenDaysAndSendsAnUnverifiedUserToVerify() {
        String me = ServerSeed.newUser("13900000951");
        String other = ServerSeed.newUser("13900000952");
        // Publishing and following earn today's awards, 1.00 + 0.50 = 1.50, the same amounts
        // ProfitDetailActivityTest reads row by row.
        ServerSeed.publish(me, "收益页的文章");
        ServerSeed.follow(me, other);
        // One yuan of it is already asked for as cash.
        ServerSeed.call("api/payment/withdrawV4.do", "openid", me, "amount", "100", "wdAccountType", "1");
        // Saved before the activity is built, so the activity's requests are made for this user.
        UserInfoUtil.saveOpenId(me);

        final MyProfitActivity page = Robolectric.buildActivity(MyProfitActivity.class).setup().get();
        // The answer arrives asynchronously, so the test polls until the total shows instead of
        // asserting right after setup.
        ServerSeed.waitUntil("the profit", () -> "1.50".equals(text(page, R.id.total_profit_tv)));
        // Applicable cash is the total less the pending withdrawal: 1.50 - 1.00 = 0.50.
        // UserInfoUtil keeps it as 50, in cents.
        assertEquals("0.50", text(page, R.id.can_to_apply_tv));
        assertEquals("1.50", text(page, R.id.yesterday_profit_tv));
        assertEquals(50, UserInfoUtil.getAvailableRevenue());

        final LinearLayout days = (LinearLayout) page.findViewById(R.id.profit_container);
        // Rows are added only after the answer arrives, so the test waits for all seven days.
        ServerSeed.waitUntil("the seven days", () -> days.getChildCount() == 7);
        // Oldest first: today is the last row, with its 1.50 of awards.
        List<String> today = texts(days.getChildAt(6), new ArrayList<String>());
        assertTrue(today.toString(), today.contains(new SimpleDateFormat("MM-dd", Locale.getDefault()).format(System.currentTimeMillis())));
        assertTrue(today.toString(), today.contains("1.50"));
        // The oldest row, six days back, had no awards, so it shows "0".
        assertTrue(texts(days.getChildAt(0), new ArrayList<String>()).contains("0"));

        // Not verified yet: asking for cash goes to identity verification first.
        page.findViewById(R.id.apply_to_cash_btn).performClick();
        // With no identity info submitted, the cash button starts AuthEntranceActivity instead of
        // opening the method dialog.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(AuthEntranceActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Asserts that the dialog's row shows its word and has a size a finger can find. */
    private static View row(android.app.Dialog dialog, int id, String word) {
        TextView row = (TextView) dialog.findViewById(id);
        assertEquals(word, row.getText().toString());
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        return row;
    }

    @Test
    public void aVerifiedUserPicksTheBankInTheCashOutDialogByTouch() {
        String me = ServerSeed.newUser("13900000953");
        String other = ServerSeed.newUser("13900000954");
        ServerSeed.publish(me, "提现方式的文章");
        ServerSeed.follow(me, other);
        // Submitting identity info makes the user verified, so the cash button below opens the
        // method dialog rather than AuthEntranceActivity.
        ServerSeed.call("api/userCenter/submitIdentityInfo.do", "openid", me, "realname", "张三", "identityNum", "110101199001011234");
        UserInfoUtil.saveOpenId(me);

        final MyProfitActivity page = Robolectric.buildActivity(MyProfitActivity.class).setup().get();
        ServerSeed.waitUntil("the profit", () -> "1.50".equals(text(page, R.id.total_profit_tv)));
        // Tapped at its centre rather than clicked, so the button has to be laid out where a touch
        // lands.
        Touch.tapCentre(page.findViewById(R.id.apply_to_cash_btn));
        android.app.Dialog methods = ShadowDialog.getLatestDialog();
        row(methods, R.id.zhifubao_rly, "支付宝");
        row(methods, R.id.cancel_btn, "取消");
        // Choosing the bank row starts ToCashByBankActivity, and the dialog closes, as the next
        // two checks show.
        Touch.tapCentre(row(methods, R.id.bank_rly, "银行卡"));
        assertEquals(ToCashByBankActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!methods.isShowing());

        // Without the server's switches (its answer not in yet) WeChat shows too, with its word.
        new ToCashMethodDialog(page, null);
        // Idling the main looper lets any work the constructor posted run before the latest dialog
        // is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        row(ShadowDialog.getLatestDialog(), R.id.weixin_rly, "微信");
    }
}
