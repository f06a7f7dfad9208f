/*
 * Runs StartActivity three times in one test, changing stored flags between runs, so the order of
 * the steps matters. nextAfterTimer builds the screen, checks that nothing started at once,
 * advances the main looper by 5 seconds and returns the class that was started. The last run
 * checks the early result path and that the timer firing afterwards starts nothing.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.cn21.android.news.ui.main.GuideActivity;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * 启动页：4 秒后进下一页：第一次用进引导，没选过性别进选性别，否则进主界面；结果码 102 提前进，但只进一次。
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private String nextAfterTimer() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Peeking leaves the queue as it is, so the later getNextStartedActivity still sees what
        // the timer starts.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensGuideThenOnboardingThenMainAndOnlyOnce() {
        newsserver.NewsServer.ensureStarted();
        // Granted before the first launch; the grant stays in place for the later launches.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(GuideActivity.class.getName(), nextAfterTimer());

        // With first use cleared but no guide done, the next page becomes ChooseSexActivity.
        UserInfoUtil.saveIsFirstUse(false);
        assertEquals(ChooseSexActivity.class.getName(), nextAfterTimer());

        AccountUtils.setGuideDone(true);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // the ad screen asks to go on at once; the timer that fires later opens nothing more
        activity.onActivityResult(1, 102, null);
        // Taking the started intent off the queue here means the final null check sees only what
        // the timer might start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
