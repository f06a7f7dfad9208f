/*
 * Drives BottleArrivedActivity under Robolectric. open builds an Intent that carries a
 * PushBottleEntity under the "PushBottleEntity" key and brings the activity up to visible. The
 * test then advances the main looper's clock. It checks that the page is finishing, that both star
 * views are GONE, and that a FloatWindowService start carries back the same bottle id, relay id
 * and title.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cn21.android.news.R;

import com.cn21.android.news.entity.PushBottleEntity;
import com.cn21.android.news.service.FloatWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * 瓶子到达: 飘动动画放完后关闭页面, 把收到的瓶子交给悬浮窗服务; 星星随之隐去。
 */
@RunWith(RobolectricTestRunner.class)
public class BottleArrivedActivityTest {

    @Test
    public void animationEndHandsTheBottleToTheFloatWindow() {
        BottleArrivedActivity activity = open(7, 71);
        // Advancing the paused main looper by 4000 ms runs every callback the page posted with a
        // delay up to that time. Without this step nothing has ended yet, and isFinishing would
        // still be false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));

        assertTrue(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.star_float_1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.star_float_2).getVisibility());
        PushBottleEntity sent = null;
        // Drains the started-service queue in order, and the last intent that names
        // FloatWindowService wins. If no such service was started, sent stays null and the field
        // reads below throw.
        for (Intent service = shadowOf(activity).getNextStartedService(); service != null;
                service = shadowOf(activity).getNextStartedService()) {
            if (FloatWindowService.class.getName().equals(service.getComponent().getClassName())) {
                sent = (PushBottleEntity) service.getSerializableExtra("PushBottleEntity");
            }
        }
        assertEquals(7, sent.bottleId);
        assertEquals(71, sent.relayId);
        assertEquals("瓶子7", sent.title);
    }

    private BottleArrivedActivity open(int bottleId, int relayId) {
        PushBottleEntity bottle = new PushBottleEntity();
        bottle.bottleId = bottleId;
        bottle.relayId = relayId;
        // The title is derived from the id, so 7 gives "瓶子7", which is exactly what the test
        // asserts.
        bottle.title = "瓶子" + bottleId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottleArrivedActivity.class);
        intent.putExtra("PushBottleEntity", bottle);
        // setup() runs the lifecycle through to resumed, so the views already exist when the test
        // starts advancing the clock.
        return Robolectric.buildActivity(BottleArrivedActivity.class, intent).setup().visible().get();
    }
}
