package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
}
