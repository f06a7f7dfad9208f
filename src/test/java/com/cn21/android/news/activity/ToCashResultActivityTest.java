/*
 * Tests the withdrawal result page, opened with isSuccess and errorMsg extras. A refusal message
 * is split into a title and a subtitle, and its button closes the page. After a success, pressing
 * back must make an already open profit page fetch its figures from the server again. It reuses
 * MyProfitActivityTest.text to read labels.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToCashResultActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    private static ToCashResultActivity open(boolean success, String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToCashResultActivity.class);
        intent.putExtra("isSuccess", success);
        intent.putExtra("errorMsg", message);
        return Robolectric.buildActivity(ToCashResultActivity.class, intent).setup().get();
    }

    @Test
    public void aRefusalShowsTheServersTitleAndSubtitle() {
        // The message is split at "<p>": the text before it becomes the title and the text after
        // it the subtitle.
        ToCashResultActivity page = open(false, "可提现余额不足<p>请改一个金额");
        assertEquals(page.getString(R.string.oops), MyProfitActivityTest.text(page, R.id.result_text));
        assertEquals("可提现余额不足", MyProfitActivityTest.text(page, R.id.title));
        assertEquals("请改一个金额", MyProfitActivityTest.text(page, R.id.subtitle));
        page.findViewById(R.id.button).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void leavingASuccessMakesTheProfitPageReadTheServerAgain() {
        String me = ServerSeed.newUser("13900001003");
        String other = ServerSeed.newUser("13900001004");
        ServerSeed.publish(me, "结果页的文章");
        ServerSeed.follow(me, other);
        UserInfoUtil.saveOpenId(me);
        final MyProfitActivity profit = Robolectric.buildActivity(MyProfitActivity.class).setup().get();
        // A published article and one follower leave the new user 1.50 available, which the profit
        // page shows once loaded.
        ServerSeed.waitUntil("the figures", () -> "1.50".equals(MyProfitActivityTest.text(profit, R.id.my_profit_available_value)));

        // The request went through; the result page is left with back.
        ServerSeed.call("api/payment/withdrawV4.do", "openid", me, "amount", "120", "wdAccountType", "1");
        ToCashResultActivity page = open(true, "");
        assertEquals(page.getString(R.string.success), MyProfitActivityTest.text(page, R.id.result_text));
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // 150 - 120 = 30 cents, so the profit page shows 0.30 only if leaving the result page made
        // it read the server again.
        ServerSeed.waitUntil("the new figures", () -> "0.30".equals(MyProfitActivityTest.text(profit, R.id.my_profit_available_value)));
    }
}
