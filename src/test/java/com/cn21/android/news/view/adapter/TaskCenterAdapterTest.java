/*
 * Drives TaskCenterAdapter through setData and getView. Task rows show either a credit or a gift
 * count, and one extra trailing row, with no item behind it, follows the tasks. Rows are built on
 * a throwaway FrameLayout parent, and one task row is passed back as convertView to check that the
 * extra row undoes what a task row set.
 */
package com.cn21.android.news.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.entity.TaskInfo;
import com.cn21.android.news.entity.UserTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TaskCenterAdapterTest {

    /**
     * Builds a task with a nested UserTask. In each test task either credit or giftNum is zero,
     * which decides the reward label that shows.
     */
    private static TaskInfo task(String name, int credit, int giftNum, int status) {
        TaskInfo t = new TaskInfo();
        t.taskName = name;
        t.credit = credit;
        t.giftNum = giftNum;
        t.userTask = new UserTask();
        t.userTask.status = status;
        return t;
    }

    @Test
    public void tasksGetRowsAndATrailingMoreRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaskCenterAdapter adapter = new TaskCenterAdapter(activity);
        FrameLayout parent = new FrameLayout(activity);
        // Before setData there are no rows at all, not even the trailing one.
        assertEquals(0, adapter.getCount());

        ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>();
        tasks.add(task("签到", 5, 0, 2));
        tasks.add(task("分享", 0, 3, 0));
        tasks.add(task("阅读", 10, 0, 1));
        adapter.setData(tasks);
        // Three tasks give four rows. The fourth is the extra row, so getItem(3) is null while
        // getItem(1) returns the very task object.
        assertEquals(4, adapter.getCount());
        assertSame(tasks.get(1), adapter.getItem(1));
        assertNull(adapter.getItem(3));

        // Credit 5 with giftNum 0 gives a credit label of "+5" and hides the gift label with GONE.
        // As row 0, its line above is INVISIBLE.
        View first = adapter.getView(0, null, parent);
        assertEquals("签到", ((TextView) first.findViewById(R.id.tv_taskName)).getText().toString());
        assertEquals("+5", ((TextView) first.findViewById(R.id.tv_jifen)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.tv_liulb).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_aboveLine).getVisibility());

        // With credit 0 and giftNum 3 the labels swap: the credit label is GONE and the gift label
        // reads "+3".
        View gift = adapter.getView(1, null, parent);
        assertEquals(View.GONE, gift.findViewById(R.id.tv_jifen).getVisibility());
        assertEquals("+3", ((TextView) gift.findViewById(R.id.tv_liulb)).getText().toString());

        // The trailing row hides the rewards area and its lower line, keeping their space with
        // INVISIBLE.
        View more = adapter.getView(3, null, parent);
        assertEquals("更多任务 >", ((TextView) more.findViewById(R.id.tv_taskName)).getText().toString());
        assertEquals(View.INVISIBLE, more.findViewById(R.id.ll_taskRewards).getVisibility());
        assertEquals(View.INVISIBLE, more.findViewById(R.id.tv_belowLine).getVisibility());
        // The completed task's row, reused for the "more" row, is white again.
        View recycled = adapter.getView(3, first, parent);
        // The colour is compared with Color.WHITE as an exact int, so any leftover tint or alpha
        // from the status-2 row fails.
        assertEquals(Color.WHITE, ((TextView) recycled.findViewById(R.id.tv_taskName)).getCurrentTextColor());

        // An empty list is ignored: the tasks already shown stay.
        adapter.setData(new ArrayList<TaskInfo>());
        // The count stays 4: the three earlier tasks plus the extra row.
        assertEquals(4, adapter.getCount());
    }
}
