/*
 * Runs the launch screen against the local news server with storage and phone-state permissions
 * granted. The first test covers three launches in order: one brought to the front, a first launch
 * with a set device id whose start-ad, openid and push-openid results are awaited, and a later
 * launch after the first-use flag is cleared. Waiting relies on polling, because the server's
 * answers arrive on other threads while the main looper is advanced by hand.
 */
package com.cn21.android.news.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.MainActivity;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.PushOpenIdHelper;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * 启动页：取开屏广告并存起来，按设备号向服务端要 openid 存下，订阅推送并把推送 openId 交给服务端，首次使用进引导页，以后进主界面；被带到前台时直接关闭。
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstLaunchGoesToGuideThenLaterToMain() throws InterruptedException {
        newsserver.NewsServer.ensureStarted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);

        // 已在运行的任务被带到前台：启动页直接关掉，不再跳转
        Intent front = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Built with FLAG_ACTIVITY_BROUGHT_TO_FRONT, the screen finishes during setup and starts
        // no other screen.
        StartActivity again = Robolectric.buildActivity(StartActivity.class, front).setup().get();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());

        // A fixed ANDROID_ID is set before the first normal launch, so the openid request is made
        // for a known device number.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "start-device-1");
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        // 开屏广告的回答在退出计时（无缓存图时 100 ms）走完前到达：只跑已到时的消息，不拨钟，等它存起来
        long end = System.currentTimeMillis() + 15000;
        while (TextUtils.isEmpty(UserInfoUtil.getStartImageData()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(TextUtils.isEmpty(UserInfoUtil.getStartImageData()));
        // 系统权限对话框的回答：允许了才订阅推送
        first.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(GuideActivity.class.getName(), nextScreen(first));
        assertTrue(first.isFinishing());
        ServerSeed.waitUntil("the openid", () -> !TextUtils.isEmpty(UserInfoUtil.getOpenId()));
        // Once the openid is stored, the interest_init_action preference must read "submit".
        assertEquals("submit", PrefsHelper.getString("interest_init_action", ""));
        // 推送订阅得到的 openId 存在本机并交给服务端
        ServerSeed.waitUntil("the push openid sent", () -> PrefsHelper.getBoolean("key_commit_push_open_id", false));
        assertFalse(TextUtils.isEmpty(PushOpenIdHelper.getSubscribeState(first, 3275649L)));

        // Clearing the first-use flag makes the next launch go to the main screen instead of the
        // guide.
        UserInfoUtil.saveIsFirstUse(false);
        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextScreen(second));
    }

    /** 上次存下的开屏广告数据读不出来（早先版本的格式）：启动页照样走到主界面 */
    @Test
    public void anUnreadableStoredStartAdStillLeadsToMain() {
        newsserver.NewsServer.ensureStarted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // Stored before setup, because the start-ad data is read during launch; the launch must
        // still reach the main screen.
        UserInfoUtil.setStartImageData("{\"id\":7,\"isRed\":true}");
        UserInfoUtil.saveIsFirstUse(false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextScreen(start));
    }

    /** 下一个打开的页面（权限请求之类没有组件名的跳过） */
    private static String nextScreen(StartActivity activity) {
        // A one-element array lets the lambda hand the class name out. getNextStartedActivity
        // removes what it returns, so each poll moves past one intent, and intents without a
        // component are dropped for good.
        String[] name = new String[1];
        ServerSeed.waitUntil("the next screen", () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                name[0] = next.getComponent().getClassName();
            }
            return name[0] != null;
        });
        return name[0];
    }
}
