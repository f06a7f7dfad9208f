/*
 * Tests the follow-list screen against the ServerSeed server: another user's fans under list type
 * 13, and mutual friends under list type 1. user logs in a new account by phone and nickname and
 * returns its openid, and ServerSeed.follow builds the follow graph before the screen opens. row
 * lays out the RecyclerView and finds the row that shows a name, while waitUntil polls because the
 * list loads asynchronously. The second test then changes the graph and reloads through
 * onActivityResult.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * TA的粉丝 (list_type 13 带 traget_open_id): 列出这个人的粉丝, 标题带总数; 自己那行没有关注按钮; 点别人的 "关注" 就关注他。
 * 我的好友 (list_type 1): 互相关注的人; 回关一个粉丝后, 登录回来重新载入第一页, 他也在列。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class MyFollowActivityTest {

    @Test
    public void othersFansAreListedAndOneCanBeFollowed() {
        // Three fans follow the star, one of them the viewer, so the title count is 3 and the
        // viewer's own row is listed.
        final String me = user("13900002001", "看粉丝的我");
        String star = user("13900002002", "被关注的人");
        final String fanA = user("13900002003", "粉丝甲");
        String fanB = user("13900002004", "粉丝乙");
        ServerSeed.follow(fanA, star);
        ServerSeed.follow(fanB, star);
        ServerSeed.follow(me, star);
        // Saved before the screen is built, so its requests are made as this logged-in user.
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFollowActivity.class);
        intent.putExtra("list_type", 13);
        intent.putExtra("traget_open_id", star);
        MyFollowActivity activity = Robolectric.buildActivity(MyFollowActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_follow_list_rv);
        ServerSeed.waitUntil("fans", () -> row(list, "粉丝甲") != null && row(list, "粉丝乙") != null
                && row(list, "看粉丝的我") != null);
        // The title must match exactly, including the spaces around the count.
        assertEquals("TA的粉丝 ( 3 ) ", ((TextView) activity.findViewById(R.id.center_title)).getText().toString());
        // INVISIBLE rather than GONE, so the viewer's row keeps the button's space.
        assertEquals(View.INVISIBLE, row(list, "看粉丝的我").findViewById(R.id.friends_info_follow_btn).getVisibility());

        final TextView follow = (TextView) row(list, "粉丝甲").findViewById(R.id.friends_info_follow_btn);
        assertNotNull(follow);
        follow.performClick();
        // Checks the server, not the button: the viewer's listType 3 list must contain fanA's
        // openid, polled because the follow request is asynchronous.
        ServerSeed.waitUntil("followed", () -> ServerSeed.call("api/userCenter/getUserList.do", "openid", me,
                "listType", "3").getAsJsonArray("users").toString().contains(fanA));
        // contentEquals compares with the CharSequence from getText directly, without toString.
        ServerSeed.waitUntil("button shows followed", () -> "已关注".contentEquals(follow.getText()));
    }

    @Test
    public void myFriendsAreMutualFollowsAndTheFirstPageReloads() {
        String me = user("13900002801", "好友页的我");
        String fan = user("13900002804", "粉丝丙");
        // Each friend follows and is followed by me, while the fan only follows me, so only the
        // two friends are listed at first.
        for (String x : new String[] {user("13900002802", "好友甲"), user("13900002803", "好友乙")}) {
            ServerSeed.follow(me, x);
            ServerSeed.follow(x, me);
        }
        ServerSeed.follow(fan, me);
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFollowActivity.class).putExtra("list_type", 1);
        MyFollowActivity activity = Robolectric.buildActivity(MyFollowActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_follow_list_rv);
        ServerSeed.waitUntil("two friends", () -> row(list, "好友甲") != null && row(list, "好友乙") != null);
        assertNull(row(list, "粉丝丙"));
        assertEquals("我的好友", ((TextView) activity.findViewById(R.id.center_title)).getText().toString());

        // Once the server has the follow back, an activity result with request 10, result 200 and
        // the login extras reloads the first page, and the fan now appears as a friend.
        ServerSeed.follow(me, fan);
        activity.onActivityResult(10, 200, new Intent().putExtra("login_to", 10).putExtra("login_state", 1));
        ServerSeed.waitUntil("the third friend", () -> row(list, "粉丝丙") != null);
    }

    private static String user(String phone, String name) {
        // System.nanoTime in the deviceId makes each login a distinct device, even when a phone
        // number is reused.
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "fans" + phone + System.nanoTime(),
                "phone", phone, "nickName", name).getAsJsonObject("user").get("openid").getAsString();
    }

    private static View row(RecyclerView list, String name) {
        // Measured and laid out at 1080 by 6000 on every call so the RecyclerView creates child
        // views for the loaded rows; rows beyond that height are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows show the name under one of two view ids, depending on the list, so both ids are
            // tried.
            for (int id : new int[] {R.id.friends_info_name_tv, R.id.my_friends_info_name_tv}) {
                TextView view = (TextView) list.getChildAt(i).findViewById(id);
                if (view != null && name.contentEquals(view.getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        // null when no laid-out row shows the name, which keeps waitUntil polling.
        return null;
    }
}
