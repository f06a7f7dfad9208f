/*
 * Signs in against a local news server that is started once for the class. The app_state
 * preference selects the mode before the activity is built: 2 shows the phone form, which the
 * helper fills and submits, while 1 hides it and signs in through the platform on the first window
 * focus. Each path waits until the activity finishes. It then checks the stored account, the
 * result code and extra, or the bind-mobile screen that follows when no mobile number is known.
 */
package com.cn21.android.news.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    private static LoginActivity signIn(String phone) {
        // Written before buildActivity because the form's visibility is already decided when setup
        // returns.
        PrefsHelper.putInt("app_state", 2);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phoneTv)).setText(phone);
        activity.findViewById(R.id.loginBtn).performClick();
        // The sign-in answer arrives asynchronously, so the helper blocks until the activity
        // finishes instead of asserting right after the click.
        ServerSeed.waitUntil("the sign-in answer", activity::isFinishing);
        return activity;
    }

    @Test
    public void aPhoneNumberSignsInAsThatNumbersAccountAndReturnsToTheCaller() {
        String known = ServerSeed.newUser("13900000871");
        // A second account with a neighbouring number makes the check show that sign-in picks the
        // exact match, not just any user.
        ServerSeed.newUser("13900000872");

        LoginActivity activity = signIn("13900000871");
        assertEquals(known, AccountUtils.getOpenId());
        assertEquals("13900000871", UserInfoUtil.getUserMobile());
        // The activity returns result code 200 with login_state 1; the default of -1 makes a
        // missing extra fail the check.
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("login_state", -1));
    }

    @Test
    public void anEmptyNumberSignsInWithoutAPhoneAndIsSentToBindOne() {
        // An empty number still signs in, and the bind-mobile screen is started because no mobile
        // is stored for the account.
        LoginActivity activity = signIn("");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cn21.android.news.activity.AuthIdentifyBindMobileActivity", next.getComponent().getClassName());
        assertTrue(UserInfoUtil.getUserMobile() == null || UserInfoUtil.getUserMobile().isEmpty());
    }

    @Test
    public void outsideThePhoneModeTheFirstFocusSignsInThroughThePhoneAccountPlatform() {
        PrefsHelper.putInt("app_state", 1);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.loginLayout).getVisibility());

        // Focus is delivered by hand; the test relies on the first gain of focus starting the
        // platform sign-in.
        activity.onWindowFocusChanged(true);
        ServerSeed.waitUntil("the platform sign-in", activity::isFinishing);
        // The stored access token starts with "at", and the account is marked as bound through
        // getUserIsBindTianyi.
        assertTrue(UserInfoUtil.getUserAccessToken().startsWith("at"));
        assertTrue(UserInfoUtil.getUserIsBindTianyi());
        assertTrue(!AccountUtils.getOpenId().isEmpty());
        // The platform names no mobile for the account: binding one comes next.
        assertEquals("com.cn21.android.news.activity.AuthIdentifyBindMobileActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
