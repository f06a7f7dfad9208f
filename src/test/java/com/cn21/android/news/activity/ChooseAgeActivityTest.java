/*
 * Runs the onboarding age step against the test server with a fixed secure ANDROID_ID, so the
 * device id the page sends can be used afterwards to log in and read back the stored user. Gallery
 * selections are fed straight to the page's listener. A tap on next sends the data, opens
 * MainActivity and marks the sex as chosen. The test then checks the age and sex the server
 * stored.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Gallery;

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

/**
 * 引导第二步：选年龄（空白格不算），点下一步把性别和年龄交给服务端，再进主界面。
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseAgeActivityTest {

    @Test
    public void chosenAgeAndSexReachTheServerThenMainOpens() {
        newsserver.NewsServer.ensureStarted();
        // A fixed ANDROID_ID keeps the device identity the same for the page and for the login
        // check at the end.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "age-device-1");
        // A "type" of 1 is what the sex step sends for male.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseAgeActivity.class).putExtra("type", 1);
        ChooseAgeActivity activity = Robolectric.buildActivity(ChooseAgeActivity.class, intent).setup().get();
        Gallery gallery = (Gallery) activity.findViewById(R.id.age_gallery);
        String[] ages = activity.getResources().getStringArray(R.array.numbers);
        // The listener is called directly, with no item view, choosing position 4, which is
        // ages[4].
        gallery.getOnItemSelectedListener().onItemSelected(gallery, null, 4, 4);
        // the blank cells at the ends keep the age chosen before
        gallery.getOnItemSelectedListener().onItemSelected(gallery, null, 0, 0);

        activity.findViewById(R.id.go_next).performClick();
        // The data is sent asynchronously, so the test waits until the next activity has been
        // started.
        ServerSeed.waitUntil("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AccountUtils.hasChosenSex());
        // Logging in again with the same device id returns the user record the page just updated.
        JsonObject user = ServerSeed.call("api/v5/user/login.do", "deviceId",
                DisplayUtils.getDeviceId(activity)).getAsJsonObject("user");
        assertEquals(ages[4], user.get("age").getAsString());
        assertEquals(1, user.get("sex").getAsInt()); // 男, 个人资料页读作 1
    }
}
