/*
 * Checks the interest picker against the test server: with a fixed device id, the test selects
 * tags, checks that "finish" is only clickable once something is chosen, and expects the main
 * screen to open. It then asks the server for the device's status and requires that the groups it
 * recorded match the chosen tags and that the openid the app stored matches the server's.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * 兴趣页：选了至少一个标签“完成”才可用；提交的分组成为服务端记下的我的频道，再进主界面。
 */
@RunWith(RobolectricTestRunner.class)
public class InterestActivityTest {

    @Test
    public void chosenTagsBecomeMyGroupsOnTheServer() {
        newsserver.NewsServer.ensureStarted();
        // A fixed device id lets the later server queries, made with the same id, find what this
        // page submitted.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "interest-device-1");
        InterestActivity activity = Robolectric.buildActivity(InterestActivity.class).setup().get();
        // The tag views are the children of the first child of the hs_interest container.
        ViewGroup tags = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.hs_interest)).getChildAt(0);
        android.view.View finish = activity.findViewById(R.id.right_tv);

        // nothing chosen yet: finish is off and a tap sends nothing
        assertFalse(finish.isClickable());
        finish.performClick();
        ShadowLooper.idleMainLooper();
        // peek, not get, is used so the started-activity queue is left as it was for the checks
        // below.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        tags.getChildAt(2).performClick();
        // Tag 1 is tapped a second time and so is deselected, leaving tags 0 and 2, which the
        // server records as groups 1 and 3.
        tags.getChildAt(1).performClick(); // un-chosen again
        assertTrue(finish.isClickable());
        finish.performClick();
        // Submission goes to the server, so the check waits for MainActivity to be started.
        ServerSeed.waitUntil("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JsonObject status = ServerSeed.call("api/userCenter/checkStatus.do", "deviceId", DisplayUtils.getDeviceId(activity));
        assertEquals("[1,3]", status.get("groups").toString());
        // The openid the server gives this device must equal the one the app saved, so the account
        // was stored from the server's reply.
        assertEquals(ServerSeed.call("api/userCenter/initTags.do", "deviceId", DisplayUtils.getDeviceId(activity))
                .get("openid").getAsString(), AccountUtils.getOpenId());
    }
}
