package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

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

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfitTaskActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /** Task code to "done/needed" as the rows hold them. */
    private static Map<String, String> rows(ProfitTaskActivity page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ProfitTaskEntity task = (ProfitTaskEntity) list.getChildAt(i).getTag();
            rows.put(task.code, task.finishNum + "/" + task.objectNum);
        }
        return rows;
    }

    @Test
    public void listsTheTasksAndReloadsAfterAPublish() {
        String me = ServerSeed.newUser("13900000911");
        String other = ServerSeed.newUser("13900000912");
        ServerSeed.follow(me, other);
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);

        final ProfitTaskActivity page = Robolectric.buildActivity(ProfitTaskActivity.class).setup().get();
        ServerSeed.waitUntil("the tasks", () -> rows(page).size() == 3);
        assertEquals("{publish=0/1, comment=0/3, follow=1/1}", rows(page).toString());

        // Publishing elsewhere posts its result: the page reads the tasks again.
        ServerSeed.publish(me, "任务里的文章");
        EventBusHelper.post(new PublishResultEntity());
        ServerSeed.waitUntil("the reload", () -> "1/1".equals(rows(page).get("publish")));
        assertEquals(0, ((CommonStateView) page.findViewById(R.id.stateView)).getPageState());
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
