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
import com.cn21.android.news.activity.AuthEntranceActivity;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyProfitActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    private static String text(MyProfitActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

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
        ServerSeed.publish(me, "收益页的文章");
        ServerSeed.follow(me, other);
        // One yuan of it is already asked for as cash.
        ServerSeed.call("api/payment/withdrawV4.do", "openid", me, "amount", "100", "wdAccountType", "1");
        UserInfoUtil.saveOpenId(me);

        final MyProfitActivity page = Robolectric.buildActivity(MyProfitActivity.class).setup().get();
        ServerSeed.waitUntil("the profit", () -> "1.50".equals(text(page, R.id.total_profit_tv)));
        assertEquals("0.50", text(page, R.id.can_to_apply_tv));
        assertEquals("1.50", text(page, R.id.yesterday_profit_tv));
        assertEquals(50, UserInfoUtil.getAvailableRevenue());

        final LinearLayout days = (LinearLayout) page.findViewById(R.id.profit_container);
        ServerSeed.waitUntil("the seven days", () -> days.getChildCount() == 7);
        // Oldest first: today is the last row, with its 1.50 of awards.
        List<String> today = texts(days.getChildAt(6), new ArrayList<String>());
        assertTrue(today.toString(), today.contains(new SimpleDateFormat("MM-dd", Locale.getDefault()).format(System.currentTimeMillis())));
        assertTrue(today.toString(), today.contains("1.50"));
        assertTrue(texts(days.getChildAt(0), new ArrayList<String>()).contains("0"));

        // Not verified yet: asking for cash goes to identity verification first.
        page.findViewById(R.id.apply_to_cash_btn).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(AuthEntranceActivity.class.getName(), next.getComponent().getClassName());
    }
}
