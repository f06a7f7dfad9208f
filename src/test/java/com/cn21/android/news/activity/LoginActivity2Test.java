/*
 * Tests for the login page against the local news server and against the Tencent and SsoHandler
 * classes. The static loginAnswer and authAnswer fields of those classes choose how a QQ or Weibo
 * sign-in ends. Each test stores "network_time" as the current time before building the page.
 * Account state is read back through AccountUtils, UserInfoUtil and the "TOKENSP" preferences, and
 * is compared with what the server returns from api/v5/user/login.do. signInWith and profileName
 * are shared by the QQ and Weibo tests, which check the stored login state, 2 or 4, and the
 * nickname shown on the profile page.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivity2Test {

    /**
     * Runs once for the class, so every test talks to the same server instance.
     */
    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    @Test
    public void aValidNumberGetsItsCodeAndTheCodeLoginSignsIn() {
        // The automatic gateway login runs at most once a minute; it ran just now.
        PrefsUtils.putLong("network_time", System.currentTimeMillis());
        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.phone_number_et);
        EditText code = (EditText) activity.findViewById(R.id.validate_code_et);
        TextView send = (TextView) activity.findViewById(R.id.send_validate_code_bt);
        TextView login = (TextView) activity.findViewById(R.id.login_validate_code_tv);

        // Login waits for both an 11-digit number and a code.
        phone.setText("13900000831");
        // An 11-digit number alone is not enough; the login button stays disabled until a code is
        // entered as well.
        assertFalse(login.isEnabled());
        code.setText("123456");
        assertTrue(login.isEnabled());

        // The code request goes to the server off the main thread, so the test polls for the
        // "验证码已下发" toast and then for the first countdown text.
        send.performClick();
        ServerSeed.waitUntil("the code answer", () -> "验证码已下发".equals(ShadowToast.getTextOfLatestToast()));
        ServerSeed.waitUntil("the first tick", () -> send.getText().toString().startsWith("重新发送("));
        // While the countdown runs, the send button is not clickable, so no second code can be
        // requested.
        assertFalse(send.isClickable());

        // The phone-account platform stand-in accepts the code; the news server then signs the
        // device in, and the account is stored.
        assertNull(UserInfoUtil.getUserAccessToken());
        login.performClick();
        ServerSeed.waitUntil("the signed-in account", () -> !TextUtils.isEmpty(AccountUtils.getOpenId()));
        // Login state 1 marks a phone-code login; the QQ and Weibo tests below expect 2 and 4. The
        // openid and the token are stored separately, so both are polled.
        ServerSeed.waitUntil("the whole account stored", () -> AccountUtils.getLoginState() == 1
                && UserInfoUtil.getUserAccessToken() != null);
        assertTrue(UserInfoUtil.getUserAccessToken().startsWith("at"));

        // The sign-in reaches the screen on its own bus. The platform stand-in names no mobile for
        // the account, so the page closes and asks for a phone to be bound.
        ServerSeed.waitUntil("the login page closed", activity::isFinishing);
        // getNextStartedActivity returns the intent the page started as it closed.
        assertEquals(PhoneTipActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNumberNotStartingWithOneIsRefusedBeforeAnythingIsSent() {
        PrefsUtils.putLong("network_time", System.currentTimeMillis());
        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.phone_number_et);
        TextView send = (TextView) activity.findViewById(R.id.send_validate_code_bt);

        // Setting the text is enough to show the format toast; no tap is needed.
        phone.setText("23900000831");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so that the next assertion proves the send tap shows the
        // toast again.
        ShadowToast.reset();
        send.performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // The button keeps its first label, so no countdown was started and no code request was
        // made.
        assertEquals("获取验证码", send.getText().toString());
    }

    @Test
    public void qqRefusesAndTheSpinnerGoesWeiboIsCancelledAndMissingWeChatIsSaid() {
        PrefsUtils.putLong("network_time", System.currentTimeMillis());
        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();

        // QQ is not on the device: its error comes back on the page's bus.
        Tencent.loginAnswer = Tencent.LoginAnswer.NOT_INSTALLED;
        SsoHandler.authAnswer = SsoHandler.AuthAnswer.CANCELLED;
        try {
            activity.findViewById(R.id.login_qq_iv).performClick();
            // Idling the main looper delivers the posted error to the page before the toast and
            // the dialog are checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
            // The progress dialog opened for the sign-in is dismissed once the error arrives.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // The user cancels on Weibo's screen: the page stays open.
            ShadowToast.reset();
            activity.findViewById(R.id.login_weibo_iv).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // A cancelled Weibo sign-in shows no toast at all.
            assertEquals(0, ShadowToast.shownToastCount());
            assertFalse(activity.isFinishing());
        } finally {
            Tencent.loginAnswer = Tencent.LoginAnswer.SIGNED_IN;
            SsoHandler.authAnswer = SsoHandler.AuthAnswer.SIGNED_IN;
        }

        // No WeChat on the device.
        activity.findViewById(R.id.login_weixin_iv).performClick();
        // No looper idle is needed here, so the WeChat check and its toast happen inside the click
        // itself.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aReturningAccountWithAPhoneClosesThePageWithTheSignedInResult() {
        // Creates, or finds, a server account with a phone number and outer openid "ct-back", and
        // keeps its openid as the expected result.
        String known = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev-old", "phone", "13900000832",
                "outerOpenid", "ct-back").getAsJsonObject("user").get("openid").getAsString();
        // The same outer openid is stored on the device before the page starts.
        UserInfoUtil.saveOuterOpenID("ct-back");
        PrefsUtils.putLong("network_time", System.currentTimeMillis());
        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone_number_et)).setText("13900000832");
        ((EditText) activity.findViewById(R.id.validate_code_et)).setText("654321");
        activity.findViewById(R.id.login_validate_code_tv).performClick();

        ServerSeed.waitUntil("the login page closed", activity::isFinishing);
        assertEquals(known, AccountUtils.getOpenId());
        // This account already has a phone, so instead of opening PhoneTipActivity the page
        // finishes with result code 200 and a "login_state" extra of 1.
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("login_state", 0));
    }

    /** Taps a sign-in button and waits for the page to close; returns the app account's openid. */
    private static String signInWith(int button) {
        // Each call builds a fresh page, so both the QQ and the Weibo test get their own.
        PrefsUtils.putLong("network_time", System.currentTimeMillis());
        ActivityController<LoginActivity2> page = Robolectric.buildActivity(LoginActivity2.class).setup();
        page.get().findViewById(button).performClick();
        ServerSeed.waitUntil("the login page closed", page.get()::isFinishing);
        // The account has no phone yet: the page asks for one to be bound.
        assertEquals(PhoneTipActivity.class.getName(),
                shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
        // The page is taken through pause and stop before the caller builds the profile page.
        page.pause().stop();
        return AccountUtils.getOpenId();
    }

    /**
     * A new PersonalInfoActivity is built, so the nickname it shows comes from the stored account.
     */
    private static String profileName() {
        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        return ((TextView) profile.findViewById(R.id.nick_name_text)).getText().toString();
    }

    @Test
    public void qqSignsInAsAQqAccountOnTheServerAndTheProfileShowsItsQqName() {
        String openid = signInWith(R.id.login_qq_iv);

        // Stored as a QQ (2) sign-in of the QQ user QQ gave this install, under the server's account.
        String qqOpenId = RuntimeEnvironment.getApplication().getSharedPreferences("TOKENSP", Context.MODE_PRIVATE)
                .getString("qq_openid", "");
        // Login state 2 marks a QQ sign-in, and the outer openid is the one the QQ flow saved
        // under "qq_openid".
        assertEquals(2, AccountUtils.getLoginState());
        assertEquals(qqOpenId, UserInfoUtil.getOuterOpenId());
        // Asking login.do with only this outer openid returns the server's account for it, whose
        // openid must match the one the app stored.
        JsonObject server = ServerSeed.call("api/v5/user/login.do", "outerOpenid", qqOpenId).getAsJsonObject("user");
        assertEquals(server.get("openid").getAsString(), openid);
        assertTrue(AccountUtils.getNickName().startsWith("QQ用户"));
        assertEquals(AccountUtils.getNickName(), server.get("nickName").getAsString());
        assertEquals(AccountUtils.getNickName(), profileName());
    }

    @Test
    public void weiboSignsInAsAWeiboAccountOnTheServerAndTheProfileShowsItsWeiboName() {
        String openid = signInWith(R.id.login_weibo_iv);

        String uid = RuntimeEnvironment.getApplication().getSharedPreferences("TOKENSP", Context.MODE_PRIVATE)
                .getString("weibo_uid", "");
        // Login state 4 marks a Weibo sign-in, and the outer openid is the Weibo uid saved under
        // "weibo_uid".
        assertEquals(4, AccountUtils.getLoginState());
        assertEquals(uid, UserInfoUtil.getOuterOpenId());
        JsonObject server = ServerSeed.call("api/v5/user/login.do", "outerOpenid", uid).getAsJsonObject("user");
        assertEquals(server.get("openid").getAsString(), openid);
        assertTrue(AccountUtils.getNickName().startsWith("微博用户"));
        assertEquals(AccountUtils.getNickName(), server.get("nickName").getAsString());
        assertEquals(AccountUtils.getNickName(), profileName());
    }
}
