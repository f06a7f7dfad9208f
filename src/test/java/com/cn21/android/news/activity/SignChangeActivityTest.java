/*
 * Robolectric tests for the signature editor, run against a news server that is started once
 * before the class. Each test seeds accounts through ServerSeed and puts the signed-in openid and
 * old signature into AccountUtils. It then types into condentEdt, clicks right_tv and waits for
 * the asynchronous answer. The checks cover the toast, whether the activity finishes, the locally
 * stored signature and the signature the server returns on a new login.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.AccountUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignChangeActivityTest {

    @BeforeClass
    public static void startServer() {
        // Every test below sends requests to this server, so it has to be running before the first
        // one.
        newsserver.NewsServer.ensureStarted();
    }

    private static String serverSignature(String phone) {
        // Logs in with the device id "dev" plus the phone and reads user.signature from the reply,
        // so the check sees what the server stored rather than what the app keeps locally.
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "dev" + phone, "phone", phone)
                .getAsJsonObject("user").get("signature").getAsString();
    }

    /**
     * Builds a new activity, fills the editor and clicks right_tv, then returns at once; callers
     * must wait for the server's answer themselves.
     */
    private static SignChangeActivity submit(String text) {
        SignChangeActivity activity = Robolectric.buildActivity(SignChangeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.condentEdt)).setText(text);
        activity.findViewById(R.id.right_tv).performClick();
        return activity;
    }

    @Test
    public void theTrimmedSignatureReachesTheServerAndIsKeptOnlyForTheSignedInUser() {
        String me = ServerSeed.newUser("13900000811");
        // A second user gets a signature of their own, so the last assertion can show that the
        // update changed only the signed-in account.
        ServerSeed.call("api/v5/user/update.do", "openid", ServerSeed.newUser("13900000812"), "signature", "别人的简介");
        AccountUtils.setOpenId(me);
        AccountUtils.setSignature("旧简介");

        final SignChangeActivity activity = Robolectric.buildActivity(SignChangeActivity.class).setup().get();
        EditText editor = (EditText) activity.findViewById(R.id.condentEdt);
        assertEquals("旧简介", editor.getText().toString());
        // The text has spaces on both sides; both the server and AccountUtils are expected to hold
        // it without them.
        editor.setText("  爱读新闻  ");
        activity.findViewById(R.id.right_tv).performClick();

        // The request is answered off the test thread; the activity starting to finish marks the
        // success answer, so the assertions wait for it.
        ServerSeed.waitUntil("the signature answer", activity::isFinishing);
        assertEquals("简介修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("爱读新闻", serverSignature("13900000811"));
        assertEquals("爱读新闻", AccountUtils.getSignature());
        assertEquals("别人的简介", serverSignature("13900000812"));
    }

    @Test
    public void anAccountTheServerDoesNotKnowShowsItsMessageAndKeepsTheOldSignature() {
        // An openid the server never issued, so the update is refused.
        AccountUtils.setOpenId("o-nobody");
        AccountUtils.setSignature("旧简介");

        final SignChangeActivity activity = submit("新简介");
        // A refusal does not finish the screen, so the wait polls the latest toast text instead.
        ServerSeed.waitUntil("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("旧简介", AccountUtils.getSignature());
    }

    @Test
    public void textPastTwoHundredCharactersIsCutAndTheCounterShowsWhatIsLeft() {
        AccountUtils.setSignature("");
        SignChangeActivity activity = Robolectric.buildActivity(SignChangeActivity.class).setup().get();
        EditText editor = (EditText) activity.findViewById(R.id.condentEdt);
        TextView counter = (TextView) activity.findViewById(R.id.numberWorldLimitTextView);

        // 150 characters leave 50 of the 200 allowed, which is what the counter shows.
        editor.setText(new String(new char[150]).replace('\0', '字'));
        assertEquals("50", counter.getText().toString());
        // 250 characters are cut to the first 200, so the counter reads 0 and only the repeated
        // character remains.
        editor.setText(new String(new char[250]).replace('\0', '字'));
        assertEquals(200, editor.length());
        assertEquals("0", counter.getText().toString());
        assertTrue(editor.getText().toString().matches("字{200}"));
    }
}
