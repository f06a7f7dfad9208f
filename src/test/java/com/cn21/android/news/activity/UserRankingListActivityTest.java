/*
 * Checks the user ranking screen against the local server. The first test builds a small follow
 * graph, opens the fans ranking, and compares row order and rank numbers read from the laid-out
 * list; the viewer's header row comes first. The second test reloads while the shadowed
 * connectivity manager reports no network, restores the network, and taps the footer to load
 * again. Rows are read by forcing a tall layout so all children exist, then stripping the rank
 * prefix.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.adapter.UserRankingAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户排行: 粉丝多的排在前面, 每行是 "名次. 昵称", 头部是看的人自己; 到底的底栏点了不再请求。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class UserRankingListActivityTest {

    @Test
    public void usersWithMoreFansRankFirstAndTheHeaderShowsMe() {
        // Star ends with two followers (me and fan) and second with one (me), which fixes the
        // expected order.
        String me = user("13900001401", "排行的我");
        String star = user("13900001402", "排行甲");
        String second = user("13900001403", "排行乙");
        String fan = user("13900001404", "排行丙");
        ServerSeed.follow(me, star);
        ServerSeed.follow(fan, star);
        ServerSeed.follow(me, second);
        UserInfoUtil.saveOpenId(me);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRankingListActivity.class);
        intent.putExtra("itemId", "fans");
        intent.putExtra("itemName", "粉丝榜");
        final UserRankingListActivity activity = Robolectric.buildActivity(UserRankingListActivity.class, intent)
                .setup().get();
        assertEquals("粉丝榜", ((TextView) activity.findViewById(R.id.center_title)).getText().toString());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Waiting for the lower-ranked user means the ranked rows are loaded before their order is
        // compared.
        ServerSeed.waitUntil("ranking rows", () -> rows(list).contains("排行乙"));

        List<String> rows = rows(list);
        int starRow = rows.indexOf("排行甲");
        int secondRow = rows.indexOf("排行乙");
        assertTrue(rows.toString(), starRow >= 0 && starRow < secondRow);
        // Row 0 is the header showing the viewer, not a ranked entry.
        assertEquals("排行的我", rows.get(0));
        assertTrue(rankOf(list, "排行甲") < rankOf(list, "排行乙"));

        // 最后一页 (不满 20 人) 的底栏是 "到底了" (2): 点它什么也不做
        ShadowToast.reset();
        // A plain view tagged 2, the end-of-list footer state, is passed as the clicked footer at
        // the position after the last row; no toast afterwards means no request started.
        View footer = new View(activity);
        footer.setTag(2);
        activity.onItemClick(footer, rows.size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterAnOfflineReloadATapOnTheFooterLoadsTheRankingAgain() {
        String me = user("13900001405", "重试的我");
        ServerSeed.follow(me, user("13900001406", "重试甲"));
        UserInfoUtil.saveOpenId(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRankingListActivity.class);
        intent.putExtra("itemId", "fans");
        UserRankingListActivity activity = Robolectric.buildActivity(UserRankingListActivity.class, intent)
                .setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        final UserRankingAdapter adapter = (UserRankingAdapter) list.getAdapter();
        ServerSeed.waitUntil("ranking rows", () -> adapter.getDataCount() > 0);

        // 断网时重新加载: 列表还在, 底栏是 "网络不可用" (1); 网络恢复后点底栏重试
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline reload.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.refreshFirstPage();
        // An offline first-page refresh sets footer state 1, the network-unavailable footer, while
        // the loaded rows stay in the adapter.
        assertEquals(1, adapter.footerState);
        shadowOf(cm).setActiveNetworkInfo(online);
        // The footer is the last adapter item; scrolling to it and idling the looper binds its
        // view holder so it can be tapped.
        list.scrollToPosition(adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Touch.tapCentre(list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView);
        // Footer state 2 after the tap shows the reload finished and reached the last page.
        ServerSeed.waitUntil("the ranking loaded again", () -> adapter.footerState == 2);
    }

    private static String user(String phone, String name) {
        // nanoTime makes the device id differ on every call; only the open id from the returned
        // user is kept.
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "rank" + phone + System.nanoTime(),
                "phone", phone, "nickName", name).getAsJsonObject("user").get("openid").getAsString();
    }

    /** 各行的昵称 (去掉名次), 头部在前 */
    private static List<String> rows(RecyclerView list) {
        // Exact specs of 1080 by 6000 make the RecyclerView lay out children for every row of this
        // small list; rows beyond that height would not be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.user_item_name);
            // Children with no name view or with empty text, such as the footer, are skipped.
            if (name != null && name.getText().length() > 0) {
                // For example "2. name" becomes "name"; a header without a rank prefix is kept as
                // it is.
                names.add(name.getText().toString().replaceFirst("^\\d+\\. ", ""));
            }
        }
        return names;
    }

    /**
     * Returns the leading number of the first attached row that ends with ". " plus the name, e.g.
     * 3 for "3. name", or -1 when no attached row matches.
     */
    private static int rankOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(R.id.user_item_name);
            if (view != null && view.getText().toString().endsWith(". " + name)) {
                return Integer.parseInt(view.getText().toString().split("\\.")[0]);
            }
        }
        return -1;
    }
}
