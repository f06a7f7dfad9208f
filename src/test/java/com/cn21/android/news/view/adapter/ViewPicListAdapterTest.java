/*
 * Turns night mode on through the app's Preferences before building a ViewPicListAdapter. It then
 * checks that the first picture row's title shows the entity's title in the night title colour
 * resource.
 */
package com.cn21.android.news.view.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ViewPicListAdapterTest {

    @Test
    public void atNightAPictureRowUsesTheNightTitleColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The preference is written before the adapter and the row exist, so the night setting is
        // already stored when getView binds the title.
        new Preferences(activity).putBoolean(R.string.pref_key_nightMode, true);
        ArrayList<ChannelListNewsEntity> pictures = new ArrayList<ChannelListNewsEntity>();
        pictures.add(new ChannelListNewsEntity());
        pictures.get(0).title = "美图 1";
        ListView list = new ListView(activity);
        // The same ListView serves as the adapter's list argument and as the parent passed to
        // getView. Only title is set on the entity.
        TextView title = (TextView) new ViewPicListAdapter(pictures, list).getView(0, null, list).findViewById(R.id.viewpic_title);
        assertEquals("美图 1", title.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.night_pic_title_color), title.getCurrentTextColor());
    }
}
