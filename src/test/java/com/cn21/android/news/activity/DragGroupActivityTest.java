/*
 * Drives the channel-editing grid against the seeded test server. A fresh user follows two groups,
 * so the grid shows their channels first, followed by the others. The test adds one other channel,
 * removes one of its own, and expects back press to save the new order and post exactly one
 * MaterialGroupEvent. An otto subscriber collects the posts. The grid helpers force a layout
 * before every read, because a RecyclerView creates its child views only when laid out.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.MaterialGroupEvent;
import com.cn21.android.news.model.GroupEntity;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道编辑: 服务端的频道分成"我的"和"其他"; 点其他的加进我的, 点删除移到其他; 返回时存下并通知新的频道和选中项。
 */
@RunWith(RobolectricTestRunner.class)
public class DragGroupActivityTest {

    /**
     * Registered on the event bus for the test's duration. Every posted MaterialGroupEvent is
     * appended, so the test can count and inspect them after back press.
     */
    public static class Listener {
        final List<MaterialGroupEvent> events = new ArrayList<MaterialGroupEvent>();

        @Subscribe
        public void onGroups(MaterialGroupEvent event) {
            events.add(event);
        }
    }

    @Test
    public void addedAndRemovedChannelsAreSavedAndAnnounced() {
        // The nanoTime suffix gives each run a new phone number, so follows left on the shared
        // server by earlier runs cannot change the grid.
        String openid = ServerSeed.newUser("131" + (System.nanoTime() % 100000000));
        // The followed ids form the user's own section. Per the checks below, that section shows a
        // remove icon on each cell (科技) and the rest do not (体育).
        ServerSeed.call("api/v5/group/follow.do", "openid", openid, "groupIds", "2,4");
        UserInfoUtil.saveOpenId(openid);
        UserInfoUtil.saveUserLoginedType(1);
        Listener listener = new Listener();
        EventBusHelper.register(listener);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DragGroupActivity.class);
        // Index 1 in the starting order is 财经. The event must report where it ends up, not this
        // index.
        intent.putExtra("selectedPostion", 1); // 财经
        DragGroupActivity activity = Robolectric.buildActivity(DragGroupActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.include_drag_group_recyclerView);
        // Channels load asynchronously, so waitUntil polls until all four cells are bound.
        ServerSeed.waitUntil("channels", () -> names(grid).size() == 4);
        assertEquals("[科技, 财经, 头条, 体育]", names(grid).toString());
        assertEquals(View.VISIBLE, cell(grid, "科技").findViewById(R.id.group_drag_remove_iv).getVisibility());
        assertEquals(View.GONE, cell(grid, "体育").findViewById(R.id.group_drag_remove_iv).getVisibility());

        // Trace from [科技, 财经 | 头条, 体育]: tapping 体育 adds it to mine, giving [科技, 财经, 体育 | 头条].
        // Removing 科技 moves it to the head of the others, giving [财经, 体育 | 科技, 头条].
        cell(grid, "体育").performClick();
        cell(grid, "科技").findViewById(R.id.group_drag_remove_iv).performClick();
        assertEquals("[财经, 体育, 科技, 头条]", names(grid).toString());
        // Saving and posting happen on back press, so the finish state, the event and the
        // preference are all checked after this call.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        // One event after two edits means the screen posts once on exit, not once per change.
        assertEquals(1, listener.events.size());
        MaterialGroupEvent event = listener.events.get(0);
        List<String> mine = new ArrayList<String>();
        for (GroupEntity group : event.subscribeGroups) {
            mine.add(group.groupName);
        }
        assertEquals("[财经, 体育]", mine.toString());
        // 选中的财经现在排第一
        assertEquals(0, event.currentSelection);
        // The saved string is checked only for the relative order of the names, not for its exact
        // format.
        String saved = PrefsUtils.getString("key_channel_groups", "");
        assertTrue(saved, saved.indexOf("财经") < saved.indexOf("体育") && saved.indexOf("体育") < saved.indexOf("科技"));
        // Unregistering keeps later tests that post on the same bus from feeding this listener.
        EventBusHelper.unregister(listener);
    }

    /**
     * Lays the grid out, then collects the text of each child that has a name view. Children
     * without one are skipped.
     */
    private static List<String> names(RecyclerView grid) {
        layout(grid);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.group_drag_name_tv);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns the first laid-out child whose name text matches. If the channel is not on screen,
     * the test fails.
     */
    private static View cell(RecyclerView grid, String name) {
        layout(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView nameView = (TextView) grid.getChildAt(i).findViewById(R.id.group_drag_name_tv);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no channel " + name);
    }

    /**
     * An exact 1080×1920 measure and layout, so the grid binds all four channels without
     * scrolling.
     */
    private static void layout(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
    }
}
