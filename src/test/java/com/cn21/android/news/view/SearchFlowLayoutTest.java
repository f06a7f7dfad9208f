/*
 * Fills a SearchFlowLayout from a plain ArrayAdapter of three words. It checks that the layout
 * makes one child per item and that clicking a child passes its index, together with that very
 * child view, to the ItemClickListener.
 */
package com.cn21.android.news.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import com.cn21.android.news.view.common.ItemClickListener;
import com.cn21.android.news.view.common.SearchFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFlowLayoutTest {

    @Test
    public void tappedHistoryWordReportsItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchFlowLayout flowLayout = new SearchFlowLayout(activity);
        // Slot 0 receives the reported position and slot 1 the child view. An array is used
        // because the listener is an anonymous class.
        final Object[] reported = new Object[2];
        flowLayout.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, View child) {
                reported[0] = position;
                reported[1] = child;
            }
        });
        // The listener is set before the adapter, so the children are created with it already in
        // place.
        flowLayout.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"新闻", "体育", "财经"}));

        assertEquals(3, flowLayout.getChildCount());
        View third = flowLayout.getChildAt(2);
        third.performClick();

        assertEquals(2, reported[0]);
        // assertSame requires the clicked child instance itself, not an equal view.
        assertSame(third, reported[1]);
    }
}
