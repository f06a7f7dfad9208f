/*
 * Checks another user's profile screen against the local server. Accounts are created by phone and
 * nickname, and the viewer's signed-in state is set through AccountUtils and UserInfoUtil. The
 * page is opened with the target's open id, and each test waits for the toolbar name before it
 * asserts on post counts, posts, the follow button, tabs and the message area. Following is
 * checked on the server by listing the viewer's follows with list type 3. Each test uses its own
 * phone numbers, so the counted follows belong only to that test's accounts.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.gson.JsonArray;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    private static String user(String phone, String nick) {
        // Creates or fetches an account through login, using a device id derived from the phone,
        // and keeps only the returned open id.
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "dev" + phone, "phone", phone, "nickName", nick)
                .getAsJsonObject("user").get("openid").getAsString();
    }

    private static UserInfoActivity open(String openId) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("key_user_open_id", openId);
        return Robolectric.buildActivity(UserInfoActivity.class, start).setup().get();
    }

    private static JsonArray followsOf(String openId) {
        // List type 3 is the query these tests count as the user's follows; the assertions read
        // its users array.
        return ServerSeed.call("api/userCenter/getUserList.do", "openid", openId, "listType", "3").getAsJsonArray("users");
    }

    @Test
    public void anotherUsersPageShowsTheirNameAndTheFollowButtonFollowsThemOnTheServer() {
        String me = user("13900000851", "小明");
        String bob = user("13900000852", "鲍勃");
        String carol = user("13900000853", "卡罗");
        AccountUtils.setOpenId(me);
        // Logged-in type 1 marks the viewer as signed in; the signed-out test sets -1 instead.
        UserInfoUtil.saveUserLoginedType(1);
        ServerSeed.publish(bob, "鲍勃的第一篇");
        ServerSeed.publish(bob, "鲍勃的第二篇");

        UserInfoActivity bobPage = open(bob);
        TextView name = (TextView) bobPage.findViewById(R.id.toolbar_user_name);
        TextView concern = (TextView) bobPage.findViewById(R.id.toolbar_concern_btn);
        // The name arrives from the server after the page opens, so every later assertion waits
        // for it first.
        ServerSeed.waitUntil("bob's data", () -> "鲍勃".equals(name.getText().toString()));
        assertEquals("关注", concern.getText().toString());
        assertEquals("2", ((TextView) bobPage.findViewById(R.id.user_info_post_count)).getText().toString());
        assertEquals(View.GONE, bobPage.findViewById(R.id.state_layout).getVisibility());
        ViewGroup posts = (ViewGroup) bobPage.findViewById(R.id.user_info_post_panel);
        // Posts fill the panel separately from the header data, so a second wait is needed; they
        // are expected newest first, which puts the later publish at child 0.
        ServerSeed.waitUntil("bob's posts", () -> posts.getChildCount() == 2);
        assertEquals("鲍勃的第二篇", ((TextView) posts.getChildAt(0)).getText().toString());
        assertEquals("鲍勃的第一篇", ((TextView) posts.getChildAt(1)).getText().toString());
        ImageView back = (ImageView) bobPage.findViewById(R.id.toolbar_back);
        ArrayList<View> backWord = new ArrayList<>();
        bobPage.findViewById(R.id.user_info_header_area).findViewsWithText(backWord, "返回", View.FIND_VIEWS_WITH_TEXT);
        // The back control needs a drawable and a nonzero width, and the header must hold exactly
        // one view with the back text.
        assertTrue(back.getDrawable() != null && back.getWidth() > 0 && backWord.size() == 1);

        concern.performClick();
        ServerSeed.waitUntil("the follow answer", () -> "已关注".equals(concern.getText().toString()));
        // Exactly one follow exists, and it is the user whose page was open.
        assertEquals(1, followsOf(me).size());
        assertEquals(bob, followsOf(me).get(0).getAsJsonObject().get("openid").getAsString());

        // A user with no posts: the panel stays empty, the state layout stays hidden, and the
        // button still offers to follow.
        UserInfoActivity carolPage = open(carol);
        TextView carolName = (TextView) carolPage.findViewById(R.id.toolbar_user_name);
        ServerSeed.waitUntil("carol's data", () -> "卡罗".equals(carolName.getText().toString()));
        assertEquals("关注", ((TextView) carolPage.findViewById(R.id.toolbar_concern_btn)).getText().toString());
        assertEquals(0, ((ViewGroup) carolPage.findViewById(R.id.user_info_post_panel)).getChildCount());
        assertEquals(View.GONE, carolPage.findViewById(R.id.state_layout).getVisibility());
    }

    @Test
    public void signedOutTheFollowButtonAsksForTheLoginFirstAndSendsNothing() {
        String me = user("13900000854", "小红");
        String bob = user("13900000855", "老王");
        AccountUtils.setOpenId(me);
        // Type -1 counts as signed out even though an open id is stored, so the follow tap must
        // lead to login instead of a server call.
        UserInfoUtil.saveUserLoginedType(-1);

        UserInfoActivity page = open(bob);
        TextView concern = (TextView) page.findViewById(R.id.toolbar_concern_btn);
        ServerSeed.waitUntil("the user data", () -> "老王".equals(
                ((TextView) page.findViewById(R.id.toolbar_user_name)).getText().toString()));
        concern.performClick();

        Intent next = shadowOf(page).getNextStartedActivity();
        // The started activity is matched only by a class name that contains Login.
        assertTrue(next.getComponent().getClassName().contains("Login"));
        assertFalse("已关注".equals(concern.getText().toString()));
        assertEquals(0, followsOf(me).size());
    }

    @Test
    public void theTabsAndTheMessageAreaAreTouched() {
        String me = user("13900000856", "小兰");
        String bob = user("13900000857", "阿强");
        AccountUtils.setOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);

        UserInfoActivity page = open(bob);
        ServerSeed.waitUntil("the user data", () -> "阿强".equals(
                ((TextView) page.findViewById(R.id.toolbar_user_name)).getText().toString()));
        View fans = page.findViewById(R.id.user_info_fans_tab);
        // Tabs are tapped through touch events at their centre rather than performClick; selection
        // moves from the tapped tab to the next one, leaving the previous one unselected.
        Touch.tapCentre(fans);
        assertTrue(fans.isSelected());
        View follows = page.findViewById(R.id.user_info_follow_tab);
        Touch.tapCentre(follows);
        assertTrue(follows.isSelected() && !fans.isSelected());
        Touch.tapCentre(page.findViewById(R.id.user_info_post_tab));
        assertTrue(page.findViewById(R.id.user_info_post_tab).isSelected());

        // A touch on the message area must start the chat screen.
        Touch.tapCentre(page.findViewById(R.id.user_info_message_area));
        assertEquals(com.cn21.android.news.ui.message.ChatActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
