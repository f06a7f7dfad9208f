/*
 * Checks that SharePopupAdapter has one cell per share target in a fixed order, each named from
 * the matching string resource. It also checks that setHideLast makes the sixth cell's name and
 * picture invisible while the cell is still returned.
 */
package com.cn21.android.news.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePopupAdapterTest {

    @Test
    public void cellsFollowTheShareTargetsAndTheLastCanBeBlanked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharePopupAdapter adapter = new SharePopupAdapter(activity);
        FrameLayout parent = new FrameLayout(activity);
        // The expected order of the six cells; the adapter's count must equal this array's length.
        int[] names = {R.string.share_weixin_friends, R.string.share_weixin, R.string.share_qq_zone,
                R.string.share_qq, R.string.share_weibo, R.string.share_sms};
        assertEquals(names.length, adapter.getCount());
        for (int i = 0; i < names.length; i++) {
            View cell = adapter.getView(i, null, parent);
            TextView name = (TextView) cell.findViewById(R.id.share_popup_window_item_name_tv);
            assertEquals(activity.getString(names[i]), name.getText().toString());
        }

        adapter.setHideLast(true);
        // Index 5 is the last of the six cells. INVISIBLE keeps the hidden views' space, unlike
        // GONE.
        View last = adapter.getView(5, null, parent);
        assertEquals(View.INVISIBLE, last.findViewById(R.id.share_popup_window_item_name_tv).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.share_popup_window_item_pic_iv).getVisibility());
    }
}
