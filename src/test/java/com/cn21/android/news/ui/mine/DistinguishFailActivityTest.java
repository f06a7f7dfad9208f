/*
 * Tests the screen shown when a scanned code is not recognized: the toolbar title, a hidden
 * right-side text, a state view in page state 2 with its tip text, and a back icon that closes the
 * screen. Storage permission is granted before each test.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DistinguishFailActivityTest {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void showsTheScanFailureAndTheBackIconCloses() {
        DistinguishFailActivity activity = Robolectric.buildActivity(DistinguishFailActivity.class).setup().get();
        ToolBarView toolbar = (ToolBarView) activity.findViewById(R.id.toolbar);
        assertEquals("识别失败", toolbar.getCenterTv().getText().toString());
        assertEquals(View.GONE, toolbar.getRightTv().getVisibility());
        CommonStateView state = (CommonStateView) activity.findViewById(R.id.stateView);
        assertEquals(View.VISIBLE, state.getVisibility());
        // Only page state 2 is covered, and its tip text is checked next.
        assertEquals(2, state.getPageState());
        assertEquals("请检查所扫描二维码是否为看荐二维码",
                ((TextView) state.findViewById(R.id.tipContent)).getText().toString());

        // The right side is hidden and does nothing; the back icon closes.
        toolbar.getRightTv().performClick();
        assertFalse(activity.isFinishing());
        toolbar.getLeftIv().performClick();
        assertTrue(activity.isFinishing());
    }
}
