/*
 * Checks the group chooser: a fresh device logs in and subscribes to groups 2 and 4 on the server,
 * the page lists the server's four groups and ticks those two, and "group_subscribe" broadcasts
 * then toggle ticks and the stored "chooseSize" count. Rows are rebuilt from the adapter to read
 * names and tick marks as strings, and a tapped row opens GroupArticleActivity for that group.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 选栏目: 服务端的栏目逐行列出, 本机订阅了的打勾; 在栏目页订阅/退订后(广播)勾跟着变; 点一行打开该栏目。
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChooseActivityTest {

    @Test
    public void subscribedGroupsAreTickedAndFollowTheSubscribeBroadcast() {
        Context app = RuntimeEnvironment.getApplication();
        // 这页按本机编号认人
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "group-choose-" + System.nanoTime());
        String openid = ServerSeed.call("api/v5/user/login.do", "deviceId", DisplayUtils.getDeviceId(app))
                .getAsJsonObject("user").get("openid").getAsString();
        // Groups 2 and 4 are the second and fourth rows, hence the tick string "0101".
        ServerSeed.call("api/v5/group/follow.do", "openid", openid, "groupIds", "2,4");

        GroupChooseActivity activity = Robolectric.buildActivity(GroupChooseActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.group_listview);
        // The list comes from a server answer, so the checks wait until the adapter holds all four
        // groups.
        ServerSeed.waitUntil("groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("头条,科技,体育,财经", names(list));
        assertEquals("0101", ticks(list));

        // 在体育的栏目页订阅了
        Intent subscribed = new Intent("group_subscribe");
        // Group 3 is the third row; after delivery its tick appears, giving "0111", and chooseSize
        // becomes 3, the number of ticked groups.
        subscribed.putExtra("groupId", 3);
        app.sendBroadcast(subscribed);
        // Idling the main looper delivers the broadcast before the ticks are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0111", ticks(list));
        assertEquals(3, PrefsUtils.getInt("chooseSize", 0));
        // 再退订科技
        Intent unsubscribed = new Intent("group_subscribe");
        // The same action sent for group 2, which is ticked, clears it instead: "0011", and
        // chooseSize falls to 2.
        unsubscribed.putExtra("groupId", 2);
        app.sendBroadcast(unsubscribed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0011", ticks(list));
        assertEquals(2, PrefsUtils.getInt("chooseSize", 0));

        // Position 3 is the fourth row, 财经, so the started intent must carry group_id 4 and that
        // name.
        row(list, 3).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("group_id", 0));
        assertEquals("财经", next.getStringExtra("group_name"));

        // 没有改动记号时返回不带 201
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(false, PrefsUtils.getBoolean("isChange", true));
    }

    /**
     * Builds a new row view from the adapter on each call, with no view to reuse, so the result
     * reflects the adapter's current data rather than what the ListView drew.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((TextView) row(list, i).findViewById(R.id.bank_item_name)).getText());
        }
        return names.toString();
    }

    /**
     * One character per row, '1' when the check mark is visible, e.g. ticks on rows 1 and 3 of
     * four give "0101".
     */
    private static String ticks(ListView list) {
        StringBuilder ticks = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ticks.append(row(list, i).findViewById(R.id.bank_item_check).getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return ticks.toString();
    }
}
