package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.AuthIdentifyBindMobileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthInitActivityTest {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static AuthInitActivity open(boolean bound, int status) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AuthInitActivity.class)
                .putExtra("isMobileBound", bound).putExtra("identityStatus", status);
        return Robolectric.buildActivity(AuthInitActivity.class, start).setup().get();
    }

    private static int mark(AuthInitActivity activity, int id) {
        return shadowOf(((TextView) activity.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void submitGoesToTheFirstStepNotDoneYet() {
        AuthInitActivity unbound = open(false, 0);
        assertEquals(R.mipmap.auth_init_negative_mark, mark(unbound, R.id.auth_init_mobile_check));
        unbound.findViewById(R.id.auth_init_submit_btn).performClick();
        Intent bind = shadowOf(unbound).getNextStartedActivity();
        assertEquals(AuthIdentifyBindMobileActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(2, bind.getIntExtra("phone_input_from", -1));
        assertEquals(4, bind.getIntExtra("phone_input_action", -1));

        // Refused before (3): the details step again.
        AuthInitActivity refused = open(true, 3);
        assertEquals(R.mipmap.auth_init_positive_mark, mark(refused, R.id.auth_init_mobile_check));
        assertEquals(R.mipmap.auth_init_negative_mark, mark(refused, R.id.auth_init_identity_check));
        refused.findViewById(R.id.auth_init_submit_btn).performClick();
        assertEquals(AuthIdentifyIdentityInfoActivity.class.getName(),
                shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        // Verified (2): both done, submit goes nowhere.
        AuthInitActivity verified = open(true, 2);
        assertEquals(R.mipmap.auth_init_positive_mark, mark(verified, R.id.auth_init_identity_check));
        verified.findViewById(R.id.auth_init_submit_btn).performClick();
        assertNull(shadowOf(verified).getNextStartedActivity());
    }
}
