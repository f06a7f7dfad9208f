/*
 * Checks the onboarding sex step. A tap on an icon plays an animation, after which the page
 * finishes and opens the age step with type 1 for male or 0 for female. Skip opens MainActivity
 * instead, and it is the tap here that marks the sex as chosen. A second touch during the
 * animation must not start the age step twice.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cn21.android.news.R;
import com.cn21.android.news.Touch;
import com.cn21.android.news.utils.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * 引导第一步：点男或女的图标，动画后带着 1（男）或 0（女）进入选年龄；跳过直接进主界面。
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseSexActivityTest {

    /**
     * Builds a fresh page for each tap and runs two seconds of main-looper time so the delayed
     * start can fire. It checks that the page has finished, then returns the started intent.
     */
    private Intent tap(int iconId) {
        ChooseSexActivity activity = Robolectric.buildActivity(ChooseSexActivity.class).setup().get();
        activity.findViewById(iconId).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void choosingAnIconOpensTheAgeStepWithTheSexAndSkipGoesToMain() {
        Intent male = tap(R.id.male);
        assertEquals(ChooseAgeActivity.class.getName(), male.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the check instead of passing as 0 or 1.
        assertEquals(1, male.getIntExtra("type", -1));

        Intent female = tap(R.id.female);
        assertEquals(ChooseAgeActivity.class.getName(), female.getComponent().getClassName());
        assertEquals(0, female.getIntExtra("type", -1));

        // Picking an icon does not mark the sex as chosen; in this test the flag is first set by
        // skip.
        assertFalse(AccountUtils.hasChosenSex());
        Intent skip = tap(R.id.skip);
        assertEquals(MainActivity.class.getName(), skip.getComponent().getClassName());
        assertTrue(AccountUtils.hasChosenSex());
    }

    @Test
    public void aSecondTouchDuringTheAnimationOpensTheAgeStepOnce() {
        ChooseSexActivity activity = Robolectric.buildActivity(ChooseSexActivity.class).setup().get();
        // Both touches land before any looper time passes, so the second one arrives while the
        // first one's animation is still pending.
        Touch.tapCentre(activity.findViewById(R.id.female));
        Touch.tapCentre(activity.findViewById(R.id.female));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("type", -1));
        // Once the one expected start has been removed, the queue is empty, which proves only one
        // start happened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
