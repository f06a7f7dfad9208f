/*
 * Builds MyBottleListAdapter over a caller-owned list of MyBottleEntity and inspects the rows that
 * getView returns. Each row shows a title, a station line derived from position and totalNum, and
 * an unread mark driven by status and isClicked. The adapter works on the caller's list itself:
 * clear() empties bottles as well.
 */
package com.cn21.android.news.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.entity.MyBottleEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyBottleListAdapterTest {

    /**
     * Sets only the fields the row binding reads. isClicked stays false unless a test sets it.
     */
    private static MyBottleEntity bottle(String title, int position, int totalNum, int status) {
        MyBottleEntity b = new MyBottleEntity();
        b.bottleTitle = title;
        b.position = position;
        b.totalNum = totalNum;
        b.status = status;
        return b;
    }

    @Test
    public void rowsShowTheStationAndWhetherTheBottleWasRead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<MyBottleEntity> bottles = new ArrayList<MyBottleEntity>();
        // Position 1 with totalNum 3 gives the starting-bottle wording, while position 4 with
        // totalNum 6 gives a numbered station, "第4站，已漂过6站".
        bottles.add(bottle("第一只瓶子", 1, 3, 1));
        bottles.add(bottle("第二只瓶子", 4, 6, 4));
        bottles.add(bottle("第三只瓶子", 2, 2, 1));
        bottles.get(2).isClicked = true;
        MyBottleListAdapter adapter = new MyBottleListAdapter(bottles, activity);
        FrameLayout parent = new FrameLayout(activity);
        assertEquals(3, adapter.getCount());

        View first = adapter.getView(0, null, parent);
        assertEquals("第一只瓶子", ((TextView) first.findViewById(R.id.bottle_title)).getText().toString());
        assertEquals("发起瓶，已漂过3站", ((TextView) first.findViewById(R.id.bottle_position)).getText().toString());
        // Status 1 with isClicked false shows the unread mark.
        assertEquals(View.VISIBLE, first.findViewById(R.id.bottle_red_circle).getVisibility());
        // the unread mark shows a picture
        assertNotNull(((ImageView) first.findViewById(R.id.bottle_red_circle)).getDrawable());

        View second = adapter.getView(1, null, parent);
        assertEquals("第4站，已漂过6站", ((TextView) second.findViewById(R.id.bottle_position)).getText().toString());
        // Status 4 hides the mark with INVISIBLE, which keeps its space in the row.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.bottle_red_circle).getVisibility());

        // A row the user has opened counts as read whatever its status.
        View third = adapter.getView(2, first, parent);
        // Passing the first row back as convertView checks that a recycled row gets its title
        // rebound and its mark turned off.
        assertEquals("第三只瓶子", ((TextView) third.findViewById(R.id.bottle_title)).getText().toString());
        assertEquals(View.INVISIBLE, third.findViewById(R.id.bottle_red_circle).getVisibility());

        adapter.clear();
        // clear() empties the list given to the constructor, so the adapter and the caller share
        // one list.
        assertEquals(0, bottles.size());
        assertEquals(0, adapter.getCount());
    }
}
