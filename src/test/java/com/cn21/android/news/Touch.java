package com.cn21.android.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tests' finger: touches a view where a user would, at the centre of what it shows on the screen, by sending
 * the touch to its window's root, so the view that really lies under that point gets it (not performClick()).
 */
public final class Touch {

    private Touch() {
    }

    /** Touches the centre of v (down, then up) and runs what the touch posts on the main looper. */
    public static void tapCentre(View v) {
        assertTrue(name(v) + " is not shown", v.isShown());
        assertTrue(name(v) + " has no size: " + v.getWidth() + " x " + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        tapAt(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    /** Touches the window whose root is given at (x, y) of the window. */
    public static void tapAt(View root, float x, float y) {
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        event = MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(View v) {
        return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
    }
}
