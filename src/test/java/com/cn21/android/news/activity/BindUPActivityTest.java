/*
 * Tests the sign-in screen's Tianyi, Sina and QQ buttons. Outcomes are judged by values left in
 * DefaultShared and UserPassUtils and by how many logout-action broadcasts the application sent,
 * counted by logoutBroadcasts from Robolectric's record of every broadcast. The Sina and QQ tests
 * reach the test news server, so they start it and first wait until the is_first_use flag is
 * cleared; the no-network test removes the active network before building the screen.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.utils.DefaultShared;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindUPActivityTest {

    /**
     * Counts broadcasts with that action in the application's whole list, so the count covers
     * everything sent since the test began.
     */
    private static long logoutBroadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.cn21.android.news.userpass.logout".equals(i.getAction())).count();
    }

    @Test
    public void tianyiSignInShowsTheWaitAndLeavingByBackAnnouncesNothing() {
        BindUPActivity screen = Robolectric.buildActivity(BindUPActivity.class).setup().get();
        screen.findViewById(R.id.user_login_by_tianyi).performClick();
        // The wait dialog is the latest one Robolectric recorded and must still be showing after
        // the click.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertNotNull(wait);
        assertTrue(wait.isShowing());

        // onKeyDown returns true for back, so the screen handles it itself, finishes, and sends no
        // logout broadcast.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(screen.isFinishing());
        assertEquals(0, logoutBroadcasts());
    }

    @Test
    public void sinaSignInBindsTheWeiboAccountStoresItAndClosesWithTheBroadcast() {
        newsserver.NewsServer.ensureStarted();
        // A first start wipes the stored account in the background: wait for it before storing one.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        BindUPActivity screen = Robolectric.buildActivity(BindUPActivity.class).setup().get();
        screen.findViewById(R.id.user_login_by_sina).performClick();
        // Sina sign-in opens no further screen, so the test only polls until the page closes.
        ServerSeed.waitUntil("the page closed", screen::isFinishing);

        // The Weibo authorisation is kept, and the user-pass account the centre bound it to is stored.
        assertTrue(DefaultShared.getString("SINA_TOKEN", "").startsWith("2.00"));
        assertTrue(DefaultShared.getString("SINA_UID", "").matches("\\d{10}"));
        assertTrue(UserPassUtils.getInstance().getUPToken().startsWith("at"));
        assertTrue(DefaultShared.getString("UP_USER_NAME", "").startsWith("up"));
        assertTrue(UserPassUtils.getInstance().getUPNickName().startsWith("sina_"));
        assertEquals(1, logoutBroadcasts());
    }

    @Test
    public void qqSignInAuthorisesOnTheTencentWeiboPageAndBindsThatAccount() {
        newsserver.NewsServer.ensureStarted();
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        BindUPActivity screen = Robolectric.buildActivity(BindUPActivity.class).setup().get();
        screen.findViewById(R.id.user_login_by_qq).performClick();
        // Idling lets work posted by the click start the authorisation page for a result before it
        // is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // Tencent Weibo's authorisation page answers the screen.
        Activity page = Robolectric.buildActivity(OAuthV2AuthorizeWebView.class, asked.intent).setup().get();
        shadowOf(screen).receiveResult(asked.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        ServerSeed.waitUntil("the page closed", screen::isFinishing);

        // The stored QQ token is checked only for a length of 32.
        assertEquals(32, DefaultShared.getString("QQ_TOKEN", "").length());
        assertTrue(UserPassUtils.getInstance().getUPToken().startsWith("at"));
        assertTrue(UserPassUtils.getInstance().getUPNickName().startsWith("qqWeibo_"));
        assertEquals(1, logoutBroadcasts());
    }

    @Test
    public void withoutNetworkSinaAndQqSignInOnlyWarn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both buttons only show a toast: the text is checked for Sina,
        // and a total of 2 shows QQ added one more, while no logout broadcast is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        BindUPActivity screen = Robolectric.buildActivity(BindUPActivity.class).setup().get();
        screen.findViewById(R.id.user_login_by_sina).performClick();
        assertEquals("网络不给力！", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.user_login_by_qq).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, logoutBroadcasts());
    }
}
