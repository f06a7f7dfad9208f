/*
 * Tests the income and withdrawal records screen. The test seeds earnings and withdrawal requests
 * for one user, signs in, and opens RecordActivity. texts() lays out the list on a pager page and
 * collect() gathers its visible text, so assertions work on what a reader would see. The cash tab
 * is opened by clicking record_deleted_tab and idling the main looper. The test also checks that
 * the tab still turns the pager after the pager has been moved back to the income page.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.adapter.DayIncomeAdapter;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /** Texts of the rows of the list on the pager's page, in order. */
    private static List<String> texts(RecordActivity page, int tab) {
        // The pager only holds the pages it keeps; a page counts as tab 0 when its list uses
        // DayIncomeAdapter, and any other list counts as tab 1.
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        List<String> texts = new ArrayList<>();
        for (int p = 0; p < pager.getChildCount(); p++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(p).findViewById(R.id.recyclerView);
            if (list != null && (list.getAdapter() instanceof DayIncomeAdapter) == (tab == 0)) {
                // An EXACTLY 1080x4000 size lays out every row of a short page, not just those
                // that would fit one screen.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 4000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    collect(list.getChildAt(i), texts);
                }
            }
        }
        return texts;
    }

    /**
     * Depth-first walk that keeps the text of visible TextViews, including subclasses such as
     * buttons, and never descends into them. Hidden views are skipped, but hidden groups are still
     * walked.
     */
    private static void collect(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void incomeByDayAndTheCashRequestsShowOnTheirTabs() {
        String me = ServerSeed.newUser("13900000941");
        String other = ServerSeed.newUser("13900000942");
        ServerSeed.publish(me, "收益文章");
        ServerSeed.follow(me, other);
        for (int i = 0; i < 3; i++) {
            ServerSeed.call("api/comment/add.do", "openid", me, "articleId", "1002", "content", "评论" + i);
        }
        // 2 yuan earned today; two withdrawals of 1 yuan; 0.5 yuan is under the minimum and refused.
        ServerSeed.call("api/payment/withdrawV4.do", "openid", me, "amount", "100", "wdAccountType", "1", "wdAccountName", "张三");
        // The refused 0.5-yuan request answers ret 3 and must not appear among the records.
        assertEquals(3, ServerSeed.call("api/payment/withdrawV4.do", "openid", me, "amount", "50", "wdAccountType", "1").get("ret").getAsInt());
        ServerSeed.call("api/payment/withdrawV4.do", "openid", me, "amount", "100", "wdAccountType", "2", "wdAccountName", "张三");
        UserInfoUtil.saveOpenId(me);

        final RecordActivity page = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // The income list fills asynchronously, so the test waits for the day's ¥2.00 before
        // reading further.
        ServerSeed.waitUntil("the day's income", () -> texts(page, 0).contains("¥2.00"));
        // The message argument prints the collected texts when the assertion fails.
        assertTrue(texts(page, 0).toString(), texts(page, 0).contains("明细"));
        // One short page: the list ends as all loaded.
        assertEquals("已全部加载", texts(page, 0).get(texts(page, 0).size() - 1));

        // The tab click changes the page through posted work; idling the main looper runs it
        // before getCurrentItem is read.
        page.findViewById(R.id.record_deleted_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) page.findViewById(R.id.viewpager)).getCurrentItem());
        ServerSeed.waitUntil("the cash records", () -> texts(page, 1).contains("提现到支付宝 张三"));
        List<String> cash = texts(page, 1);
        // The bank-card withdrawal row comes before the Alipay one.
        assertTrue(cash.toString(), cash.indexOf("提现到银行卡 张三") < cash.indexOf("提现到支付宝 张三"));
        // Only the two accepted 1-yuan withdrawals are listed, both still under review.
        assertEquals(cash.toString(), 2, java.util.Collections.frequency(cash, "¥1.00"));
        assertEquals(cash.toString(), 2, java.util.Collections.frequency(cash, "审核中"));

        // swiped back to the income page, a tap on the cash tab turns to it again
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        // Moving the pager directly, as a swipe would, leaves the tab state behind; the second
        // click must still turn to page 1.
        pager.setCurrentItem(0);
        page.findViewById(R.id.record_deleted_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }
}
