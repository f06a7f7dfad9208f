/*
 * Drives PhoneTipActivity under Robolectric and checks its two buttons. Bind hands the user to
 * AuthIdentifyBindMobileActivity and closes the tip. Skip closes it and stores a flag under the
 * key "skip_" plus the saved openid. The test then switches openid to show that the flag belongs
 * to one account.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneTipActivityTest {

    /**
     * Runs before each test, so every activity built afterwards already holds the storage write
     * permission.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * setup() carries the activity through create, start and resume, so its buttons exist and are
     * clickable when it is returned. The from value travels in the "phone_input_from" extra.
     */
    private static PhoneTipActivity open(int from) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhoneTipActivity.class)
                .putExtra("phone_input_from", from);
        return Robolectric.buildActivity(PhoneTipActivity.class, start).setup().get();
    }

    @Test
    public void bindOpensTheBindPageAndSkipIsRememberedForThisAccountOnly() {
        UserInfoUtil.saveOpenId("openid-a");
        PhoneTipActivity bind = open(1);
        bind.findViewById(R.id.phone_tip_bind).performClick();
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(AuthIdentifyBindMobileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("phone_input_from", -1));
        assertEquals(1, next.getIntExtra("phone_input_action", -1));
        assertTrue(bind.isFinishing());
        // Binding leaves the skip flag unset.
        assertFalse(PrefsUtils.getBoolean("skip_openid-a", false));

        PhoneTipActivity skip = open(1);
        skip.findViewById(R.id.phone_tip_skip).performClick();
        assertTrue(skip.isFinishing());
        assertTrue(PrefsUtils.getBoolean("skip_openid-a", false));

        // Another account is still asked.
        UserInfoUtil.saveOpenId("openid-b");
        // Account b starts with no flag, and clicking bind under it leaves the flag false, so the
        // flag set for account a does not carry over.
        assertFalse(PrefsUtils.getBoolean("skip_openid-b", false));
        PhoneTipActivity other = open(1);
        other.findViewById(R.id.phone_tip_bind).performClick();
        assertFalse(PrefsUtils.getBoolean("skip_openid-b", false));
    }
}
