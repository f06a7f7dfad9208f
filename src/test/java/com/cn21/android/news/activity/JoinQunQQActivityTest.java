/*
 * Robolectric tests for the group-joining screen, which reads its groups from a JSON string passed
 * as the "qun_info" extra. The first test checks that each list entry becomes a row showing its
 * name, status and number, and that tapping the row of a status-1 group copies its number to the
 * clipboard and shows a toast. The second test checks that a missing extra or an empty list shows
 * the failure panel, and that the footer's back button finishes the page.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoinQunQQActivityTest {

    /**
     * The extra is put only for a non-null argument, so open(null) starts the page with no
     * "qun_info" at all. setup() runs create, start and resume before the activity is returned.
     */
    private static JoinQunQQActivity open(String qunInfo) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JoinQunQQActivity.class);
        if (qunInfo != null) {
            start.putExtra("qun_info", qunInfo);
        }
        return Robolectric.buildActivity(JoinQunQQActivity.class, start).setup().get();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row on each call. That row is never
        // attached to the list, so a tap on it reaches only the row's own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theGroupsAreListedAndTappingAnOpenOneCopiesItsNumber() {
        JoinQunQQActivity activity = open("{\"defaultKey\":\"k1\",\"list\":["
                + "{\"number\":\"012345\",\"key\":\"k1\",\"name\":\"读者一群\",\"status\":0},"
                + "{\"number\":\"678901\",\"key\":\"k2\",\"name\":\"读者二群\",\"status\":1}]}");
        ListView list = (ListView) activity.findViewById(R.id.qun_list);
        // Two entries in the JSON give two rows. The group keys play no part in the count.
        assertEquals(2, list.getAdapter().getCount());

        View full = row(list, 0);
        assertEquals("读者一群", ((TextView) full.findViewById(R.id.club_name_txt)).getText().toString());
        // The first group has status 0 and is shown with the "(已满)" label.
        assertEquals("(已满)", ((TextView) full.findViewById(R.id.club_status_txt)).getText().toString());

        View open = row(list, 1);
        assertEquals("678901", ((TextView) open.findViewById(R.id.club_number_txt)).getText().toString());
        open.findViewById(R.id.qun_list_item).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("678901", clipboard.getText().toString());
        assertEquals("群678901已复制到粘贴板", ShadowToast.getTextOfLatestToast());
        // Once the list has loaded, the loading mask is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.LoadingMask).getVisibility());
    }

    @Test
    public void withoutAListTheFailurePanelShowsAndBackCloses() {
        JoinQunQQActivity activity = open(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingFail).getVisibility());
        // This builds a second activity whose "list" array is present but empty. It still shows
        // the failure panel; a missing extra is not the only case that does.
        assertEquals(View.VISIBLE, open("{\"list\":[]}").findViewById(R.id.loadingFail).getVisibility());
        activity.findViewById(R.id.setting_footer_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
