/*
 * Exercises ProfitTaskActivity against the local news server. rows turns the laid-out task list
 * into a map from each row's task code to its visible texts. The signed-in test compares that map
 * before and after an article is published and a PublishResultEntity is posted on the event bus.
 * The reload must mark the tasks done and change what tapping the third row does. The signed-out
 * test expects the page to end in state 3 once loading (state 1) stops.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.model.ProfitTaskEntityRes.ProfitTaskEntity;
import com.cn21.android.news.model.PublishResultEntity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfitTaskActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /** Task code to what its row shows: the reward, then "done/needed". */
    private static Map<String, String> rows(ProfitTaskActivity page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // A LinkedHashMap keeps the rows in list order, which the exact toString comparison in the
        // test depends on; a repeated code would overwrite the earlier row.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shown = new ArrayList<>();
            // A hidden TextView is left out, so a row without a reward shows just its progress,
            // e.g. "0/1", while the present row shows "+1.00元 0/1".
            for (int id : new int[]{R.id.tv_jifen, R.id.tv_liulb}) {
                TextView t = (TextView) list.getChildAt(i).findViewById(id);
                if (t.getVisibility() == View.VISIBLE) {
                    shown.add(t.getText().toString());
                }
            }
            // Each row carries its ProfitTaskEntity as the view tag, and the entity's code becomes
            // the key.
            rows.put(((ProfitTaskEntity) list.getChildAt(i).getTag()).code, String.join(" ", shown));
        }
        return rows;
    }

    @Test
    public void listsTheTasksAndReloadsAfterAPublish() {
        String me = ServerSeed.newUser("13900000911");
        UserInfoUtil.saveOpenId(me);
        // Login type 1 is the signed-in setting; the signed-out test uses -1 with an empty openid.
        UserInfoUtil.saveUserLoginedType(1);

        final ProfitTaskActivity page = Robolectric.buildActivity(ProfitTaskActivity.class).setup().get();
        ServerSeed.waitUntil("the tasks", () -> rows(page).size() == 3);
        assertEquals("{fist_rec_article=0/1, finish_profile=0/4, present=+1.00元 0/1}", rows(page).toString());
        RecyclerView list = (RecyclerView) page.findViewById(R.id.listView);
        // The advanced task waits for the first recommendation.
        list.getChildAt(2).performClick();
        // The tap raises a dialog, which is dismissed before the reload.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Publishing elsewhere posts its result: the page reads the tasks again.
        ServerSeed.publish(me, "任务里的文章");
        // The publish just above comes first, so the reload this event sets off already sees the
        // new article.
        EventBusHelper.post(new PublishResultEntity());
        // The wait keys on the present row reaching "1/1"; the other rows are checked after it.
        ServerSeed.waitUntil("the reload", () -> "+1.00元 1/1".equals(rows(page).get("present")));
        assertEquals("1/1", rows(page).get("fist_rec_article"));
        assertEquals(0, ((CommonStateView) page.findViewById(R.id.stateView)).getPageState());
        // With the task done, the same row now opens PublishDetailActivity.
        list.getChildAt(2).performClick();
        assertEquals(PublishDetailActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutTheServerRefusesAndThePageShowsTheError() {
        UserInfoUtil.saveOpenId("");
        UserInfoUtil.saveUserLoginedType(-1);
        ProfitTaskActivity page = Robolectric.buildActivity(ProfitTaskActivity.class).setup().get();
        final CommonStateView state = (CommonStateView) page.findViewById(R.id.stateView);
        ServerSeed.waitUntil("the answer", () -> state.getPageState() != 1);
        assertEquals(3, state.getPageState());
    }
}
