/*
 * Checks that the final identity step closes the entrance screen as well as itself, whether the
 * user presses the finish button or the back key. Each part builds a live entrance first and then
 * the third step on its own, with no intent or result linking the two, so the entrance's closing
 * cannot come from a result delivered to it.
 */
package com.cn21.android.news.activity;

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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AuthIdentityStep3ActivityTest {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void finishingOrGoingBackClosesTheEntranceToo() {
        ActivityController<AuthEntranceActivity> entrance = Robolectric.buildActivity(AuthEntranceActivity.class).setup();
        AuthIdentityStep3Activity done = Robolectric.buildActivity(AuthIdentityStep3Activity.class).setup().get();
        // No way back from the toolbar on this page.
        assertTrue(((ToolBarView) done.findViewById(R.id.tool_bar)).getLeftIv().getVisibility() == View.GONE);
        assertFalse(entrance.get().isFinishing());

        done.findViewById(R.id.btn_finish).performClick();
        assertTrue(done.isFinishing());
        assertTrue(entrance.get().isFinishing());
        // The first entrance is driven to destroyed so it does not stay alive into the back-key
        // part.
        entrance.pause().stop().destroy();

        // The back key publishes the same result.
        AuthEntranceActivity second = Robolectric.buildActivity(AuthEntranceActivity.class).setup().get();
        AuthIdentityStep3Activity again = Robolectric.buildActivity(AuthIdentityStep3Activity.class).setup().get();
        // onBackPressed is called directly instead of dispatching a key event.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(second.isFinishing());
    }
}
