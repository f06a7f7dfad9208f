/*
 * Builds the about screen with Robolectric and reads its views by id. The night-mode test writes
 * the preference before building the activity, because the colour is checked right after creation.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 关于我们: 显示版本号和版权; 夜间模式换成夜间配色; 返回键和底部返回都关闭页面。
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsTheVersionAndClosesOnBack() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

        assertEquals("关于我们", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        assertEquals("V1.0 版权所有", ((TextView) activity.findViewById(R.id.VersionLabel)).getText().toString());
        // A true return means the activity handled the back key itself; isFinishing then shows
        // that it closed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nightModeUsesTheNightTitleColour() {
        // This is written before buildActivity, so the activity finds night mode on when it is
        // created.
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean(R.string.pref_key_nightMode, true);
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

        assertEquals(Color.parseColor("#616871"), ((TextView) activity.findViewById(R.id.header_title)).getCurrentTextColor());
        // The footer's back button is the second way to close, checked in night mode.
        activity.findViewById(R.id.setting_footer_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
