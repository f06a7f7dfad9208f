/*
 * Seeds users and articles straight into the server through ServerSeed calls and sets the sign-in
 * state with UserInfoUtil before building the activity. row() lays the RecyclerView out and finds
 * a row by its nickname or group title, polling through ServerSeed.waitUntil while the list loads.
 * The sign-in flow is driven through ShadowActivity: started intents are read back, and a login
 * result is fed in with receiveResult.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * 添加关注: 分组标题下列出还没关注的作者 (名字下是文章数); 未登录时点 "关注" 去登录; 登录后点 "关注" 关注这个人。
 * 头部的新的朋友、我的二维码: 登录了直接打开; 未登录先登录 (511/510), 登录回来再打开。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class AddFollowActivityTest {

    @Test
    public void listsAuthorsUnderTheirGroupAndFollowsOne() {
        // Three of the four users are candidates; the last publishes nothing and must not be
        // listed.
        final String me = user("13900001901", "添加关注的我");
        final String first = user("13900001902", "可关注甲");
        String second = user("13900001903", "可关注乙");
        user("13900001904", "没发文章丙");
        ServerSeed.publish(first, "甲的文章");
        ServerSeed.publish(second, "乙的文章");
        UserInfoUtil.saveOpenId(me);
        // The signed-in type starts at -1, so the first tap on "关注" must go to a screen instead of
        // following.
        UserInfoUtil.saveUserLoginedType(-1);

        final AddFollowActivity activity = Robolectric.buildActivity(AddFollowActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // The list fills asynchronously, so both rows are awaited before anything is asserted
        // about them.
        ServerSeed.waitUntil("authors", () -> row(list, "可关注甲") != null && row(list, "可关注乙") != null);
        assertNull(row(list, "没发文章丙"));
        // The group title row is matched through title_item_text, the second id row() checks.
        assertNotNull(row(list, "推荐作者"));
        // Each candidate published exactly one article, so the count line reads "文章 1".
        assertEquals("文章 1", ((TextView) row(list, "可关注甲").findViewById(R.id.text_user_add_follow_info)).getText().toString());

        final TextView follow = (TextView) row(list, "可关注甲").findViewById(R.id.img_user_add_follow_btn);
        follow.performClick();
        // The tap started an activity, and the server's listType 3 list for me is still empty, so
        // nothing was followed.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, ServerSeed.call("api/userCenter/getUserList.do", "openid", me, "listType", "3")
                .get("total").getAsInt());

        // With the type at 1, the same button now sends a follow; the wait ends once the first
        // author's openid is in the server's list.
        UserInfoUtil.saveUserLoginedType(1);
        follow.performClick();
        ServerSeed.waitUntil("follow reaches the server", () -> ServerSeed.call("api/userCenter/getUserList.do",
                "openid", me, "listType", "3").getAsJsonArray("users").toString().contains(first));
        assertEquals("已关注", follow.getText().toString());
    }

    @Test
    public void headerEntriesOpenTheirScreensAfterSignIn() {
        UserInfoUtil.saveUserLoginedType(-1);
        AddFollowActivity activity = Robolectric.buildActivity(AddFollowActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Each pair holds a header view id and the login_to code the login intent must carry;
        // screens is in the same order.
        int[][] entries = {{R.id.add_follow_header_new_friends, 511}, {R.id.add_follow_header_qr_code, 510}};
        Class<?>[] screens = {CommonUserListActivity.class, MyQRCodeActivity.class};
        for (int i = 0; i < 2; i++) {
            // Reset on every pass, because the previous pass ended with the type at 1.
            UserInfoUtil.saveUserLoginedType(-1);
            activity.findViewById(entries[i][0]).performClick();
            Intent login = shadow.getNextStartedActivity();
            assertEquals(LoginActivity2.class.getName(), login.getComponent().getClassName());
            assertEquals(entries[i][1], login.getIntExtra("login_to", 0));
            UserInfoUtil.saveUserLoginedType(1);
            // This feeds result code 200 with the login_to and login_state extras back to the
            // activity, as a finished login would; the activity must then open that entry's
            // screen.
            shadow.receiveResult(login, 200, new Intent().putExtra("login_to", entries[i][1]).putExtra("login_state", 1));
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            // A second tap while signed in must open the screen directly, with no login in
            // between.
            activity.findViewById(entries[i][0]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Creates or signs in a user through the login call and returns its openid; System.nanoTime in
     * the device id gives every call a fresh device.
     */
    private static String user(String phone, String name) {
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "add" + phone + System.nanoTime(),
                "phone", phone, "nickName", name).getAsJsonObject("user").get("openid").getAsString();
    }

    /** 昵称或分组标题为 text 的行 */
    private static View row(RecyclerView list, String text) {
        // The list is measured and laid out at 1080 x 6000 before each search, so the RecyclerView
        // binds rows as children; a row below 6000 pixels is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Each child is checked under both ids, and the first child whose text equals text
            // exactly is returned.
            for (int id : new int[] {R.id.text_user_add_follow_nick_name, R.id.title_item_text}) {
                TextView view = (TextView) child.findViewById(id);
                if (view != null && text.contentEquals(view.getText())) {
                    return child;
                }
            }
        }
        // Null when no laid-out row matches, which both the waits and assertNull rely on.
        return null;
    }
}
