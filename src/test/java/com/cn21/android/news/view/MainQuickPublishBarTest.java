/*
 * Exercises MainQuickPublishBar through its PublishClickListener, recording each callback as a
 * string in a list so that both the events and their order can be asserted. One test taps the
 * content area. The other steps the main looper by hand so that a second showWithText arrives
 * while a fadeOut is still running.
 */
package com.cn21.android.news.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainQuickPublishBarTest {

    @Test
    public void tapOnTheBarReportsPublishThenHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainQuickPublishBar bar = new MainQuickPublishBar(activity);
        final List<String> events = new ArrayList<String>();
        bar.setClickListener(new PublishClickListener() {
            @Override
            public void onQuickPublishClick(boolean fromPoint) {
                events.add("publish:" + fromPoint);
            }

            @Override
            public void onBarHidden() {
                events.add("hidden");
            }
        });

        // One tap on the content must report a publish with fromPoint true and then hide the bar,
        // in that order and with nothing else.
        bar.findViewById(R.id.mqp_content).performClick();

        assertEquals(Arrays.asList("publish:true", "hidden"), events);
    }

    @Test
    public void aBarShownAgainJustAfterFadingOutStaysShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainQuickPublishBar bar = new MainQuickPublishBar(activity);
        final List<String> events = new ArrayList<String>();
        bar.setClickListener(new PublishClickListener() {
            @Override
            public void onQuickPublishClick(boolean fromPoint) {
            }

            @Override
            public void onBarHidden() {
                events.add("hidden");
            }
        });
        bar.showWithText("http://news.example/1");
        // Idling runs every queued main-thread task, so the first show has finished before the
        // fade begins.
        ShadowLooper.idleMainLooper();
        bar.fadeOut();
        // the fade-out starts; the bar is shown again before it ends
        ShadowLooper.runMainLooperOneTask();
        bar.showWithText("http://news.example/2");
        // Draining the rest of the queue lets the interrupted fade finish. The second show must
        // win: the content stays VISIBLE and onBarHidden never fires, which the empty list checks.
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, bar.findViewById(R.id.mqp_content).getVisibility());
        assertEquals(new ArrayList<String>(), events);
    }
}
