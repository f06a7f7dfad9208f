/*
 * Drives the phone-binding step against the seeded server. It covers a format check that refuses a
 * number before any request, the server sending a code, and the server refusing a number held by
 * another account. It also covers binding a free number, which stores it and opens the details
 * step. waitForToast polls the latest toast for answers that arrive asynchronously, while local
 * refusals are asserted right after the click. The second test covers the eleven-digit cap on the
 * number field and the resend countdown, driven by the main looper's clock.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AuthIdentifyBindMobileActivityTest {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Sets both fields without submitting; an empty code string leaves the code field empty.
     */
    private static void type(AuthIdentifyBindMobileActivity activity, String phone, String code) {
        ((EditText) activity.findViewById(R.id.et_phone_num)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_verify_code)).setText(code);
    }

    private static void waitForToast(String text) {
        ServerSeed.waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFreeNumberIsBoundAndTheDetailsStepOpens() {
        String me = ServerSeed.newUser("13900000811");
        // A second account is created so that its number is already held when this user tries to
        // bind it.
        ServerSeed.newUser("13900000812");
        UserInfoUtil.saveOpenId(me);
        final AuthIdentifyBindMobileActivity activity = Robolectric.buildActivity(AuthIdentifyBindMobileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthIdentifyBindMobileActivity.class)).setup().get();

        // Ten digits: refused before anything is sent.
        type(activity, "1390000081", "");
        activity.findViewById(R.id.btn_send_verify_code).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

        // The server's code goes to a good number.
        type(activity, "13900000813", "");
        activity.findViewById(R.id.btn_send_verify_code).performClick();
        waitForToast("验证码已下发");
        // A code has been sent but the code field is empty, so the auth button is refused locally.
        activity.findViewById(R.id.btn_auth).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // Another account's number is refused by the server.
        type(activity, "13900000812", "4321");
        // The same code later succeeds with the free number, so this refusal comes from the number
        // belonging to the other account.
        activity.findViewById(R.id.btn_auth).performClick();
        waitForToast("该手机号已绑定其他账号");
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, "13900000813", "4321");
        activity.findViewById(R.id.btn_auth).performClick();
        // peek leaves the intent in the queue, so the following get can read and remove it.
        ServerSeed.waitUntil("the details step", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthIdentifyIdentityInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000813", UserInfoUtil.getUserMobile());
        // The server now finds this account by the bound number.
        assertEquals(me, ServerSeed.newUser("13900000813"));
    }

    @Test
    public void theNumberIsCutToElevenDigitsAndASentCodeStartsTheResendCountdown() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000815"));
        AuthIdentifyBindMobileActivity activity = Robolectric.buildActivity(AuthIdentifyBindMobileActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.et_phone_num);
        Button send = (Button) activity.findViewById(R.id.btn_send_verify_code);

        // Ten digits that do not start with 1 leave the send button unclickable.
        phone.setText("2390000081");
        assertFalse(send.isClickable());
        // Fifteen digits are cut to the first eleven, 13900000816, and that number makes send
        // clickable.
        phone.setText("139000008169999");
        assertEquals("13900000816", phone.getText().toString());
        assertTrue(send.isClickable());

        send.performClick();
        waitForToast("验证码已下发");
        // One simulated second into the countdown the label shows 59 seconds left, so the count
        // starts at 60 and send stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送(59s)", send.getText().toString());
        assertFalse(send.isClickable());
        // Another 61 seconds, 62 in all, passes the end of the countdown, restoring the plain
        // label and the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", send.getText().toString());
        assertTrue(send.isClickable());
    }
}
