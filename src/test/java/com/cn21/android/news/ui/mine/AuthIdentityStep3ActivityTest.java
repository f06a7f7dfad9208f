/*
 * Checks the last step of the identity flow: its toolbar shows the result title with no back icon,
 * and both its submit button and the back key finish it along with an earlier step screen. Each
 * earlier screen is built first and is not finishing, so any later finishing is caused by the last
 * step. Storage permission is granted before each test.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.view.ToolBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthIdentityStep3ActivityTest {

    @Before
    public void grantStorage() {
        // Runs before each test so the permission is already held when setup() creates, starts and
        // resumes the screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void finishingOrGoingBackClosesTheEarlierSteps() {
        AuthIdentifyIdentityInfoActivity details =
                Robolectric.buildActivity(AuthIdentifyIdentityInfoActivity.class).setup().get();
        AuthIdentityStep3Activity result = Robolectric.buildActivity(AuthIdentityStep3Activity.class).setup().get();
        ToolBarView toolbar = (ToolBarView) result.findViewById(R.id.toolbar);
        assertEquals(result.getString(R.string.auth_result_title), toolbar.getCenterTv().getText().toString());
        assertEquals(View.GONE, toolbar.getLeftIv().getVisibility());
        assertFalse(details.isFinishing());

        // The details screen was not finishing before this click, so finishing afterwards shows
        // that this click closed it.
        result.findViewById(R.id.auth_identity_submit_btn).performClick();
        assertTrue(result.isFinishing());
        assertTrue(details.isFinishing());

        // The back key publishes the same result.
        AuthIdentifyIdCardActivity photo = Robolectric.buildActivity(AuthIdentifyIdCardActivity.class).setup().get();
        AuthIdentityStep3Activity again = Robolectric.buildActivity(AuthIdentityStep3Activity.class).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(photo.isFinishing());
    }
}
