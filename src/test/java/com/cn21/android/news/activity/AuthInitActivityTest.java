package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.cn21.android.news.R;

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
    public void nextGoesToTheFirstStepNotDoneYet() {
        AuthInitActivity unbound = open(false, 0);
        assertEquals(R.mipmap.apply_step, mark(unbound, R.id.tv_mobile));
        unbound.findViewById(R.id.layout_next).performClick();
        Intent bind = shadowOf(unbound).getNextStartedActivity();
        assertEquals(AuthIdentifyBindMobileActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(2, bind.getIntExtra("phone_input_from", -1));
        assertEquals(4, bind.getIntExtra("phone_input_action", -1));

        // Refused before (3): the details step again.
        AuthInitActivity refused = open(true, 3);
        assertEquals(R.mipmap.apply_step_on, mark(refused, R.id.tv_mobile));
        assertEquals(R.mipmap.apply_step, mark(refused, R.id.tv_auth));
        refused.findViewById(R.id.layout_next).performClick();
        assertEquals(AuthIdentifyIdentityInfoActivity.class.getName(),
                shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        // Under audit (1): both done, next goes nowhere.
        AuthInitActivity audited = open(true, 1);
        assertEquals(R.mipmap.apply_step_on, mark(audited, R.id.tv_auth));
        audited.findViewById(R.id.layout_next).performClick();
        assertNull(shadowOf(audited).getNextStartedActivity());
    }
}
