/*
 * Robolectric tests for the special-follow list screen, run against the local news server through
 * ServerSeed. Each test creates users through the login endpoint, follows some of them and marks
 * some as special. It stores the viewer's openid, builds the activity and polls the RecyclerView
 * until the expected names appear. The first test checks that a SpecialFollowEvent for another
 * user causes no reload on resume, while one for the viewer does. The second test checks that the
 * SwipeRefreshLayout stops refreshing once the list is shown. rows() forces a measure and layout
 * so that row views exist to read names from.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.material.event.SpecialFollowEvent;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * 我的特别关注: 只列出特别关注的人; 别人的特别关注事件不刷新, 自己的事件在回到页面时刷新。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class MySpecialFollowActivityTest {

    @Test
    public void listsOnlySpecialFollowsAndReloadsOnMyOwnEvent() {
        final String me = user("13900001501", "特关的我");
        String a = user("13900001502", "特关甲");
        String b = user("13900001503", "特关乙");
        String c = user("13900001504", "普通丙");
        // All three are followed, but only a and b are marked special below, so c is the ordinary
        // follow that must stay out of the list.
        for (String x : new String[] {a, b, c}) {
            ServerSeed.follow(me, x);
        }
        special(me, a);
        special(me, b);
        UserInfoUtil.saveOpenId(me);

        ActivityController<MySpecialFollowActivity> controller =
                Robolectric.buildActivity(MySpecialFollowActivity.class).setup();
        MySpecialFollowActivity activity = controller.get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_latest_comments_recyclerview);
        // The list loads asynchronously, so the test waits for one special name before asserting
        // on the others.
        ServerSeed.waitUntil("special follows", () -> rows(list).contains("特关乙"));
        assertTrue(rows(list).contains("特关甲"));
        assertFalse(rows(list).contains("普通丙"));

        // c is now special on the server, but the screen still shows the old list until it
        // reloads.
        special(me, c);
        // 别人的事件: 回到页面时不重新请求
        SpecialFollowEvent other = new SpecialFollowEvent();
        other.openId = a;
        other.state = "1";
        // The event carries another user's openid, and the pause and resume below is where a
        // reload would be started.
        activity.onSpecialFollow(other);
        controller.pause().resume();
        // Twenty steps of 50 ms idle one second of main-looper time, so any reload would have
        // landed before the absence of 丙 is checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse(rows(list).contains("普通丙"));

        SpecialFollowEvent mine = new SpecialFollowEvent();
        mine.openId = me;
        mine.state = "1";
        // The same event with the viewer's own openid must make the next resume request the list
        // again.
        activity.onSpecialFollow(mine);
        controller.pause().resume();
        ServerSeed.waitUntil("reloaded special follows", () -> rows(list).contains("普通丙"));
        // Exactly three rows, 甲, 乙 and 丙, so a duplicated row would also fail here.
        assertEquals(3, rows(list).size());
    }

    @Test
    public void theRefreshSpinnerStopsOnceTheListArrives() {
        String me = user("13900001505", "特关的丁");
        String d = user("13900001506", "特关戊");
        ServerSeed.follow(me, d);
        special(me, d);
        UserInfoUtil.saveOpenId(me);

        MySpecialFollowActivity activity = Robolectric.buildActivity(MySpecialFollowActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_latest_comments_recyclerview);
        ServerSeed.waitUntil("special follows", () -> rows(list).contains("特关戊"));
        // The refresh spinner belongs to the SwipeRefreshLayout with id container; it must be off
        // once the rows have arrived.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.container)).isRefreshing());
    }

    private static String user(String phone, String name) {
        // nanoTime makes every deviceId unique, so each call logs in from a fresh device while the
        // phone and nickname stay as given.
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "spec" + phone + System.nanoTime(),
                "phone", phone, "nickName", name).getAsJsonObject("user").get("openid").getAsString();
    }

    private static void special(String openid, String target) {
        // status "1" marks target as special; ret 0 asserts that the server accepted it.
        assertEquals(0, ServerSeed.call("api/v5/user/specialFollow.do", "openid", openid, "targetOpenid", target,
                "status", "1").get("ret").getAsInt());
    }

    private static List<String> rows(RecyclerView list) {
        // RecyclerView creates row views only during layout, so an exact 1080 by 6000 frame is
        // laid out to hold all rows before the children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.follow_user_name);
            // Children without a follow_user_name view are skipped rather than failing the cast.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
