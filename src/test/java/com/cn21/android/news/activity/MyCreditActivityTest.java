/*
 * Checks that the credit screen shows the total the server computes for the stored openid and
 * saves that total through AccountUtils. One test scores share and comment once each and then
 * repeats the comment, expecting 5 + 5 = 10. The other test stores a stale 35 and expects both the
 * saved value and the label to drop to the server's 0.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCreditActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    @Test
    public void showsTheCreditsTheServerCounted() {
        String me = ServerSeed.newUser("13900000301");
        // Two different scored actions: 5 credits each; the repeat of one earns nothing.
        ServerSeed.call("api/score/submitScore.do", "openid", me, "action", "share", "objId", "a1");
        ServerSeed.call("api/score/submitScore.do", "openid", me, "action", "comment", "objId", "a1");
        // This call repeats the previous action and objId exactly, so the expected total stays at
        // 10 rather than 15.
        ServerSeed.call("api/score/submitScore.do", "openid", me, "action", "comment", "objId", "a1");
        UserInfoUtil.saveOpenId(me);

        MyCreditActivity activity = Robolectric.buildActivity(MyCreditActivity.class).setup().get();
        final TextView total = (TextView) activity.findViewById(R.id.my_credit_total_text);
        ServerSeed.waitUntil("the credits", () -> "10".equals(total.getText().toString()));
        assertEquals(10, AccountUtils.getTotalCredit());
    }

    @Test
    public void theServersTotalReplacesAStaleStoredOne() {
        String me = ServerSeed.newUser("13900000302");
        UserInfoUtil.saveOpenId(me);
        // Left over from an earlier account on this device.
        AccountUtils.setTotalCredit(35);

        MyCreditActivity activity = Robolectric.buildActivity(MyCreditActivity.class).setup().get();
        final TextView total = (TextView) activity.findViewById(R.id.my_credit_total_text);
        // Putting the stored value and the label in one condition requires both to show 0 at the
        // same check, not merely one of them.
        ServerSeed.waitUntil("the answer", () -> AccountUtils.getTotalCredit() == 0
                && "0".equals(total.getText().toString()));
    }
}
