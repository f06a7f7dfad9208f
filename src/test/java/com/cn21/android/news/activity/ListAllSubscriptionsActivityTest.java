/*
 * Drives the subscription manager against the local news server and checks what reaches the
 * SubscribeDAO singleton. Loading is asynchronous, so the test polls the adapters through
 * ServerSeed.waitUntil rather than idling a looper. Rows are real list children, laid out on
 * demand by row(), and ticks are sent straight to each row's tick icon. After back, the stored
 * entities and the last broadcast are compared.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.dao.SubscribeDAO;
import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 订阅栏目管理: 左边是服务端的媒体分类, 右边是选中分类下的媒体; 勾选的媒体存进本地订阅, 返回时广播刷新。
 */
@RunWith(RobolectricTestRunner.class)
public class ListAllSubscriptionsActivityTest {

    @Test
    public void ticksPressesOfTwoClassesIntoTheLocalSubscriptions() {
        // The server has to be running before setup(), because the activity asks it for the
        // classes as it starts.
        newsserver.NewsServer.ensureStarted();
        final ListAllSubscriptionsActivity activity =
                Robolectric.buildActivity(ListAllSubscriptionsActivity.class).setup().get();
        final ListView classes = (ListView) activity.findViewById(R.id.presses_lv);
        final ListView presses = (ListView) activity.findViewById(R.id.subs_lv);
        // The presses list filling up also proves that the classes arrived and the first class was
        // selected.
        ServerSeed.waitUntil("the classes and the first one's presses",
                () -> titles(presses).equals(Arrays.asList("城市晨报", "城市晚报")));
        assertEquals(Arrays.asList("报纸", "杂志"), texts(classes, R.id.press_title));

        // 勾上又取消: 什么也不存
        View morning = row(presses, 0).findViewById(R.id.subs_added_iv);
        // A tick is written to the DAO at once, under subscription id 311 for this press.
        morning.performClick();
        assertEquals("城市晨报", SubscribeDAO.getInstance().GetSubscriptionDetailEntity(311).title);
        // The row is looked up again, since the list may rebuild its children after a tick. The
        // second tap removes entry 311.
        row(presses, 0).findViewById(R.id.subs_added_iv).performClick();
        assertNull(SubscribeDAO.getInstance().GetSubscriptionDetailEntity(311));
        row(presses, 1).findViewById(R.id.subs_added_iv).performClick();

        // Position 1 with id 1 selects the second class, 杂志, and the test then waits for its
        // presses to load.
        classes.performItemClick(row(classes, 1), 1, 1);
        ServerSeed.waitUntil("the magazines", () -> titles(presses).equals(Arrays.asList("科技周刊")));
        row(presses, 0).findViewById(R.id.subs_added_iv).performClick();

        activity.findViewById(R.id.sub_back_btn).performClick();
        assertTrue(activity.isFinishing());
        List<String> stored = new ArrayList<>();
        for (SubscriptionDetailEntity e : SubscribeDAO.getInstance().getSubscriptionEntities()) {
            stored.add(e.title + "/" + e.listIds + "/" + e.subscribeId);
        }
        // Each entry is formatted as title/listIds/subscribeId. 城市晨报 is missing because its tick
        // was undone, and both kept presses carry subscribeId 0.
        assertEquals(Arrays.asList("城市晚报/132c/0", "科技周刊/133c/0"), stored);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, since others may have been sent earlier in the run.
        assertEquals(ListAllSubscriptionsActivity.SUBSCRIBE_COMPLETE_INTENT, sent.get(sent.size() - 1).getAction());
    }

    /**
     * Titles come from the adapter items, not from views, so no layout is needed.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((SubscriptionDetailEntity) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * A ListView creates children only during layout. Measuring and laying it out at an exact
     * 540×3000 px forces the visible rows to exist.
     */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 540, 3000);
        // getChildAt counts from the first visible row, so the position is shifted by
        // getFirstVisiblePosition(). A row that falls outside the 3000 px height gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
