/*
 * Feeds WeChat SDK responses straight into WXEntryActivity.onResp and checks what follows:
 * login-state events on the Otto bus, the account stored after a code sign-in, the login screen
 * closing, and a toast after a share. Each answer builds a new activity, calls onResp and idles
 * the main looper, so queued work runs before the assertions. The code sign-in needs the
 * newsserver.SignInTls server, which is started on demand and stopped once after the class, with
 * Conscrypt mode off.
 */
package com.cn21.android.news.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Looper;

import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.SystemHttpClientRunner;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.UserInfoEvent;
import com.cn21.android.news.ui.main.LoginActivity;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.ShareUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.squareup.otto.Subscribe;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(SystemHttpClientRunner.class)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public class WXEntryActivityTest {

    /**
     * Collects the state of every UserInfoEvent posted while it is registered, in arrival order.
     */
    public static class LoginStates {
        final List<Integer> states = new ArrayList<>();

        @Subscribe
        public void onLogin(UserInfoEvent event) {
            states.add(event.state);
        }
    }

    /** The WeChat sign-in service's HTTPS stand-in is only up while this class runs. */
    @AfterClass
    public static void stopTheWeChatHttpsStandIn() {
        newsserver.SignInTls.stop();
    }

    /** WeChat hands its answer back to this screen. */
    private static WXEntryActivity answer(BaseResp resp) {
        // setup() resumes the activity before the response is handed in.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        activity.onResp(resp);
        // Idling runs whatever onResp queued on the main thread before the caller checks the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static SendAuth.Resp auth(int errCode) {
        // Only errCode is set. code stays null unless a test fills it.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void aCancelledOrDeniedWeChatSignInIsReportedAndTheScreenCloses() {
        LoginStates seen = new LoginStates();
        // Unregistering in finally takes this subscriber off the shared bus even when an assertion
        // fails.
        BusProvider.register(seen);
        try {
            assertTrue(answer(auth(BaseResp.ErrCode.ERR_USER_CANCEL)).isFinishing());
            assertTrue(answer(auth(BaseResp.ErrCode.ERR_AUTH_DENIED)).isFinishing());
        } finally {
            BusProvider.unregister(seen);
        }
        // 6 is cancelled, 3 is a failed third-party sign-in.
        assertEquals(2, seen.states.size());
        assertEquals(6, (int) seen.states.get(0));
        assertEquals(3, (int) seen.states.get(1));
    }

    @Test
    public void aWeChatCodeSignsInAsThatWeChatUserAndClosesTheLoginScreen() {
        // The sign-in server must be running before a code is exchanged.
        newsserver.SignInTls.ensureStarted();
        PrefsHelper.putInt("app_state", 2);
        // The login screen is opened first so the test can see it close once the sign-in succeeds.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // An answer without a code signs nobody in.
        assertTrue(answer(auth(BaseResp.ErrCode.ERR_OK)).isFinishing());
        // Only the answering screen finishes. The login screen stays open because no code was
        // exchanged.
        assertFalse(login.isFinishing());

        SendAuth.Resp ok = auth(BaseResp.ErrCode.ERR_OK);
        ok.code = "wx-code-1";
        assertTrue(answer(ok).isFinishing());
        // The exchange does not complete inside onResp, so the test polls: first until the login
        // screen closes, then until the stored login style becomes 3.
        ServerSeed.waitUntil("the WeChat sign-in", login::isFinishing);
        ServerSeed.waitUntil("the stored account", () -> UserInfoUtil.getUserLoginedStyle() == 3);

        // The WEIXIN preferences hold the openid and access token from the exchange, and the
        // stored user info must match them.
        SharedPreferences weixin = RuntimeEnvironment.getApplication().getSharedPreferences("WEIXIN", 0);
        String wxOpenid = weixin.getString("openid", "");
        assertTrue(wxOpenid.startsWith("o"));
        assertEquals(wxOpenid, UserInfoUtil.getOuterOpenId());
        // The ids share a tail: the union id and the nickname replace the openid's leading "o"
        // with "u" and "wx", so "oAB" gives "uAB" and "wxAB".
        assertEquals("u" + wxOpenid.substring(1), UserInfoUtil.getOuterUnionId());
        assertEquals("wx" + wxOpenid.substring(1), UserInfoUtil.getUserNickName());
        assertEquals(weixin.getString("access_token", null), UserInfoUtil.getUserAccessToken());
        // The app's own openid is filled as well, separately from the WeChat one.
        assertFalse(AccountUtils.getOpenId().isEmpty());
        // The account names no mobile: binding one comes next.
        assertEquals("com.cn21.android.news.activity.AuthIdentifyBindMobileActivity",
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSharedArticleIsConfirmedAndAFailedShareIsNot() {
        // articleId is a static field, so the value set here is still there for any later test in
        // the same process.
        ShareUtils.articleId = "a1";
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(answer(ok).isFinishing());
        // ERR_OK on a share closes the screen and shows the confirmation toast.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // Resetting the toast record means the next check counts only toasts from the failed
        // share.
        ShadowToast.reset();
        SendMessageToWX.Resp failed = new SendMessageToWX.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        assertTrue(answer(failed).isFinishing());
        // ERR_SENT_FAILED still closes the screen but shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
