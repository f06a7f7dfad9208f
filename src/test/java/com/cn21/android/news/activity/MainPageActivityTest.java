/*
 * Drives the drawer-style main screen: the home column, left-menu tab changes, the menu and back
 * keys, header taps, saved state, and the static openNewsArticle routing. freshTabs clears two
 * singletons, UIFragmentManager and VolleyTool, both before and after each test, so no test sees
 * another's fragments or queued requests. Keys go through press(), which calls onKeyDown and then
 * idles the main looper. Unlike MainActivityTest, the texts() helper here ignores visibility.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.Touch;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.fragment.CenterImagesFragment;
import com.cn21.android.news.activity.manage.UIFragmentManager;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * 抽屉主界面：中间列出服务端的频道，首页栏目列出各频道的新闻；左侧菜单换页；菜单键开关右侧抽屉；
 * 返回键先关抽屉、再回到新闻页，然后提示“再按一次退出”，连按两次才退出。
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

    /**
     * Includes hidden and gone views, so text that is off screen still counts. For example, a
     * group holding TextViews "头条" and "科技" gives "头条|科技|".
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Before
    @After
    public void freshTabs() {
        // 选项卡管理器和 Volley 队列是单例：留着别的测试里主界面的页面，和没送达的同一请求（同样的请求会一直等它）
        ReflectionHelpers.setStaticField(UIFragmentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void drawerScreenShowsHomeNewsSwitchesTabsAndBackTwiceExits() {
        newsserver.NewsServer.ensureStarted();
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        View content = activity.findViewById(R.id.content_frame);
        // 财经新闻 3 is waited for because it belongs to the last channel's news.
        ServerSeed.waitUntil("the home column's news", () -> texts(content).contains("财经新闻 3|"));
        String shown = texts(content);
        assertTrue(shown, shown.contains("|首页|头条|科技|体育|财经|听新闻|"));
        // 首页栏目：各频道的新闻，新的在前，两条一行
        ListView home = ((PullToRefreshListView) content.findViewById(R.id.mainListView)).getRefreshableView();
        // The header and footer rows are unwrapped, so the count covers only the news rows.
        ListAdapter rows = ((HeaderViewListAdapter) home.getAdapter()).getWrappedAdapter();
        // Six rows of two items each. Row 0's second item is 财经新闻 2 and row 5's second item is
        // 头条新闻 1, matching newest-first order.
        assertEquals(6, rows.getCount());
        assertEquals("财经新闻 2", ((Map<String, ChannelListNewsEntity>) rows.getItem(0)).get("item2").title);
        assertEquals("头条新闻 1", ((Map<String, ChannelListNewsEntity>) rows.getItem(5)).get("item2").title);

        activity.findViewById(R.id.left_item_picture).performClick();
        // Runs the fragment change that the tap posted, before the current tab is read.
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentManager.TAB_PICTURE, UIFragmentManager.getInstance().getCurrentTab());
        assertTrue(UIFragmentManager.getInstance().getCurrentFragment() instanceof CenterImagesFragment);

        press(activity, KeyEvent.KEYCODE_MENU);
        assertTrue(activity.sm.isSecondaryMenuShowing());
        // The menu key opened the right drawer, so this back press only closes it.
        press(activity, KeyEvent.KEYCODE_BACK); // 抽屉开着：返回只关抽屉
        assertFalse(activity.sm.isMenuShowing());
        press(activity, KeyEvent.KEYCODE_BACK); // 不在新闻页：回到新闻页
        assertEquals(UIFragmentManager.TAB_NEWS, UIFragmentManager.getInstance().getCurrentTab());
        assertFalse(activity.isFinishing());

        press(activity, KeyEvent.KEYCODE_BACK);
        // On the news tab with no drawer open, the first back press only shows the toast. The
        // second one finishes the page.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds an entity whose id, URL and title all come from the type. For example, type "1" gives
     * articleId "91", which is checked below.
     */
    private static ChannelListNewsEntity news(String type, String special) {
        ChannelListNewsEntity e = new ChannelListNewsEntity();
        e.articleId = "9" + type;
        e.articleUrl = "http://news-api.example/a/9" + type + ".html";
        e.title = "新闻" + type;
        e.articleType = type;
        e.isSpecial = special;
        return e;
    }

    /** 点开一条新闻：专题先于类型，开浏览页“专题”；12 是图片，13 是视频，其余开文章页 */
    @Test
    public void aNewsItemOpensThePageOfItsKind() {
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Drains the intents started during setup, so each check reads the intent opened by its
        // own call.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // pages opened on start
        }
        // Type 12 with isSpecial "1" still opens the browser with type "专题", because the special
        // flag wins over the type.
        MainPageActivity.openNewsArticle(activity, news("12", "1"), 0, "read_orginal", "101");
        Intent special = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), special.getComponent().getClassName());
        assertEquals("专题", special.getStringExtra("type"));

        // With isSpecial "0", type 12 opens the picture viewer instead.
        MainPageActivity.openNewsArticle(activity, news("12", "0"), 0, "read_orginal", "101");
        assertEquals(DisplayMyPic.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A null isSpecial is not treated as special, so type 13 goes by its type and opens the
        // "视频" page.
        MainPageActivity.openNewsArticle(activity, news("13", null), 0, "read_orginal", "101");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("视频", video.getStringExtra("type"));
        assertEquals("13", video.getStringExtra("articleType"));

        MainPageActivity.openNewsArticle(activity, news("1", null), 2, "read_orginal", "101");
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("91", article.getBundleExtra("bundle").getString("articleId"));
        // The last argument to openNewsArticle becomes "columnId" in the article bundle.
        assertEquals("101", article.getBundleExtra("bundle").getString("columnId"));
    }

    /** 新闻页顶栏：点“菜单”开关左侧菜单，点“我的”开右侧抽屉 */
    @Test
    public void touchesOnTheNewsHeaderToggleTheMenuAndOpenTheRightDrawer() {
        newsserver.NewsServer.ensureStarted();
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // At start the current fragment is the news tab, whose header holds both buttons.
        View news = UIFragmentManager.getInstance().getCurrentFragment().getView();
        ServerSeed.waitUntil("the home column's news", () -> texts(news).contains("财经新闻 3|"));
        // A real touch at the centre of the view, so the header's touch handling is exercised as
        // well as its click listener.
        Touch.tapCentre(news.findViewById(R.id.header_left));
        assertTrue(activity.sm.isMenuShowing());
        Touch.tapCentre(news.findViewById(R.id.header_left));
        assertFalse(activity.sm.isMenuShowing());
        Touch.tapCentre(news.findViewById(R.id.header_right));
        assertTrue(activity.sm.isSecondaryMenuShowing());
    }

    @Test
    public void theScreenStateIsSaved() {
        Bundle saved = new Bundle();
        Robolectric.buildActivity(MainPageActivity.class).setup().saveInstanceState(saved);
        // "android:viewHierarchyState" is the key Activity.onSaveInstanceState uses for its views'
        // saved state.
        assertTrue(saved.containsKey("android:viewHierarchyState"));
    }

    private static void press(MainPageActivity activity, int key) {
        // Calls onKeyDown directly, so the activity's own key handling runs without dispatch
        // through the window. The looper is then idled so that any posted work finishes before the
        // next check.
        activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        ShadowLooper.idleMainLooper();
    }
}
