/*
 * Checks the picture viewer end to end: a plain host activity calls GestureImageActivity.launch
 * with three pictures, the intent that launch started is captured and used to build the viewer,
 * and the test then reads the pager and its "n/total" counter. A second launch, opened from
 * another source, shows the counter staying blank until the first page change.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticlePicEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class GestureImageActivityTest {

    @Test
    public void theHandedPicturesAreShownFromTheChosenOneWithACounter() {
        // Three pictures with distinct ids and URLs, so the pager count of 3 and the "x/3" text
        // can be traced back to this list.
        ArrayList<ArticlePicEntity> pictures = new ArrayList<>();
        for (String name : new String[]{"bridge", "tower", "gate"}) {
            ArticlePicEntity p = new ArticlePicEntity();
            p.id = name;
            p.picUrl = "http://images.example/" + name + ".png";
            pictures.add(p);
        }
        // Any activity will do as the caller; only the intent it is asked to start matters.
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        GestureImageActivity.launch(article, pictures, 1, 4096);
        // The viewer is built from the very intent launch produced, so it receives whatever extras
        // launch packed.
        Intent intent = Shadows.shadowOf(article).getNextStartedActivity();
        GestureImageActivity activity = Robolectric.buildActivity(GestureImageActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.gesture_viewpager);
        TextView counter = (TextView) activity.findViewById(R.id.page_text);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // Start index 1 is the second picture, so the counter reads one-based position over count:
        // 1 + 1 = 2 of 3.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter.getText().toString());
        // Moving to index 2 must refresh the counter to "3/3", which shows that it follows page
        // changes and is not set only once.
        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Opened from another source, the counter waits for the first page change.
        GestureImageActivity.launch(article, pictures, 0, 0);
        GestureImageActivity other = Robolectric.buildActivity(GestureImageActivity.class,
                Shadows.shadowOf(article).getNextStartedActivity()).setup().get();
        TextView otherCounter = (TextView) other.findViewById(R.id.page_text);
        // With start index 0 and last argument 0 the counter is still empty after setup.
        assertEquals("", otherCounter.getText().toString());
        ((ViewPager) other.findViewById(R.id.gesture_viewpager)).setCurrentItem(1);
        assertEquals("2/3", otherCounter.getText().toString());
    }
}
