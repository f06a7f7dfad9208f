package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivity2Test {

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
        assertFalse(login.isEnabled());
        code.setText("123456");
        assertTrue(login.isEnabled());

        send.performClick();
        ServerSeed.waitUntil("the code answer", () -> "验证码已下发".equals(ShadowToast.getTextOfLatestToast()));
        ServerSeed.waitUntil("the first tick", () -> send.getText().toString().startsWith("重新发送("));
        assertFalse(send.isClickable());

        // The phone-account platform stand-in accepts the code; the news server then signs the
        // device in, and the account is stored.
        assertNull(UserInfoUtil.getUserAccessToken());
        login.performClick();
        ServerSeed.waitUntil("the signed-in account", () -> !TextUtils.isEmpty(AccountUtils.getOpenId()));
        ServerSeed.waitUntil("the whole account stored", () -> AccountUtils.getLoginState() == 1
                && UserInfoUtil.getUserAccessToken() != null);
        assertTrue(UserInfoUtil.getUserAccessToken().startsWith("at"));

        // The sign-in reaches the screen on its own bus. The platform stand-in names no mobile for
        // the account, so the page closes and asks for a phone to be bound.
        ServerSeed.waitUntil("the login page closed", activity::isFinishing);
        assertEquals(PhoneTipActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNumberNotStartingWithOneIsRefusedBeforeAnythingIsSent() {
        PrefsUtils.putLong("network_time", System.currentTimeMillis());
        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.phone_number_et);
        TextView send = (TextView) activity.findViewById(R.id.send_validate_code_bt);

        phone.setText("23900000831");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        send.performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", send.getText().toString());
    }

    @Test
    public void qqRefusesAndTheSpinnerGoesWeiboIsCancelledAndMissingWeChatIsSaid() {
        PrefsUtils.putLong("network_time", System.currentTimeMillis());
        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();

        // The QQ stand-in answers with an error: the failure comes back on the page's bus.
        activity.findViewById(R.id.login_qq_iv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The Weibo stand-in cancels: the page stays open.
        ShadowToast.reset();
        activity.findViewById(R.id.login_weibo_iv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // No WeChat on the device.
        activity.findViewById(R.id.login_weixin_iv).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aReturningAccountWithAPhoneClosesThePageWithTheSignedInResult() {
        String known = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev-old", "phone", "13900000832",
                "outerOpenid", "ct-back").getAsJsonObject("user").get("openid").getAsString();
        UserInfoUtil.saveOuterOpenID("ct-back");
        PrefsUtils.putLong("network_time", System.currentTimeMillis());
        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone_number_et)).setText("13900000832");
        ((EditText) activity.findViewById(R.id.validate_code_et)).setText("654321");
        activity.findViewById(R.id.login_validate_code_tv).performClick();

        ServerSeed.waitUntil("the login page closed", activity::isFinishing);
        assertEquals(known, AccountUtils.getOpenId());
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("login_state", 0));
    }
}
