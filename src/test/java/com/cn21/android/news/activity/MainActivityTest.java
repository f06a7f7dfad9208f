/*
 * Boots the tabbed main screen against the local news server, with write access to external
 * storage granted first, and inspects it through texts(). That helper flattens the visible text of
 * a view tree into one '|'-separated string. The first test checks the tab bar, the home channels
 * and articles, tab switching, and the login redirect from the message tab. The other two send a
 * broadcast and check that a tab's red point shows. The chat test also seeds two fresh users and a
 * chat through the server API, then reads the chat on the message page to clear the point.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.manage.MessageManager;
import com.cn21.android.news.fragment.MainFragment;
import com.cn21.android.news.ui.discovery.fragment.DiscoveryFragment;
import com.cn21.android.news.ui.mine.profit.MineFragment;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 主界面：首页列出服务端的频道选项卡和第一个频道的文章；底部选项卡换页；没登录点消息先去登录，页不换。
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Walks the tree depth first and skips a view that is not VISIBLE together with all of its
     * children. Each visible TextView, buttons included, adds its text followed by '|'. For
     * example, a visible bar holding "首页" and a GONE "发现" gives "首页|".
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('|');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    @Test
    public void homeShowsChannelsAndArticlesAndTabsSwitchPages() {
        newsserver.NewsServer.ensureStarted();
        // The permission is granted before setup(), so the activity already has it when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.rootView.getCurrtFragment() instanceof MainFragment);
        // five tabs, each a picture that shows, with its word (and the header's add button shows)
        assertEquals("首页|发现|发布|消息|我的|", texts(activity.findViewById(R.id.main_tab_bar)));
        for (int tab : new int[]{R.id.tab_bottom_main, R.id.tab_bottom_discovery, R.id.tab_publish, R.id.tab_bottom_message, R.id.tab_bottom_my, R.id.add}) {
            ImageView picture = (ImageView) activity.findViewById(tab);
            // The drawable must have bounds wider than 8 px and the view must be shown; merely
            // having a drawable set is not enough.
            assertTrue(picture.isShown() && picture.getDrawable() != null && picture.getDrawable().getBounds().width() > 8);
        }
        final View home = activity.rootView.getCurrtFragment().getView();
        // The articles load asynchronously, so the test polls until the first one appears.
        ServerSeed.waitUntil("the home articles", () -> texts(home).contains("头条新闻 1"));
        String shown = texts(home);
        assertTrue(shown, shown.contains("头条|关注|科技|体育|财经|"));
        assertTrue(shown, shown.contains("头条新闻 3|") && shown.contains("头条新闻 2|"));

        activity.findViewById(R.id.tab_bottom_discovery).performClick();
        assertTrue(activity.rootView.getCurrtFragment() instanceof DiscoveryFragment);
        activity.findViewById(R.id.tab_bottom_my).performClick();
        // The "我的" tab sits at position 3.
        assertEquals(3, activity.rootView.getTabPosition());
        assertTrue(activity.rootView.getCurrtFragment() instanceof MineFragment);

        // Drains the queue of started intents so that the next read returns only what the message
        // tab starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // pages the screen opened on its own
        }
        // not signed in: the message tab asks for login first and the page stays
        activity.findViewById(R.id.tab_bottom_message).performClick();
        // The position stays 3, so the message tab did not switch pages.
        assertEquals(3, activity.rootView.getTabPosition());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertNotNull(login);
        // The login intent carries "login_to" 2. The default of -1 would show that the extra is
        // missing.
        assertEquals(2, login.getIntExtra("login_to", -1));
    }

    @Test
    public void aBlackboardUnreadShowsTheDiscoveryTabsRedPoint() {
        newsserver.NewsServer.ensureStarted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView point = (ImageView) activity.findViewById(R.id.redpoint_discovery);
        assertEquals(View.GONE, point.getVisibility());
        // The package is set so the broadcast goes to this app's receiver with "hasUnread" 1.
        activity.sendBroadcast(new Intent("com.cn21.android.news.BLACK_BOARD_UNREAD_ACTION")
                .putExtra("hasUnread", 1).setPackage(activity.getPackageName()));
        // Delivers the queued broadcast, so its receiver runs before the point is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(point.isShown() && point.getWidth() > 0 && point.getDrawable() != null);
        // Waits for the home channels to finish loading before the test returns.
        ServerSeed.waitForHomeChannels(activity);
    }

    @Test
    public void aNewChatLightsTheMessageTabsRedPointUntilTheMessagePageReadsIt() {
        newsserver.NewsServer.ensureStarted();
        // Waits until the first-start flag is cleared, so the account saved below is written after
        // that point.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        // A per-run suffix keeps both phone numbers new on the shared server. For example, n = 42
        // gives the numbers 137140042 and 137150042.
        long n = System.nanoTime() % 10000;
        String me = ServerSeed.newUser("1371400" + n);
        String friend = ServerSeed.newUser("1371500" + n);
        // The friend sends this user a chat on the server, which the message page later lists.
        ServerSeed.call("api/v5/user/message/send.do", "openid", friend, "targetOpenid", me, "msgContent", "晚上一起吃饭");
        UserInfoUtil.saveOpenId(me);
        // Type 1 plus the saved openid make the screen treat this user as signed in, so the
        // message tab opens instead of asking for login.
        UserInfoUtil.saveUserLoginedType(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView point = (ImageView) activity.findViewById(R.id.redpoint_message);
        assertEquals(View.GONE, point.getVisibility());

        // the push hands the chat on as a broadcast; MessageReceiver counts it
        MessageManager.getInstance().sendMessageBroadcast(activity, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(point.isShown() && point.getWidth() > 0 && point.getDrawable() != null);

        // the message page lists the chat; reading it clears the count and the point
        Touch.tapCentre(activity.findViewById(R.id.tab_bottom_message));
        final View page = activity.rootView.getCurrtFragment().getView();
        ServerSeed.waitUntil("the chat row", () -> texts(page).contains("晚上一起吃饭"));
        // Tapping the first row opens the chat, which hides the message point again.
        Touch.tapCentre(((ViewGroup) page.findViewById(R.id.recyclerView)).getChildAt(0));
        assertEquals(View.GONE, point.getVisibility());
        ServerSeed.waitForHomeChannels(activity);
    }
}
