/*
 * Drives the right drawer of the main activity against the local news server along three paths: a
 * login written straight into stored preferences, a sign-in done on the bind screen, and a sign-in
 * started by touching the drawer itself. Each path first waits for the first-launch wipe of stored
 * login data, because that wipe would erase a login written earlier. The drawer is opened with the
 * menu key, and its fragment is read from the activity by reflection. Menu rows and tapped rows
 * are checked through the intents the activity shadow records.
 */
package com.cn21.android.news.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.Touch;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.BindUPActivity;
import com.cn21.android.news.activity.CollectListActivity;
import com.cn21.android.news.activity.DriftBottleActivity;
import com.cn21.android.news.activity.FeedbackActivity;
import com.cn21.android.news.activity.InviteUserActivity;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.ReplyMeCommentActivity;
import com.cn21.android.news.activity.SearchNewsActivity;
import com.cn21.android.news.activity.manage.UIFragmentManager;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * 右侧抽屉：登录没过期时显示用户名和菜单，菜单项各开各的页面；登录过期时换成登录方式，并清掉存着的登录信息。
 */
@RunWith(RobolectricTestRunner.class)
public class RightContainerFragmentTest {

    @Before
    @After
    public void freshTabs() {
        // 选项卡管理器和 Volley 队列是单例：留着别的测试里主界面的页面，和没送达的同一请求（同样的请求会一直等它）
        ReflectionHelpers.setStaticField(UIFragmentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    /**
     * The menu key opens the drawer. Idling the main looper runs the posted work, so the
     * fragment's view exists before mRightFragment is read.
     */
    private static View openRightDrawer(MainPageActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
        RightContainerFragment right = ReflectionHelpers.getField(activity, "mRightFragment");
        return right.getView();
    }

    /**
     * Passes the adapter's own row view, uses the position as both position and id, and returns
     * the class of the activity the click started. The intent queue must be drained first, or this
     * returns an older intent.
     */
    private static String open(MainPageActivity activity, ListView menu, int position) {
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signedInShowsNameAndMenuExpiredLoginShowsLoginChoices() {
        newsserver.NewsServer.ensureStarted();
        Preferences pref = new Preferences(RuntimeEnvironment.getApplication());
        // 应用首次启动时在后台清掉登录信息：等它清完再写
        ServerSeed.waitUntil("the first-launch wipe", () -> !pref.getBoolean("is_first_use", true));
        pref.putString("UP_ACCESSTOKEN", "token-1");
        // The expiry is one hour past the current time in seconds, so the drawer shows the
        // signed-in block.
        pref.putString("UP_ExpiresIn", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        pref.putString("UP_DEFUALT_NICK", "小明");
        pref.putInt("UP_ACCOUNT_TPYE", 2);

        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        View right = openRightDrawer(activity);
        assertEquals(View.VISIBLE, right.findViewById(R.id.rl_userInfologined).getVisibility());
        assertEquals(View.GONE, right.findViewById(R.id.rl_userInfoUnlogin).getVisibility());
        assertEquals("小明", ((TextView) right.findViewById(R.id.tv_userName)).getText().toString());
        ListView menu = (ListView) right.findViewById(R.id.lv_rightMenu);
        assertEquals(6, menu.getAdapter().getCount());
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // pages opened before
        }
        // Positions 1, 3 and 4 each open their own page, and each call uses up one started intent.
        assertEquals(DriftBottleActivity.class.getName(), open(activity, menu, 1));
        assertEquals(CollectListActivity.class.getName(), open(activity, menu, 3));
        assertEquals(SearchNewsActivity.class.getName(), open(activity, menu, 4));

        // 登录已过期：显示登录方式，存着的登录信息清掉
        ReflectionHelpers.setStaticField(UIFragmentManager.class, "instance", null);
        // Sets the expiry one minute in the past. The new drawer must treat the login as expired
        // and clear it.
        pref.putString("UP_ExpiresIn", String.valueOf(System.currentTimeMillis() / 1000 - 60));
        MainPageActivity later = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        View right2 = openRightDrawer(later);
        assertEquals(View.VISIBLE, right2.findViewById(R.id.rl_userInfoUnlogin).getVisibility());
        assertEquals(View.GONE, right2.findViewById(R.id.rl_userInfologined).getVisibility());
        // Checks the clearing through DefaultShared: the token and the nickname must both be gone,
        // not just hidden.
        assertNull(DefaultShared.getString("UP_ACCESSTOKEN", null));
        assertNull(DefaultShared.getString("UP_DEFUALT_NICK", null));
    }

    @Test
    public void aWeiboSignInOnTheBindScreenStaysSignedInOnTheMenuAndInFeedback() {
        newsserver.NewsServer.ensureStarted();
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        BindUPActivity bind = Robolectric.buildActivity(BindUPActivity.class).setup().get();
        // Clicking the user_login_by_sina choice on the bind screen starts the sign-in. The only
        // signal the test waits for is the screen finishing.
        bind.findViewById(R.id.user_login_by_sina).performClick();
        ServerSeed.waitUntil("the sign-in", bind::isFinishing);
        // The nickname is whatever the sign-in stored, so later checks compare against it rather
        // than a fixed string.
        String nick = DefaultShared.getString("UP_DEFUALT_NICK", "");

        View right = openRightDrawer(Robolectric.buildActivity(MainPageActivity.class).setup().get());
        assertEquals(View.VISIBLE, right.findViewById(R.id.rl_userInfologined).getVisibility());
        assertEquals(nick, ((TextView) right.findViewById(R.id.tv_userName)).getText().toString());

        // 反馈只在登录没过期时带上用户名：送出后登录信息仍在
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("字体太小");
        ((EditText) feedback.findViewById(R.id.linkNum)).setText("13800138000");
        // Sends feedback with both content and a phone number filled in. The test treats the
        // activity finishing as the server's answer.
        feedback.findViewById(R.id.sub_ok_btn).performClick();
        ServerSeed.waitUntil("the feedback answer", feedback::isFinishing);
        assertEquals(nick, DefaultShared.getString("UP_DEFUALT_NICK", null));
        // The server's gratitude config must contain the nickname that was sent with the feedback.
        assertTrue(ServerSeed.call("api/client/v2/getClientConfig.do", "itemName", "gratitude").toString().contains(nick));
    }

    @Test
    public void touchesOnTheDrawersWeiboChoiceSignInAndItsRowsOpenTheirPages() {
        newsserver.NewsServer.ensureStarted();
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        View right = openRightDrawer(activity);
        // tapCentre touches the centre of the view, so the choice has to be hit where it is
        // actually drawn.
        Touch.tapCentre(right.findViewById(R.id.tv_sinaWbLogin));
        // The test holds the same drawer view throughout, and that view switches to the signed-in
        // block once the sign-in completes.
        ServerSeed.waitUntil("the sign-in", () -> right.findViewById(R.id.rl_userInfologined).getVisibility() == View.VISIBLE);
        // Runs work posted after the switch, so any activities it starts are drained by the loop
        // below before the row taps are checked.
        ShadowLooper.idleMainLooper();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // pages opened before
        }
        Touch.tapCentre(right.findViewById(R.id.rl_reply_me));
        assertEquals(ReplyMeCommentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Touch.tapCentre(right.findViewById(R.id.tv_invite));
        assertEquals(InviteUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
