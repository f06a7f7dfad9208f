/*
 * Seeds four users and uploads a contact list for the first one that names two registered phones
 * and one unregistered phone. It then signs in as that user and opens CommonUserListActivity with
 * page_from 1. Rows are found by forcing a layout of the RecyclerView and matching the name text.
 * The test checks that only registered contacts are listed, that a follow click on a view without
 * a user does nothing, and that following one contact updates both the button and the server's
 * list type 3.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
 * 新朋友 (page_from 1, searchType 15): 列出通讯录里已注册的人; 点 "关注" 关注这个人; 没有用户的行的点击被忽略。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class CommonUserListActivityTest {

    @Test
    public void newFriendsFromContactsCanBeFollowed() {
        final String me = user("13900001701", "新朋友的我");
        final String amy = user("13900001702", "通讯录甲");
        user("13900001703", "通讯录乙");
        // This user is not in the uploaded contacts, so no row may appear for them.
        user("13900001704", "陌生人丙");
        // 13900009999 belongs to no seeded user, so it yields no row.
        ServerSeed.call("api/userCenter/contacts/upload.do", "openid", me, "contacts",
                "[{\"phone\":\"13900001702\",\"name\":\"甲\"},{\"phone\":\"13900001703\",\"name\":\"乙\"},"
                        + "{\"phone\":\"13900009999\",\"name\":\"没注册\"}]");
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonUserListActivity.class);
        intent.putExtra("page_from", 1);
        final CommonUserListActivity activity = Robolectric.buildActivity(CommonUserListActivity.class, intent)
                .setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.user_list);
        // Both rows must be laid out before the stranger's absence means anything.
        ServerSeed.waitUntil("new friends", () -> row(list, "通讯录甲") != null && row(list, "通讯录乙") != null);
        assertNull(row(list, "陌生人丙"));

        // 没有用户 tag 的视图: 什么也不发生
        activity.onFollowClick(new View(activity), 0);

        final TextView follow = (TextView) row(list, "通讯录甲").findViewById(R.id.user_list_follow_btn);
        follow.performClick();
        // The button text changes only after the server answers.
        ServerSeed.waitUntil("followed", () -> "已关注".contentEquals(follow.getText()));
        // Follow list type 3 holds amy's openid, and its total of 1 shows that the bare-View click
        // added nothing.
        assertTrue(ServerSeed.call("api/userCenter/getUserList.do", "openid", me, "listType", "3")
                .getAsJsonArray("users").toString().contains(amy));
        assertEquals(1, ServerSeed.call("api/userCenter/getUserList.do", "openid", me, "listType", "3")
                .get("total").getAsInt());
    }

    /**
     * nanoTime in the deviceId makes each call a new device; returns the new user's openid.
     */
    private static String user(String phone, String name) {
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "friend" + phone + System.nanoTime(),
                "phone", phone, "nickName", name).getAsJsonObject("user").get("openid").getAsString();
    }

    /**
     * A RecyclerView creates children only when laid out, so it is measured and laid out at an
     * exact 1080×6000 each call to give every row room. Children without a name view are skipped,
     * and null is returned when no row matches.
     */
    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(R.id.user_list_name);
            if (view != null && name.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
