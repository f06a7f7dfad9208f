/*
 * Tests the task-center page against the local news server. The first test seeds a user's credits
 * through server calls, stores the login in shared preferences and opens the page. It then checks
 * the task count, the ring's percentage, the task list and the first stage's coin claim, and
 * follows the last row to the next page. The second test checks the static getProgressRate split
 * of the ring, and the third checks that account type 1 gets the failure view. Both page tests
 * wait for the first-start wipe before writing preference keys, because that wipe would erase
 * them.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.manage.UserInfoManager;
import com.cn21.android.news.entity.TaskInfo;
import com.cn21.android.news.utils.DefaultShared;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskCenterActivityTest {

    /**
     * Runs once before any test, so every seeding call and page load has a server to answer it.
     */
    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * Casts the found view to TextView, so an id that is missing or not a TextView fails with an
     * exception rather than an assertion.
     */
    private static String text(TaskCenterActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The page drawn at 480x800 with real pixels: the ring (TaskRoundImageView) draws its pictures as bitmaps. */
    private static void draw(TaskCenterActivity page) {
        // EXACTLY specs force the 480x800 size whatever the layout asks for. Drawing into a real
        // ARGB_8888 bitmap runs the ring's draw code, and the progress number is only asserted
        // after a draw.
        View screen = page.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        screen.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void showsTodaysActivityAndClaimsTheFirstStagesCoins() {
        // Creates the user on the server, then logs in to get the kjToken that the score calls and
        // the page's stored login need.
        ServerSeed.newUser("13900000971");
        JsonObject login = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000971", "phone", "13900000971");
        String token = login.getAsJsonObject("user").get("kjToken").getAsString();
        // Two shares and a comment today: 15 credits, past the first stage (10).
        ServerSeed.call("api/v1/action/doScore.do", "accessToken", token, "code", "share_common");
        ServerSeed.call("api/v1/action/doScore.do", "accessToken", token, "code", "share_common");
        ServerSeed.call("api/v1/action/doScore.do", "accessToken", token, "code", "review_common");
        // A first start wipes the stored account in the background: wait for it before storing one.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        // The page is given type 189 here, while the third test shows that type 1 gets no task
        // list.
        DefaultShared.putInt("UP_ACCOUNT_TPYE", 189);
        DefaultShared.putString("UP_ACCESSTOKEN", token);
        DefaultShared.putString("UP_USER_ID", "971");

        final TaskCenterActivity page = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        // The tasks load asynchronously, and the "任务" suffix only appears once the server's answer
        // is applied, so the test waits before it asserts the exact text.
        ServerSeed.waitUntil("the tasks", () -> text(page, R.id.tv_taskPercent).endsWith("任务"));
        assertEquals("0/5任务", text(page, R.id.tv_taskPercent));
        // Through getProgressRate with three stages the rate is 5/12 + 0.5 × 7/24 = 0.5625, which
        // the page shows as 56.
        draw(page);
        // (15 - 10) / (20 - 10) of the second part of the ring: 56.
        assertEquals("56", text(page, R.id.tv_progressNum));
        ListView list = (ListView) page.findViewById(R.id.lv_taskList);
        // There are four rows, and index 3 is the row that is clicked later to reach
        // MoreTaskActivity.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("分享文章", ((TaskInfo) list.getAdapter().getItem(0)).taskName);
        // Before the claim, the exchange tip is visible and offers the first stage's coin.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_exchangeText).getVisibility());
        assertEquals("1流量币", text(page, R.id.tv_exchangeTip));

        // The user taps the ring to claim the first stage.
        page.findViewById(R.id.tiv_taskProgress).performClick();
        // The claim goes to the server, and the exchange tip hiding marks the answer. The hint
        // then shows the next stage's reward.
        ServerSeed.waitUntil("the claim", () -> page.findViewById(R.id.ll_exchangeText).getVisibility() == View.GONE);
        assertEquals("领取3流量币", text(page, R.id.tv_getLiubHint2));
        draw(page);
        // One coin appears both in the locally cached user info and in a fresh server login, so
        // the claim updated both.
        assertEquals(1, UserInfoManager.getUserInfo(971).coin);
        assertEquals(1, ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000971", "phone", "13900000971")
                .getAsJsonObject("user").get("kcoin").getAsInt());

        // The last row leads to the other tasks.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        // getNextStartedActivity returns the intent fired by the row click, so the started class
        // can be checked without launching it.
        assertEquals(MoreTaskActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Stages {30, 60, 100} split the ring into 5/12 up to the first stage and 7/24 for each later
     * stage, and 5/12 + 7/24 + 7/24 = 1.
     */
    @Test
    public void theRingGivesFiveTwelfthsToTheFirstStageAndSevenTwentyFourthsToEachOther() {
        int[] stages = {30, 60, 100};
        assertEquals(0f, TaskCenterActivity.getProgressRate(0, stages), 1e-6);
        assertEquals(0.41666666f, TaskCenterActivity.getProgressRate(30, stages), 1e-6);
        // 45 is halfway from 30 to 60, so the rate is 5/12 + 0.5 × 7/24 = 0.41667 + 0.14583 =
        // 0.5625.
        assertEquals(0.5625f, TaskCenterActivity.getProgressRate(45, stages), 1e-6);
        assertEquals(0.7083333f, TaskCenterActivity.getProgressRate(60, stages), 1e-6);
        // A score past the last stage is capped at 1 rather than running beyond the full ring.
        assertEquals(1f, TaskCenterActivity.getProgressRate(150, stages), 1e-6);
        // Fewer than three stages: no progress.
        assertEquals(0f, TaskCenterActivity.getProgressRate(45, new int[]{30, 60}), 1e-6);
    }

    @Test
    public void anotherKindOfAccountGetsNoTaskList() {
        // Without this wait, the first-start wipe could erase the account type written on the next
        // line.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        DefaultShared.putInt("UP_ACCOUNT_TPYE", 1);
        TaskCenterActivity page = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        // Type 1 shows the failure view with the loading mask hidden, and the test seeds no server
        // data for it.
        assertEquals(View.VISIBLE, page.findViewById(R.id.loadingFail).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.LoadingMask).getVisibility());
    }
}
