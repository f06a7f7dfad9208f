/*
 * Checks ChangeNickActivity against the test server, which is started once for the class. The
 * nickname field is filled from the stored nickname. OK sends the new name, after which the page
 * finishes, shows a success toast, stores the name, and broadcasts CHANGE_NICK_SUCCESS. With no
 * active network, OK only shows a toast and leaves both the page and the stored nickname
 * unchanged. Each test first waits for the background first-start wipe, so the nickname it stores
 * is not erased.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.Preferences;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeNickActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * Each call builds a new Preferences on the application context, so values written here are
     * the ones the activity reads.
     */
    private static Preferences prefs() {
        return new Preferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theNicknameIsSavedThroughThePhoneAccountPlatformAndAnnounced() {
        // A first start wipes the stored account (and the nickname with it) in the background.
        ServerSeed.waitUntil("the first-start wipe", () -> !prefs().getBoolean("is_first_use", true));
        // The nickname is stored before setup, because the field is filled from it when the page
        // is created.
        prefs().putString("UP_DEFUALT_NICK", "老昵称");
        ChangeNickActivity activity = Robolectric.buildActivity(ChangeNickActivity.class).setup().get();
        EditText nick = (EditText) activity.findViewById(R.id.contact_name);
        assertEquals("老昵称", nick.getText().toString());

        nick.setText("新昵称");
        activity.findViewById(R.id.sub_ok_btn).performClick();

        // The server's answer comes back asynchronously, so the test polls until the page finishes
        // and then until the toast text appears.
        ServerSeed.waitUntil("the platform's answer", activity::isFinishing);
        ServerSeed.waitUntil("the toast", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新昵称", prefs().getString("UP_DEFUALT_NICK", ""));
        // Only the newest broadcast is checked, since the list keeps every intent sent during the
        // run.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(ChangeNickActivity.CHANGE_NICK_SUCCESS, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void withoutANetworkNothingIsSentAndThePageStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the app sees no connection when OK is pressed.
        shadowOf(cm).setActiveNetworkInfo(null);
        ServerSeed.waitUntil("the first-start wipe", () -> !prefs().getBoolean("is_first_use", true));
        prefs().putString("UP_DEFUALT_NICK", "老昵称");
        ChangeNickActivity activity = Robolectric.buildActivity(ChangeNickActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.contact_name)).setText("新昵称");
        activity.findViewById(R.id.sub_ok_btn).performClick();

        // The network check happens synchronously in the click, so the toast is already there and
        // nothing reached the server.
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("老昵称", prefs().getString("UP_DEFUALT_NICK", ""));
    }
}
