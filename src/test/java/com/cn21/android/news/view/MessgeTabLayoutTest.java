/*
 * Inflates the real tab layout into an Activity and finds the MessgeTabLayout as the parent of the
 * tab_msg view. It then drives the layout with touch events from the Touch helper rather than with
 * performClick. The listener records the index and calls selectTab itself, so the colour checks
 * cover the whole round trip from touch to listener and back to the layout.
 */
package com.cn21.android.news.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 消息的三个选项卡: 点一个就换到它(它的字变成选中色); 有新消息的选项卡显示红点, 其余的不显示。
 */
@RunWith(RobolectricTestRunner.class)
public class MessgeTabLayoutTest {

    @Test
    public void aTouchOnATabSwitchesToItAndItsRedPointShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.include_messge_tab_layout);
        final MessgeTabLayout tabs = (MessgeTabLayout) activity.findViewById(R.id.tab_msg).getParent();
        tabs.initViews();
        final int[] picked = {-1};
        tabs.setTabClickListener(index -> {
            picked[0] = index;
            tabs.selectTab(index);
        });
        tabs.setCommentRedPoint(true);
        // Idling the main looper lets layout run, so the red point has a measured width before the
        // check below.
        shadowOf(Looper.getMainLooper()).idle();

        // From the asserted values, the comment tab reports index 1 and the notification tab index
        // 2.
        Touch.tapCentre(activity.findViewById(R.id.tab_comment));
        assertEquals(1, picked[0]);
        // common_f52 is the colour that a selected tab's label is expected to take.
        int chosen = activity.getResources().getColor(R.color.common_f52);
        assertEquals(chosen, ((TextView) activity.findViewById(R.id.tab_comment_tv)).getCurrentTextColor());
        Touch.tapCentre(activity.findViewById(R.id.tab_notification));
        assertEquals(2, picked[0]);
        assertEquals(chosen, ((TextView) activity.findViewById(R.id.tab_notification_tv)).getCurrentTextColor());

        ImageView red = (ImageView) activity.findViewById(R.id.tab_comment_redpoint);
        // The red point must really be drawn: shown through its whole parent chain, holding an
        // image and laid out wider than zero, not merely VISIBLE.
        assertTrue(red.isShown() && red.getDrawable() != null && red.getWidth() > 0);
        // Only the comment tab was flagged, so the message tab's point stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.tab_msg_redpoint).getVisibility());
    }
}
