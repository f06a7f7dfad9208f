/*
 * Checks the personal-centre panel of RightContainerFragment2 against the local server, once with
 * a current login and once with an expired one. The test seeds a user and two share actions on the
 * server. It writes a login into Preferences only after the first-start wipe has run, then hosts
 * the fragment in a main activity and waits for the figures to arrive. Menu rows and tapped rows
 * are checked through the intents the activity shadow records. Rewriting the expiry and hosting a
 * second fragment brings up the login choices.
 */
package com.cn21.android.news.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.activity.ExchangeCreditActivity;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.PublishListActivity;
import com.cn21.android.news.activity.TaskCenterActivity;
import com.cn21.android.news.activity.manage.UIFragmentManager;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * 个人中心菜单（程序里没有页面打开它，这里直接放进主界面）：天翼账号登录着时显示名字、从服务端取来的流量币、积分和等级，
 * 以及菜单（我的任务开任务中心）；登录过期时换成登录方式。
 */
@RunWith(RobolectricTestRunner.class)
public class RightContainerFragment2Test {

    @Before
    @After
    public void freshTabs() {
        ReflectionHelpers.setStaticField(UIFragmentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    /**
     * commitNow attaches the fragment at once, so the returned view is already built from the
     * stored login. A second call creates a separate fragment, which reads the preferences again.
     */
    private static View host(MainPageActivity activity) {
        RightContainerFragment2 fragment = new RightContainerFragment2();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aTianyiUserSeesTheServersFiguresAndAnExpiredLoginSeesLoginChoices() {
        newsserver.NewsServer.ensureStarted();
        String openid = ServerSeed.newUser("13800000221");
        // Two share submissions under the new openid give the server the figures the panel later
        // shows: 10 points at level Lv1.
        ServerSeed.call("api/score/submitScore.do", "openid", openid, "action", "share", "objId", "1");
        ServerSeed.call("api/score/submitScore.do", "openid", openid, "action", "share", "objId", "2");
        Preferences pref = new Preferences(RuntimeEnvironment.getApplication());
        // 首次启动在后台清掉存着的登录信息：等它清完再存登录
        ServerSeed.waitUntil("the first-start wipe", () -> !pref.getBoolean("is_first_use", true));
        // Expiry is stored in seconds as a string. The current time in milliseconds divided by
        // 1000, plus 3600, is one hour ahead, so the login counts as current.
        pref.putString("UP_ACCESSTOKEN", "token-2");
        pref.putString("UP_ExpiresIn", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        pref.putString("UP_DEFUALT_NICK", "小红");
        pref.putInt("UP_ACCOUNT_TPYE", 189);
        // The stored user id is the openid without its first character.
        pref.putString("UP_USER_ID", openid.substring(1));

        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        View panel = host(activity);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_userInfologined).getVisibility());
        assertEquals("小红", text(panel, R.id.tv_userName));
        // The figures come from the server after the view is shown, so the test waits on the level
        // name before it checks the other counts.
        ServerSeed.waitUntil("the user's figures", () -> "Lv1".equals(text(panel, R.id.tv_userLevelName)));
        assertEquals("10", text(panel, R.id.tv_jifenNum));
        assertEquals("0", text(panel, R.id.tv_liulbNum));
        assertEquals("1", text(panel, R.id.tv_userLevel));
        ListView menu = (ListView) panel.findViewById(R.id.lv_rightMenu);
        assertEquals(6, menu.getAdapter().getCount());
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // pages opened on start
        }
        // Passes a real row view from the adapter as the clicked view. Row 0 must open the task
        // centre.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        assertEquals(TaskCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // 行被点在它显示的地方：积分行开积分兑换，消息行开消息页
        Touch.tapCentre(panel.findViewById(R.id.rl_jifen));
        // Each tap starts exactly one activity and the check reads that one intent, so the rows
        // are checked one at a time, in order.
        assertEquals(ExchangeCreditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Touch.tapCentre(panel.findViewById(R.id.rl_msg));
        assertEquals(PublishListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // 登录过期：显示登录方式
        pref.putString("UP_ExpiresIn", String.valueOf(System.currentTimeMillis() / 1000 - 60));
        View expired = host(activity);
        assertEquals(View.VISIBLE, expired.findViewById(R.id.rl_userInfoUnlogin).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.rl_userInfologined).getVisibility());
    }
}
