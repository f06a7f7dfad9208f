/*
 * Checks the entrance to identity verification. The submit button opens the browser-based auth
 * page, and the agreement link picks the next step by whether a phone number is stored.
 * tapAgreementLink fires the single clickable span directly, and each navigation is read back in
 * order from the activity's started-intent queue. Posting AuthEvent through EventBusHelper shows
 * that only the step-auth type closes the page.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.material.event.AuthEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthEntranceActivityTest {

    /**
     * Storage permission is granted before each test, ahead of building any screen.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * PAGE_FROM tells the screen where it was opened from; the bind step later expects the same
     * value back on its intent.
     */
    private static AuthEntranceActivity open(int from) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AuthEntranceActivity.class).putExtra("PAGE_FROM", from);
        return Robolectric.buildActivity(AuthEntranceActivity.class, start).setup().get();
    }

    private static void tapAgreementLink(AuthEntranceActivity activity) {
        TextView agreement = (TextView) activity.findViewById(R.id.tv_agreement);
        Spanned text = (Spanned) agreement.getText();
        // Exactly one clickable span must exist, starting five characters before the end of the
        // text, so the link covers the last five characters. Its onClick is invoked on the span
        // itself, with the TextView passed in.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(text.length() - 5, text.getSpanStart(links[0]));
        links[0].onClick(agreement);
    }

    @Test
    public void submitOpensTheSignedAuthPageAndTheLinkBindsAPhoneFirst() {
        UserInfoUtil.saveOpenId("openid-entrance");
        AuthEntranceActivity activity = open(3);

        activity.findViewById(R.id.tv_auth_submit).performClick();
        // getNextStartedActivity removes the intent it returns, so each later read sees only what
        // the next action started.
        Intent auto = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoAuthActivity.class.getName(), auto.getComponent().getClassName());
        assertTrue(auto.getStringExtra("key_browser_url")
                .startsWith("http://k.portal.example/api/userCenter/redirectIdentity.do?encryptParams="));
        // The title extra must equal a string resource looked up by its numeric id.
        assertEquals(activity.getString(2131165315), auto.getStringExtra("key_browser_title"));

        // No bound phone yet: the link goes to binding, with this page's origin.
        tapAgreementLink(activity);
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthIdentifyBindMobileActivity.class.getName(), bind.getComponent().getClassName());
        // The origin 3 passed to open() is forwarded, together with action 0.
        assertEquals(3, bind.getIntExtra("phone_input_from", -1));
        assertEquals(0, bind.getIntExtra("phone_input_action", -1));

        // Once a mobile number is stored, the same link skips binding and goes to the details
        // step.
        UserInfoUtil.saveUserMobile("13900000831");
        tapAgreementLink(activity);
        assertEquals(AuthIdentifyIdentityInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An event of another kind leaves the page open; a step result closes it.
        AuthEvent other = new AuthEvent();
        // Type 1 is not the step-auth type. isFinishing is checked right after each post, so the
        // close must happen within the post call.
        other.type = 1;
        EventBusHelper.post(other);
        assertFalse(activity.isFinishing());
        AuthEvent done = new AuthEvent();
        done.type = AuthEvent.TYPE_STEP_AUTH;
        EventBusHelper.post(done);
        assertTrue(activity.isFinishing());
    }
}
