/*
 * Each test seeds follows, mark lists or circles on the in-process server, logs in the reader and
 * builds the follow screen with no intent. The presenter is read from the activity's private
 * followAdapter field, and the adapter from the presenter's adapter field. Tests poll countItems()
 * until the expected rows arrive. Network loss is simulated by clearing the active network on the
 * ConnectivityManager shadow, and paging is checked with an adapter data observer.
 */
package com.cn21.android.news.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.adapter.HomeFollowAdapter;
import com.cn21.android.news.manage.common.HomeFollowPresenter;
import com.cn21.android.news.model.HomeUserFollowItemEntity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * 关注信息流：列出我关注的人和他们的专栏（没关注的人的专栏不列）；没网时出错页，点一下重试再取。
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFollowActivityTest {

    @Test
    public void listsFollowedUsersWithTheirMarkListsAndRetriesAfterNoNetwork() {
        // The server is started at the top of each test here rather than once per class.
        newsserver.NewsServer.ensureStarted();
        String me = ServerSeed.newUser("13900000611");
        String writer = ServerSeed.newUser("13900000612");
        String quiet = ServerSeed.newUser("13900000613");
        String stranger = ServerSeed.newUser("13900000614");
        // writer gets two lists, quiet gets none and stranger gets one; only the followed users'
        // lists may appear.
        ServerSeed.call("api/v5/marklist/update.do", "openid", writer, "listName", "读书笔记");
        ServerSeed.call("api/v5/marklist/update.do", "openid", writer, "listName", "旅行见闻");
        ServerSeed.call("api/v5/marklist/update.do", "openid", stranger, "listName", "陌生人的专栏");
        ServerSeed.follow(me, writer);
        ServerSeed.follow(me, quiet);
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored for the retry.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeFollowActivity activity = Robolectric.buildActivity(HomeFollowActivity.class).setup().get();
        HomeFollowPresenter presenter = ReflectionHelpers.getField(activity, "followAdapter");
        HomeFollowAdapter adapter = ReflectionHelpers.getField(presenter, "adapter");
        CommonStateView state = (CommonStateView) activity.findViewById(R.id.stateView_home_update);
        assertEquals(0, adapter.countItems());
        // With no active network, the screen opens on an empty list with page state 3, the error
        // page.
        assertEquals(3, state.getPageState());

        // Restoring the network and then clicking the state view retries the load.
        shadowOf(cm).setActiveNetworkInfo(online);
        state.performClick();
        ServerSeed.waitUntil("the follow list", () -> adapter.countItems() == 3);
        StringBuilder rows = new StringBuilder();
        // Flattens each row as its listName ending in '|', prefixed by "[openid]" when it is a
        // section header.
        for (int i = 0; i < adapter.countItems(); i++) {
            HomeUserFollowItemEntity row = adapter.getEntity(i);
            rows.append(row.isSectionHeader ? "[" + row.openid + "]" : "").append(row.listName).append('|');
        }
        // writer's header carries the first list and the second list is a row of its own. For
        // quiet's header to read "[openid]|", its list name must be empty. That makes 3 rows, with
        // nothing for stranger.
        assertEquals("[" + writer + "]读书笔记|旅行见闻|[" + quiet + "]|", rows.toString());
        // After the successful retry, the state returns to 0.
        assertEquals(0, state.getPageState());
    }

    /** 服务端没有广告（没有广告词）：顶上的运营位不出来，不留一条空的可点的条 */
    @Test
    public void anAnswerWithoutAnAdLeavesTheOperatingCardHidden() {
        newsserver.NewsServer.ensureStarted();
        String me = ServerSeed.newUser("13900000621");
        ServerSeed.follow(me, ServerSeed.newUser("13900000622"));
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);
        HomeFollowActivity activity = Robolectric.buildActivity(HomeFollowActivity.class).setup().get();
        HomeFollowPresenter presenter = ReflectionHelpers.getField(activity, "followAdapter");
        HomeFollowAdapter adapter = ReflectionHelpers.getField(presenter, "adapter");
        // 广告在列表之前请求：列表到了，广告的回答也到了
        ServerSeed.waitUntil("the follow list", () -> adapter.countItems() == 1);
        // isShown is false when the view or any of its ancestors is not visible.
        assertFalse(activity.findViewById(R.id.operating_area).isShown());
    }

    /** 对特别关注的人关掉特别关注：服务端收到的是关掉，这个人的每一行都显示关掉 */
    @Test
    public void turningOffASpecialFollowReachesTheServerAndEveryRowOfThatUser() {
        newsserver.NewsServer.ensureStarted();
        String me = ServerSeed.newUser("13900000631");
        String writer = ServerSeed.newUser("13900000632");
        ServerSeed.call("api/v5/marklist/update.do", "openid", writer, "listName", "读书笔记");
        ServerSeed.call("api/v5/marklist/update.do", "openid", writer, "listName", "旅行见闻");
        ServerSeed.follow(me, writer);
        // status 1 turns special follow on for writer before the screen loads.
        ServerSeed.call("api/v5/user/specialFollow.do", "openid", me, "targetOpenid", writer, "status", "1");
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);
        HomeFollowActivity activity = Robolectric.buildActivity(HomeFollowActivity.class).setup().get();
        HomeFollowPresenter presenter = ReflectionHelpers.getField(activity, "followAdapter");
        HomeFollowAdapter adapter = ReflectionHelpers.getField(presenter, "adapter");
        ServerSeed.waitUntil("the follow list", () -> adapter.countItems() == 2);
        // Row 0 is writer's header row, where isSpecConcern 1 means special follow is on.
        assertEquals(1, adapter.getEntity(0).isSpecConcern);

        // Toggles special follow for row 0 by calling the presenter directly.
        presenter.onSpecConcernToggle(0);
        ServerSeed.waitUntil("the switch", () -> adapter.getEntity(0).isSpecConcern == 0);
        // Row 1, writer's second list, must show the change too, since the flag belongs to the
        // user.
        assertEquals(0, adapter.getEntity(1).isSpecConcern);
        // Takes the first row of the first group in the server's follow list; pushSwitch 0 there
        // shows that the switch-off reached the server.
        JsonObject row = ServerSeed.call("api/v5/user/follow.do", "openid", me).getAsJsonArray("list")
                .get(0).getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(0, row.get("pushSwitch").getAsInt());
    }

    /** 关注的人多于一页：滑到底取第二页，列表被告知新来的每一行 */
    @Test
    public void scrollingToTheEndAddsEveryRowOfTheNextPage() {
        newsserver.NewsServer.ensureStarted();
        String me = ServerSeed.newUser("13900006500");
        // i from 10 to 32 gives 23 followed users, with phones 13900006510 to 13900006532; the
        // first page holds 20 of them.
        for (int i = 10; i < 33; i++) {
            ServerSeed.follow(me, ServerSeed.newUser("139000065" + i));
        }
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);
        HomeFollowActivity activity = Robolectric.buildActivity(HomeFollowActivity.class).setup().get();
        HomeFollowPresenter presenter = ReflectionHelpers.getField(activity, "followAdapter");
        HomeFollowAdapter adapter = ReflectionHelpers.getField(presenter, "adapter");
        ServerSeed.waitUntil("the first page", () -> adapter.countItems() == 20);
        final int[] inserted = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        ((RecyclerView) activity.findViewById(R.id.recyclerView_home_update)).scrollBy(0, 100000);
        // Exactly 3 more rows must arrive, and all 3 must be reported as inserted.
        ServerSeed.waitUntil("the second page", () -> adapter.countItems() == 23);
        assertEquals(3, inserted[0]);
    }

    /** 不再关注那个人后下拉刷新：圈子的头一行用的是那个人原来的行，点圈名不打开那个人的主页 */
    @Test
    public void aCircleRowInAUsersFormerRowOpensNoUserPage() {
        newsserver.NewsServer.ensureStarted();
        String me = ServerSeed.newUser("13900006601");
        String writer = ServerSeed.newUser("13900006602");
        // type 1 creates the list as a circle; the reader subscribes to it and also follows
        // writer, which gives two sections.
        String circle = ServerSeed.call("api/v5/marklist/update.do", "openid", ServerSeed.newUser("13900006603"),
                "listName", "摄影圈", "type", "1").get("listId").getAsString();
        ServerSeed.call("api/v5/marklist/subscribe.do", "openid", me, "listId", circle);
        ServerSeed.follow(me, writer);
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);
        HomeFollowActivity activity = Robolectric.buildActivity(HomeFollowActivity.class).setup().get();
        HomeFollowPresenter presenter = ReflectionHelpers.getField(activity, "followAdapter");
        HomeFollowAdapter adapter = ReflectionHelpers.getField(presenter, "adapter");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView_home_update);
        // list.getChildCount() >= 2 waits until both rows have views laid out, not only adapter
        // data.
        ServerSeed.waitUntil("both sections", () -> adapter.countItems() == 2 && list.getChildCount() >= 2);

        // Unfollowing on the server and then reloading the first page leaves the circle section
        // alone in the first position.
        ServerSeed.call("api/v5/user/notFollow.do", "openid", me, "targetOpenid", writer);
        presenter.loadFirstPage();
        ServerSeed.waitUntil("the circle alone", () -> adapter.countItems() == 1 && ((TextView) list.getChildAt(0)
                .findViewById(R.id.home_follow_section_header_name)).getText().toString().equals(activity.getString(R.string.circle)));
        // Drains every start recorded so far, so the next pop can only come from the tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier starts are not this tap's
        }
        Touch.tapCentre(list.getChildAt(0).findViewById(R.id.home_follow_section_header_name));
        // null here means tapping the circle name started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
