/*
 * Checks that the more-tasks screen lists the tasks stored on the device and opens the right page
 * for each. The test logs a new user in and waits for the first-start wipe before writing the
 * account type and token into DefaultShared. It then runs GetTaskListTask until TaskListDAO holds
 * eight tasks, opens the screen and reads five rows. The row helper builds each row through the
 * adapter's getView and keeps only the visible texts among tv_taskName, tv_jifen and tv_liulb, so
 * a hidden field does not shift the expected lists.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.dao.TaskListDAO;
import com.cn21.android.news.task.GetTaskListTask;
import com.cn21.android.news.utils.DefaultShared;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreTaskActivityTest {

    @BeforeClass
    public static void startServer() {
        // ensureStarted is called once before the class's tests, so the login and task requests
        // below have a server to reach.
        newsserver.NewsServer.ensureStarted();
    }

    private static List<String> row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a fresh row, so the texts read do
        // not depend on list layout or scroll position.
        View row = list.getAdapter().getView(position, null, list);
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.tv_taskName, R.id.tv_jifen, R.id.tv_liulb}) {
            TextView t = (TextView) row.findViewById(id);
            if (t.getVisibility() == View.VISIBLE) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void listsTheStoredTasksThatAreShownAndOpensOnesPage() throws Exception {
        ServerSeed.newUser("13900000981");
        String token = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000981", "phone", "13900000981")
                .getAsJsonObject("user").get("kjToken").getAsString();
        // A first start wipes the stored account in the background: wait for it before storing one.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        DefaultShared.putInt("UP_ACCOUNT_TPYE", 189);
        DefaultShared.putString("UP_ACCESSTOKEN", token);
        // The task list is fetched and stored on the device, as at start-up.
        GetTaskListTask.requestData(false, null);
        // Eight stored tasks must become five rows on screen, so the screen filters the stored
        // list rather than showing all of it.
        ServerSeed.waitUntil("the stored tasks", () -> TaskListDAO.getInstance().getTaskList(0).size() == 8);

        MoreTaskActivity page = Robolectric.buildActivity(MoreTaskActivity.class).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.lv_moreTaskList);
        ServerSeed.waitUntil("the rows", () -> list.getAdapter().getCount() > 0);
        // The three activity stages are not shown; the daily tasks and the two invitation tasks are.
        assertEquals(5, list.getAdapter().getCount());
        List<String> names = new ArrayList<>();
        // The test does not assert the order of the rows; names records each row's first text by
        // position, and indexOf then finds rows by task name.
        for (int i = 0; i < 5; i++) {
            names.add(row(list, i).get(0));
        }
        int invite = names.indexOf("邀请好友");
        assertEquals("[邀请好友, +20]", row(list, invite).toString());
        assertEquals("[分享文章, +5]", row(list, names.indexOf("分享文章")).toString());

        // performItemClick goes through the list's item-click listener, as a tap on that row
        // would.
        list.performItemClick(list.getAdapter().getView(invite, null, list), invite, invite);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("邀请好友", next.getStringExtra("webTitle"));
        // The page that the stand-in serves for the task.
        assertTrue(new String(new URL(next.getStringExtra("outUrl")).openStream().readAllBytes(), "UTF-8").contains("邀请好友"));
        // The invitation-code row must open InviteFeedBackActivity instead of a web page, unlike
        // the invite row above.
        int feedback = names.indexOf("填写邀请码");
        list.performItemClick(list.getAdapter().getView(feedback, null, list), feedback, feedback);
        assertEquals(InviteFeedBackActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
