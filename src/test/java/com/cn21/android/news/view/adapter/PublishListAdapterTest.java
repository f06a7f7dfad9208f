/*
 * Runs PublishListAdapter with a created PublishListActivity and four entries whose versions group
 * them into rows, then reads the titles and visibilities back from each row view. Every entry has
 * an empty thumbnail URL, and the one-entry row is expected to hide its image slot.
 */
package com.cn21.android.news.view.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.PublishListActivity;
import com.cn21.android.news.dao.entity.PublishListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 推送历史的行: 相邻同 version 的文章成一行（隔开的同 version 另起一行）, 行首是大图标题, 其余排在小栏; 时间取 version 的月日时分。
 */
@RunWith(RobolectricTestRunner.class)
public class PublishListAdapterTest {

    @Test
    public void adjacentEntriesOfOneVersionShareARow() {
        PublishListActivity activity = Robolectric.buildActivity(PublishListActivity.class).create().get();
        List<PublishListEntity> entries = new ArrayList<PublishListEntity>();
        for (String[] e : Arrays.asList(new String[]{"甲", "20261216101000"}, new String[]{"乙", "20261216101000"},
                new String[]{"丙", "20261216111500"}, new String[]{"丁", "20261216101000"})) {
            PublishListEntity entity = new PublishListEntity();
            entity.title = e[0];
            entity.version = e[1];
            entity.thumbImgUrl = "";
            entries.add(entity);
        }
        PublishListAdapter adapter = new PublishListAdapter(entries, activity, new ListView(activity));
        // Four entries make three rows. The first two share a version and merge. The third has
        // another version. The fourth repeats the first version but is not next to it, so it
        // starts its own row.
        assertEquals(3, adapter.getCount());

        // In the two-entry row the first title goes to the big column and the second to small slot
        // 1.
        View pair = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("12-16 10:10", text(pair, R.id.publish_time));
        assertEquals("甲", text(pair, R.id.publish_big_title));
        assertEquals("乙", text(pair, R.id.publish_item_title_1));
        assertEquals(View.VISIBLE, pair.findViewById(R.id.publis_big_column).getVisibility());

        // A one-entry row puts its title in small slot 1 and hides the big column with GONE.
        View single = adapter.getView(1, null, new FrameLayout(activity));
        assertEquals("12-16 11:15", text(single, R.id.publish_time));
        assertEquals("丙", text(single, R.id.publish_item_title_1));
        assertEquals(View.GONE, single.findViewById(R.id.publis_big_column).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.publish_item_img_1).getVisibility());
        // The fourth entry's separate row shows that grouping compares only neighbouring entries.
        assertEquals("丁", text(adapter.getView(2, null, new FrameLayout(activity)), R.id.publish_item_title_1));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
