/*
 * Tests the withdrawal-record page. It must list the server's accepted withdrawals newest first,
 * with amounts shown as yuan, leave out a request the server refused and show the empty state when
 * there are none. texts() lays the list out and gathers the text of every visible TextView in its
 * rows, depth first, for the assertions.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToCashRecordActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    private static List<String> texts(ToCashRecordActivity page) {
        // RecyclerView creates row views only during layout. A 4000-pixel height lets all three
        // rows bind in one pass.
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> into) {
        // Hidden labels are skipped, so only text a user would see is asserted.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void listsTheRequestsNewestFirst() {
        String me = ServerSeed.newUser("13900001005");
        String other = ServerSeed.newUser("13900001006");
        ServerSeed.publish(me, "提现记录的文章");
        ServerSeed.follow(me, other);
        for (int i = 0; i < 3; i++) {
            ServerSeed.call("api/comment/add.do", "openid", me, "articleId", "1002", "content", "评论" + i);
        }
        // 2 yuan earned: 1 yuan to Alipay, then 0.50 (under the minimum, refused), then 1 yuan to the card.
        ServerSeed.call("api/payment/withdrawV4.do", "openid", me, "amount", "100", "wdAccountType", "1", "wdAccountName", "李四");
        ServerSeed.call("api/payment/withdrawV4.do", "openid", me, "amount", "50", "wdAccountType", "2", "wdAccountName", "李四");
        ServerSeed.call("api/payment/withdrawV4.do", "openid", me, "amount", "100", "wdAccountType", "2", "wdAccountName", "李四");
        UserInfoUtil.saveOpenId(me);

        final ToCashRecordActivity page = Robolectric.buildActivity(ToCashRecordActivity.class).setup().get();
        // The Alipay record is the oldest, so its arrival means the list has loaded. The texts are
        // then read once more for the checks.
        ServerSeed.waitUntil("the records", () -> texts(page).contains("提现到支付宝 李四"));
        List<String> texts = texts(page);
        // The >= 0 guard keeps a missing card record from passing as index -1. The card request
        // comes before the Alipay request because newer requests come first.
        assertTrue(texts.toString(), texts.indexOf("提现到银行卡 李四") >= 0
                && texts.indexOf("提现到银行卡 李四") < texts.indexOf("提现到支付宝 李四"));
        // Exactly two "¥1.00" rows match the two accepted 100-cent withdrawals. The refused
        // 50-cent one must not appear.
        assertEquals(texts.toString(), 2, java.util.Collections.frequency(texts, "¥1.00"));
        assertTrue(texts.toString(), !texts.contains("¥0.50"));
        assertEquals(0, ((CommonStateView) page.findViewById(R.id.state_view)).getPageState());
    }

    @Test
    public void noRequestsShowTheEmptyPanel() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900001007"));
        ToCashRecordActivity page = Robolectric.buildActivity(ToCashRecordActivity.class).setup().get();
        final CommonStateView state = (CommonStateView) page.findViewById(R.id.state_view);
        // The test waits for any state other than 1, so a wrong final state fails the assertion
        // instead of timing out. 2 is the state this test expects for no records.
        ServerSeed.waitUntil("the answer", () -> state.getPageState() != 1);
        assertEquals(2, state.getPageState());
    }
}
