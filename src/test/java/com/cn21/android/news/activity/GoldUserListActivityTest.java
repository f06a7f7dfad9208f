/*
 * Checks the "all users of a group" list: four users are logged in through the test server, each
 * publishes an article, the viewer follows one author, and the page opened with an itemId/itemName
 * pair must title itself with the name and list only authors the viewer does not follow. Rows are
 * found by laying out the RecyclerView and matching name labels, and a final footer click must
 * raise no toast and leave the footer state at 2.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

/**
 * 一组用户的全部 (itemId 模式, searchType 10): 标题是组名, 列出还没关注的作者; 到底的底栏点了什么也不做。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class GoldUserListActivityTest {

    @Test
    public void listsTheGroupsAuthorsNotYetFollowed() {
        String me = user("13900002101", "看全部的我");
        String followed = user("13900002102", "已关注作者");
        String first = user("13900002103", "未关注作者甲");
        String second = user("13900002104", "未关注作者乙");
        ServerSeed.publish(followed, "已关注的文章");
        ServerSeed.publish(first, "甲的文章");
        ServerSeed.publish(second, "乙的文章");
        // The viewer follows this author, so that row must be missing from the list.
        ServerSeed.follow(me, followed);
        // Saving the openid makes this user the one the page loads the list for.
        UserInfoUtil.saveOpenId(me);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoldUserListActivity.class);
        intent.putExtra("itemId", "authors");
        intent.putExtra("itemName", "推荐作者");
        GoldUserListActivity activity = Robolectric.buildActivity(GoldUserListActivity.class, intent).setup().get();
        assertEquals("推荐作者", ((TextView) activity.findViewById(R.id.center_title)).getText().toString());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The list fills from a server answer, so the row checks go through waitUntil rather than
        // running right after setup.
        ServerSeed.waitUntil("authors", () -> row(list, "未关注作者甲") != null && row(list, "未关注作者乙") != null);
        assertNull(row(list, "已关注作者"));
        assertNull(row(list, "看全部的我"));

        // Clearing old toasts makes the later null check mean that the footer click itself showed
        // nothing.
        ShadowToast.reset();
        // A plain view tagged 2 is passed in; the test expects neither a toast nor any change to
        // footerState 2.
        View footer = new View(activity);
        footer.setTag(2);
        activity.onFooterItemClick(footer);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.userAdapter.footerState);
    }

    /**
     * Logs in through the server and returns the new user's openid; the device id joins the phone
     * number with System.nanoTime, so every call, even with a repeated phone, comes from a new
     * device.
     */
    private static String user(String phone, String name) {
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "gold" + phone + System.nanoTime(),
                "phone", phone, "nickName", name).getAsJsonObject("user").get("openid").getAsString();
    }

    /**
     * Forces an exact 1080 by 6000 measure and layout so the RecyclerView makes child views with
     * no window, then returns the first child whose name label equals the given text, or null;
     * rows placed below the 6000 px height are never checked.
     */
    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(R.id.user_item_name);
            // contentEquals compares against the CharSequence from getText, so a styled label
            // still matches plain text.
            if (view != null && name.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
