/*
 * Exercises BottleInfoActivity against the test server, which is reached through ServerSeed. The
 * first test seeds two users, a bottle and one relay reply, then opens the page twice: once as a
 * plain viewer and once as a picked-up bottle. It then follows the relay and back buttons. The
 * other tests ask for an id the server does not hold, and pass arrival, creation and expiry times
 * that have already run out. Data that arrives asynchronously is polled with ServerSeed.waitUntil
 * before any assertion, and rows turns the list adapter into comparable strings.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.entity.BottleInfoReplyEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 漂流瓶详情: 标题、站数和漂流路线; 捡到的瓶子可接力, 不接力就离开则扔回海里; 只是看自己的瓶子时没有这两个按钮。
 */
@RunWith(RobolectricTestRunner.class)
public class BottleInfoActivityTest {

    @Test
    public void showsTheRouteAndThrowsAPickedBottleBack() {
        // The two logins create the device users that the later calls refer to by deviceId.
        ServerSeed.call("api/v5/user/login.do", "deviceId", "bottle-dev-a", "nickName", "寄瓶人");
        ServerSeed.call("api/v5/user/login.do", "deviceId", "bottle-dev-b", "nickName", "接力人");
        // The bottleId returned by createBottle is reused below as the page's bottleId and also as
        // its relayId.
        String id = ServerSeed.call("api/bottle/createBottle.do", "deviceId", "bottle-dev-a", "cmtContent", "从海边寄出")
                .get("bottleId").getAsString();
        // Adds a second station, posted by the second user. The route checks below rely on there
        // being exactly two entries.
        ServerSeed.call("api/bottle/replyRelayBottle.do", "deviceId", "bottle-dev-b", "relayId", id, "cmtContent", "接力一下");

        // 只是看: 没有接力与扔回的按钮
        BottleInfoActivity mine = Robolectric.buildActivity(BottleInfoActivity.class,
                new Intent().putExtra("bottleId", Integer.parseInt(id))).setup().get();
        // Without the "bottle_from_pick_up" extra, the page only shows the bottle, so both action
        // buttons stay GONE.
        assertEquals(View.GONE, mine.findViewById(R.id.drop_bottle).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.parti_bottle).getVisibility());

        // The pick-up marker extra switches the page into picked-bottle mode, and relayId is given
        // the same value as bottleId.
        Intent picked = new Intent().putExtra("bottleId", Integer.parseInt(id)).putExtra("relayId", Integer.parseInt(id))
                .putExtra("bottle_from_pick_up", "bottle_from_pick_up");
        BottleInfoActivity page = Robolectric.buildActivity(BottleInfoActivity.class, picked).setup().get();
        TextView stations = (TextView) page.findViewById(R.id.totle_reply_num);
        ListView route = (ListView) page.findViewById(R.id.bottle_info_listview);
        // The page loads asynchronously. The test waits until the station count reads "2站" and the
        // list holds both replies before checking anything.
        ServerSeed.waitUntil("the bottle", () -> "2站".equals(stations.getText().toString()) && rows(route).size() == 2);
        assertEquals("从海边寄出", ((TextView) page.findViewById(R.id.bottle_title)).getText().toString());
        // Rows come out as position, nickname and comment, in route order: the sender is station 1
        // and the relayer is station 2.
        assertEquals("[1 寄瓶人 从海边寄出, 2 接力人 接力一下]", rows(route).toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.parti_bottle).getVisibility());

        page.findViewById(R.id.parti_bottle).performClick();
        // getNextStartedActivity removes the intent from the queue, so the back-press check below
        // sees only the start that follows it.
        Intent relay = shadowOf(page).getNextStartedActivity();
        assertEquals(PublishBottleActivity.class.getName(), relay.getComponent().getClassName());
        assertEquals("从海边寄出", relay.getBundleExtra("SHARE_BUNDLE").getString("SHARE_TITLE"));

        // 没接力就返回: 瓶子扔回海里
        page.findViewById(R.id.sub_back_btn).performClick();
        // Leaving without relaying opens DropBottleActivity and also finishes the page.
        assertEquals(DropBottleActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The broadcast list holds every intent sent so far in the run, so only the newest one is
        // checked.
        assertEquals("BOTTLE_STATUS_CHANGED", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aBottleTheServerNoLongerHasShowsTheFailViewAndRelayWaitsForIt() {
        // This id is never created by this test, so the server answers that it has no such bottle.
        Intent picked = new Intent().putExtra("bottleId", 987654).putExtra("relayId", 987654)
                .putExtra("bottle_from_pick_up", "bottle_from_pick_up");
        BottleInfoActivity page = Robolectric.buildActivity(BottleInfoActivity.class, picked).setup().get();
        // A failed load is shown by the fail view turning VISIBLE while the loading mask turns
        // GONE.
        ServerSeed.waitUntil("the fail view", () -> page.findViewById(R.id.loadingFail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.LoadingMask).getVisibility());
        // With no bottle data loaded, a tap on relay starts nothing.
        page.findViewById(R.id.parti_bottle).performClick();
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void anExpiredArrivedBottleHasDriftedAway() {
        // The bottle was created 60000 ms before it arrived but has a 30000 ms expiry, so it has
        // already run out when the page opens.
        long now = System.currentTimeMillis();
        Intent late = new Intent().putExtra("bottleId", 7).putExtra("bottleArrivedTime", now)
                .putExtra("createTime", now - 60000L).putExtra("expireTime", 30000L);
        BottleInfoActivity page = Robolectric.buildActivity(BottleInfoActivity.class, late).setup().get();
        // The expired layout has no route list at all, so findViewById returns null.
        assertEquals(null, page.findViewById(R.id.bottle_info_listview));

        // From the expired view, back opens MainPageActivity and finishes this page.
        page.findViewById(R.id.bottle_back).performClick();
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The null check covers a list whose adapter has not been set yet. Items of any other type
        // are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof BottleInfoReplyEntity) {
                BottleInfoReplyEntity e = (BottleInfoReplyEntity) adapter.getItem(i);
                rows.add(e.position + " " + e.userNickName + " " + e.cmtContent);
            }
        }
        return rows;
    }
}
