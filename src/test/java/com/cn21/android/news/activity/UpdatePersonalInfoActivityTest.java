/*
 * Drives the personal-info editing screen under Robolectric against a local news server. Each test
 * seeds accounts, stores a local profile value through AccountUtils, and opens the activity with
 * an integer update_type extra. It then taps an option row and checks the toast, the result and
 * finishing state, and the value both locally and on the server. The server is started once per
 * class, before any activity opens, and rows are read only after a forced layout of the list.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.AccountUtils;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePersonalInfoActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * Builds the activity through its full lifecycle with the given update_type extra, so the
     * option list is already filled from the stored value when the test reads it.
     */
    private static UpdatePersonalInfoActivity open(int type) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UpdatePersonalInfoActivity.class)
                .putExtra("update_type", type);
        return Robolectric.buildActivity(UpdatePersonalInfoActivity.class, start).setup().get();
    }

    private static View row(UpdatePersonalInfoActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // A RecyclerView creates child views only during layout; measuring and laying it out at
        // 480 by 2000 pixels makes the requested row exist, so position is an index among attached
        // children.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    private static JsonObject serverUser(String phone) {
        // Logging in again with the same derived device id and phone returns the server's current
        // user record, which lets the test read the stored occupation back.
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "dev" + phone, "phone", phone).getAsJsonObject("user");
    }

    @Test
    public void aPickedOccupationReachesTheServerAndIsStoredAfterItAccepts() {
        String me = ServerSeed.newUser("13900000821");
        // A second account exists only so the last assertion can show that the update touched just
        // the signed-in user, whose neighbour's occupation stays JSON null.
        ServerSeed.newUser("13900000822");
        AccountUtils.setOpenId(me);
        AccountUtils.setOccupation("学生");

        UpdatePersonalInfoActivity activity = open(12325);
        // The stored value is ticked among the nine occupations.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.option_item_check).getVisibility());

        View finance = row(activity, 2);
        assertEquals("金融", ((TextView) finance.findViewById(R.id.option_item_name)).getText().toString());
        finance.performClick();

        // The activity finishes only after the server answers, so the test waits on isFinishing
        // before it checks the toast, result code and stored values.
        ServerSeed.waitUntil("the update answer", activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(12353, shadowOf(activity).getResultCode());
        assertEquals("金融", AccountUtils.getOccupation());
        assertEquals("金融", serverUser("13900000821").get("occupation").getAsString());
        assertEquals(true, serverUser("13900000822").get("occupation").isJsonNull());
    }

    @Test
    public void anAgeForAnAccountTheServerDoesNotKnowShowsItsMessageAndKeepsTheOldAge() {
        AccountUtils.setOpenId("o-nobody");
        AccountUtils.setAge("25-30岁");

        UpdatePersonalInfoActivity activity = open(12324);
        // Row 3 is tapped for an open id the server has never seen; the expected outcome is the
        // server's refusal toast, with the activity left open and the local age unchanged.
        row(activity, 3).performClick();

        ServerSeed.waitUntil("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("25-30岁", AccountUtils.getAge());
    }
}
