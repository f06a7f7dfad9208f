/*
 * Checks the profit screen against figures the server computes for one user who has published an
 * article, followed another user and asked to withdraw 100. The test expects a total and a pending
 * income of 1.50 and an available amount of 0.50. The week list must have seven entries, with 1.50
 * on the last and 0 on the first, and the right icon must open RecordActivity. text reads one
 * TextView by id, and texts collects the string of every TextView under a view.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyProfitActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The recursion walks nested ViewGroups depth first and appends to the one list passed in, so
     * a day entry's texts can be searched however deeply its layout is nested.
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
    public void showsTheServersFiguresAndTheWeekAndOpensTheRecords() {
        String me = ServerSeed.newUser("13900001001");
        String other = ServerSeed.newUser("13900001002");
        ServerSeed.publish(me, "旧收益页的文章");
        ServerSeed.follow(me, other);
        ServerSeed.call("api/payment/withdrawV4.do", "openid", me, "amount", "100", "wdAccountType", "1");
        UserInfoUtil.saveOpenId(me);

        final MyProfitActivity page = Robolectric.buildActivity(MyProfitActivity.class).setup().get();
        ServerSeed.waitUntil("the figures", () -> "1.50".equals(text(page, R.id.my_profit_total_value)));
        assertEquals("0.50", text(page, R.id.my_profit_available_value));
        assertEquals("1.50", text(page, R.id.my_profit_wait_income_value));

        final LinearLayout week = (LinearLayout) page.findViewById(R.id.income_list_layout);
        ServerSeed.waitUntil("the week", () -> week.getChildCount() == 7);
        assertEquals(View.GONE, page.findViewById(R.id.income_list_empty_view).getVisibility());
        // These checks place this run's income on child 6, the last of the seven entries, and none
        // on child 0.
        assertTrue(texts(week.getChildAt(6), new ArrayList<String>()).contains("1.50"));
        assertTrue(texts(week.getChildAt(0), new ArrayList<String>()).contains("0"));

        page.findViewById(R.id.right_iv).performClick();
        assertEquals(RecordActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
