/*
 * Checks ProfitDetailActivity against the local news server. The test seeds a user who publishes
 * and follows another, opens the page for one day, and reads every TextView of the laid-out income
 * list in view order. A day with income shows its date first, then a label-then-amount pair per
 * entry; a day two days back shows the empty state. Page state 1 is treated as still loading and
 * is waited out before asserting.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfitDetailActivityTest {

    /**
     * Runs once for the class, before any test needs the server.
     */
    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * The day travels in the "date" extra as the decimal string of its epoch milliseconds.
     */
    private static ProfitDetailActivity open(long day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfitDetailActivity.class);
        intent.putExtra("date", String.valueOf(day));
        return Robolectric.buildActivity(ProfitDetailActivity.class, intent).setup().get();
    }

    /**
     * Measures and lays out the list at 1080 by 4000 pixels by hand, because a RecyclerView adds
     * child views only during layout; only rows that fit in that height are read.
     */
    private static List<String> texts(ProfitDetailActivity page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    /**
     * Walks the tree depth first with children in index order, so a row's texts keep their
     * on-screen order and the date header comes out first.
     */
    private static void collect(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void listsTheDaysIncomeUnderItsDate() {
        String me = ServerSeed.newUser("13900001008");
        String other = ServerSeed.newUser("13900001009");
        ServerSeed.publish(me, "明细的文章");
        ServerSeed.follow(me, other);
        UserInfoUtil.saveOpenId(me);

        long now = System.currentTimeMillis();
        final ProfitDetailActivity page = open(now);
        // The rows arrive asynchronously, so the test polls until the follow entry shows, then
        // reads the list once for its assertions.
        ServerSeed.waitUntil("the rows", () -> texts(page).contains("关注一位作者"));
        List<String> texts = texts(page);
        assertEquals(texts.toString(), new SimpleDateFormat("yyyy-MM-dd").format(now), texts.get(0));
        assertTrue(texts.toString(), texts.contains("发布一篇文章"));
        // Each amount is the text right after its label; for example, the follow entry's label is
        // followed by "¥0.50".
        assertEquals("¥0.50", texts.get(texts.indexOf("关注一位作者") + 1));
        assertEquals(0, ((CommonStateView) page.findViewById(R.id.common_status_view)).getPageState());
    }

    @Test
    public void aDayWithoutIncomeIsEmpty() {
        String me = ServerSeed.newUser("13900001010");
        ServerSeed.publish(me, "今天的文章");
        UserInfoUtil.saveOpenId(me);
        // 2 * 24 * 3600 * 1000 is 172,800,000 ms, two days before now. The article was published
        // today, so that day has no income.
        ProfitDetailActivity page = open(System.currentTimeMillis() - 2 * 24L * 3600 * 1000);
        final CommonStateView state = (CommonStateView) page.findViewById(R.id.common_status_view);
        ServerSeed.waitUntil("the answer", () -> state.getPageState() != 1);
        assertEquals(2, state.getPageState());
    }
}
