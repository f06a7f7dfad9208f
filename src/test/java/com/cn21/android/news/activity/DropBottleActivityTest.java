/*
 * Checks the screen shown after a bottle is thrown. It finishes itself about three seconds after
 * start. Only when a bottleArrivedTime extra is present does it also start the main page with
 * clear-top. Time is advanced on the paused main looper with idleFor, so the delayed close runs at
 * a known point.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * 扔瓶子后的画面: 3 秒后自行关闭; 带着到达时间来的回到主页, 没带的只关闭。
 */
@RunWith(RobolectricTestRunner.class)
public class DropBottleActivityTest {

    @Test
    public void closesAfterThreeSecondsAndReturnsHomeWhenTheBottleArrived() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DropBottleActivity.class);
        intent.putExtra("bottleArrivedTime", 1500L);
        intent.putExtra("bottleType", 2);
        DropBottleActivity activity = Robolectric.buildActivity(DropBottleActivity.class, intent).setup().get();

        // 2900 ms falls just short of the close. Another 200 ms reaches 3100 ms, which brackets
        // the three-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP must be set, so activities above an existing main page are
        // cleared when it is brought back.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void withoutArrivalTimeItOnlyCloses() {
        DropBottleActivity activity = Robolectric.buildActivity(DropBottleActivity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(activity.isFinishing());
        // Without the extra, the screen finishes without starting anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
