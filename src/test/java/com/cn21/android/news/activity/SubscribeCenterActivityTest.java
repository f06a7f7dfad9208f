/*
 * Seeds stored columns under 1505 and opens SubscribeCenterActivity, then waits for LoadingMask to
 * hide, which marks the offered columns as loaded. Item clicks move columns between the subed_grid
 * and sub_grid grids. Drags are raw MotionEvents sent through dispatchTouchEvent, with the long
 * press made by advancing the main looper 800 ms between down and move. child idles the looper
 * before reading a cell so the grid has redrawn after each change. Clicking sub_complete saves the
 * order and sends the completion broadcast.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.dao.NavColumnEntityDAO;
import com.cn21.android.news.dao.entity.NavColumnEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 订阅中心: 上面是已订阅的栏目（本地）, 下面是服务端（地区 1518）还没订阅的栏目; 点一下在两边之间移动, 长按拖动换位置,
 * 完成时按新顺序保存。
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeCenterActivityTest {

    @Test
    public void movesColumnsBetweenTheGridsAndSavesTheNewOrder() {
        NavColumnEntityDAO dao = NavColumnEntityDAO.getInstance();
        // Clears the stored columns for 1505 before seeding, so earlier tests do not add rows.
        dao.cleanNavColumnEntityById(1505);
        dao.InsertNavColumnEntity(column("头条", "101"));
        dao.InsertNavColumnEntity(column("科技", "102"));
        newsserver.NewsServer.ensureStarted();

        final SubscribeCenterActivity activity = Robolectric.buildActivity(SubscribeCenterActivity.class).setup().get();
        final GridView subscribed = (GridView) activity.findViewById(R.id.subed_grid);
        final GridView offered = (GridView) activity.findViewById(R.id.sub_grid);
        // The offered grid is filled asynchronously; the hidden LoadingMask marks its arrival.
        ServerSeed.waitUntil("the offered columns",
                () -> activity.findViewById(R.id.LoadingMask).getVisibility() == View.GONE);
        // 服务端也有科技, 但已订阅（同名）, 不再列出; 首页总在最前, 听新闻总在最后
        assertEquals(Arrays.asList("首页", "头条", "科技", "听新闻"), titles(subscribed));
        assertEquals(Arrays.asList("汽车", "旅游"), titles(offered));

        // Clicking position 1 in the offered grid moves 旅游 to the end of the subscribed grid.
        offered.performItemClick(child(offered, 1), 1, 1);
        ServerSeed.waitUntil("旅游 moved up", () -> titles(subscribed).equals(Arrays.asList("首页", "头条", "科技", "听新闻", "旅游")));
        assertEquals(Arrays.asList("汽车"), titles(offered));
        // Position 1 of the subscribed grid is 头条, which goes to the front of the offered grid.
        subscribed.performItemClick(child(subscribed, 1), 1, 1);
        ServerSeed.waitUntil("头条 moved down", () -> titles(offered).equals(Arrays.asList("头条", "汽车")));

        // Long press on 科技 and drag it onto 旅游: the two change places.
        View tech = child(subscribed, 1);
        // After the moves the subscribed grid reads 首页, 科技, 听新闻, 旅游, so 科技 is at position 1 and 旅游
        // at 3.
        View travel = child(subscribed, 3);
        touch(subscribed, MotionEvent.ACTION_DOWN, tech);
        // Holding the finger down for 800 ms turns the press into a long press, which starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        touch(subscribed, MotionEvent.ACTION_MOVE, travel);
        // Moving 科技 from position 1 onto position 3 shifts 听新闻 and 旅游 left by one, giving 首页, 听新闻,
        // 旅游, 科技.
        ServerSeed.waitUntil("科技 dragged", () -> titles(subscribed).equals(Arrays.asList("首页", "听新闻", "旅游", "科技")));
        // Lifting the finger over the same cell ends the drag where it stands.
        touch(subscribed, MotionEvent.ACTION_UP, travel);

        activity.findViewById(R.id.sub_complete).performClick();
        assertTrue(activity.isFinishing());
        // 听新闻 is always put last again when read back.
        assertEquals(Arrays.asList("首页", "旅游", "科技", "听新闻"), titles(dao.getNavColumnEntitiesById(1505)));
        // The completion action must be the last broadcast sent, not just one of them.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(SubscribeCenterActivity.SUBSCRIBE_COMPLETE_INTENT, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aColumnDraggedBackOverTwoCellsLandsWhereItIsDropped() {
        NavColumnEntityDAO dao = NavColumnEntityDAO.getInstance();
        dao.cleanNavColumnEntityById(1505);
        dao.InsertNavColumnEntity(column("头条", "101"));
        dao.InsertNavColumnEntity(column("科技", "102"));
        dao.InsertNavColumnEntity(column("体育", "103"));
        newsserver.NewsServer.ensureStarted();

        final SubscribeCenterActivity activity = Robolectric.buildActivity(SubscribeCenterActivity.class).setup().get();
        final GridView subscribed = (GridView) activity.findViewById(R.id.subed_grid);
        ServerSeed.waitUntil("the offered columns",
                () -> activity.findViewById(R.id.LoadingMask).getVisibility() == View.GONE);
        // The three stored columns are expected between 首页 and 听新闻 in their stored order.
        assertEquals(Arrays.asList("首页", "头条", "科技", "体育", "听新闻"), titles(subscribed));

        // Long press on 体育 and drag it back onto 头条.
        View sports = child(subscribed, 3);
        View headlines = child(subscribed, 1);
        touch(subscribed, MotionEvent.ACTION_DOWN, sports);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        touch(subscribed, MotionEvent.ACTION_MOVE, headlines);
        // Polled until 体育 has left position 3, meaning the drag has been applied.
        ServerSeed.waitUntil("体育 dragged", () -> !titles(subscribed).get(3).equals("体育"));
        touch(subscribed, MotionEvent.ACTION_UP, headlines);
        // Dropped over position 1, 体育 takes that place and 头条 and 科技 each move one place right.
        assertEquals(Arrays.asList("首页", "体育", "头条", "科技", "听新闻"), titles(subscribed));
    }

    /**
     * Every seeded column sits under leftColumnId 1505, the id the tests clear and read back.
     */
    private static NavColumnEntity column(String title, String columnId) {
        NavColumnEntity e = new NavColumnEntity();
        e.title = title;
        e.columnId = columnId;
        e.articleType = "1";
        e.thumbImgUrl = "";
        e.leftColumnId = 1505;
        return e;
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((NavColumnEntity) grid.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private static List<String> titles(List<NavColumnEntity> columns) {
        List<String> titles = new ArrayList<>();
        for (NavColumnEntity e : columns) {
            titles.add(e.title);
        }
        return titles;
    }

    private static View child(GridView grid, int position) {
        // Idling 20 ms lets pending layout run; getChildAt counts from the first visible row, so
        // the position is shifted by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static void touch(GridView grid, int action, View cell) {
        // The event is placed at the centre of the cell in grid coordinates, with downTime 0 and
        // no meta keys, and is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }
}
