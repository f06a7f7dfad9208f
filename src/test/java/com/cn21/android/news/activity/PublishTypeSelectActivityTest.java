/*
 * Exercises the group picker used while publishing. signIn() stores a fresh server user before
 * each test, and start() passes the earlier choice, if any, as a GroupEntity extra. The rows
 * arrive from the server asynchronously, so each test waits for the container to fill before
 * reading its children. row() then finds a row by the group name it displays. The chosen group
 * comes back as a Serializable extra alongside a flag that says whether there is data.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.model.GroupEntity;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 发布时选分组: 服务端的分组一行一个, 已选的打勾; 点一行把那个分组交回; 按返回不交回分组。
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTypeSelectActivityTest {

    @Before
    public void signIn() {
        // System.nanoTime() % 10000 makes the phone number differ between runs, so each test signs
        // in as a new user. The suffix can have fewer than four digits.
        UserInfoUtil.saveOpenId(ServerSeed.newUser("1390000" + (System.nanoTime() % 10000)));
        UserInfoUtil.saveUserLoginedType(1);
    }

    @Test
    public void tappedGroupIsHandedBackAndTheEarlierChoiceIsTicked() {
        GroupEntity tech = new GroupEntity();
        tech.groupId = 2;
        tech.groupName = "科技";
        PublishTypeSelectActivity activity = start(tech);
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        // Rows are added only after the server answers; asserting before the first row appears
        // would see an empty container.
        ServerSeed.waitUntil("groups", () -> container.getChildCount() > 0);

        // The server is expected to list four groups.
        assertEquals(4, container.getChildCount());
        View techRow = row(container, "科技");
        assertEquals(View.VISIBLE, techRow.findViewById(R.id.publish_type_group_check).getVisibility());
        View sportsRow = row(container, "体育");
        // Unselected rows keep the tick INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, sportsRow.findViewById(R.id.publish_type_group_check).getVisibility());

        sportsRow.performClick();
        assertTrue(activity.isFinishing());
        // A tap finishes the picker with result code 1, the need-data flag set, and the tapped
        // group (id 3, "体育") under the key used for input.
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertTrue(data.getBooleanExtra("publish_select_data_need_data", false));
        GroupEntity chosen = (GroupEntity) data.getSerializableExtra("publish_select_data");
        assertEquals(3, chosen.groupId);
        assertEquals("体育", chosen.groupName);
    }

    @Test
    public void backHandsNoGroup() {
        PublishTypeSelectActivity activity = start(null);
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        ServerSeed.waitUntil("groups", () -> container.getChildCount() > 0);
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        Intent data = shadowOf(activity).getResultIntent();
        // The default of true makes the check fail unless the flag was written as false; back
        // still sets a result intent, just without a group.
        assertFalse(data.getBooleanExtra("publish_select_data_need_data", true));
        assertNull(data.getSerializableExtra("publish_select_data"));
    }

    private static PublishTypeSelectActivity start(GroupEntity selected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishTypeSelectActivity.class);
        // With no earlier choice the extra is left out altogether instead of being put as null.
        if (selected != null) {
            intent.putExtra("publish_select_data", selected);
        }
        return Robolectric.buildActivity(PublishTypeSelectActivity.class, intent).setup().get();
    }

    private static View row(ViewGroup container, String name) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.publish_type_group_name)).getText())) {
                return row;
            }
        }
        // Failing here names the missing group instead of letting a null row cause a
        // NullPointerException further on.
        throw new AssertionError("no row " + name);
    }
}
