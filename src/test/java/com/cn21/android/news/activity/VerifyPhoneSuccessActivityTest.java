/*
 * Checks the screen shown after a phone number is verified. Each case starts it through its static
 * start method from a plain host activity, then builds it from the captured intent, so the number
 * travels through the real extras. The test checks the shown text and that the done text and the
 * back icon each close the screen.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.view.ToolBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneSuccessActivityTest {

    private static VerifyPhoneSuccessActivity startedWith(String phone) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VerifyPhoneSuccessActivity.start(from, phone);
        // The start call only records the intent on the host's shadow; the screen is built from
        // that intent on the next line.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(VerifyPhoneSuccessActivity.class, next).setup().get();
    }

    @Test
    public void theVerifiedNumberIsShownAndDoneOrBackClosesTheScreen() {
        VerifyPhoneSuccessActivity done = startedWith("13900000841");
        ToolBarView toolBar = (ToolBarView) done.findViewById(R.id.toolbar);
        assertEquals("已验证手机号 13900000841",
                ((TextView) done.findViewById(R.id.phone_num)).getText().toString());
        // The right toolbar text acts as done; the second instance uses the left icon to go back.
        toolBar.getRightTv().performClick();
        assertTrue(done.isFinishing());

        VerifyPhoneSuccessActivity back = startedWith("13900000842");
        assertEquals("已验证手机号 13900000842",
                ((TextView) back.findViewById(R.id.phone_num)).getText().toString());
        ((ToolBarView) back.findViewById(R.id.toolbar)).getLeftIv().performClick();
        assertTrue(back.isFinishing());
    }
}
