/*
 * Drives the title-editing screen under Robolectric and reads back what it hands to its caller.
 * start() passes the old title under "publish_title" and runs the activity through setup(). Each
 * test then works the widgets by id and reads the result code and intent from the activity's
 * shadow. The first test walks the remaining-character counter through a cleared, an over-long and
 * a valid title before confirming; the second closes without confirming.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 改标题: 剩余字数随输入变, 空标题和超过 150 字时"确定"不可点; 点确定把新标题交回 (结果码 2)。
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTitleEditActivityTest {

    @Test
    public void editedTitleIsHandedBackAndEmptyOrTooLongTitlesCannotBeConfirmed() {
        PublishTitleEditActivity activity = start("春天的第一篇");
        EditText edit = (EditText) activity.findViewById(R.id.publish_title_edit);
        TextView count = (TextView) activity.findViewById(R.id.publish_activity_title_word_count);
        View ok = activity.findViewById(R.id.right_tv);
        assertEquals("春天的第一篇", edit.getText().toString());
        // The counter shows 150 minus the title length, so the six-character starting title leaves
        // 144.
        assertEquals("144", count.getText().toString());
        assertTrue(ok.isClickable());

        // 清空: 不能确定, 提示出现
        activity.findViewById(R.id.publish_clear_title).performClick();
        // With the text cleared the length is 0, so the counter reads the full 150.
        assertEquals("150", count.getText().toString());
        assertFalse(ok.isClickable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.publish_title_edit_tip_text).getVisibility());

        // 151 characters is one past the 150 limit, so the counter shows 150 - 151 = -1 and
        // confirming stays disabled.
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 151; i++) {
            tooLong.append('字');
        }
        edit.setText(tooLong);
        assertEquals("-1", count.getText().toString());
        assertFalse(ok.isClickable());

        edit.setText("周末去海边看日出");
        // The eight-character title leaves 150 - 8 = 142, and a non-empty title within the limit
        // hides the tip again.
        assertEquals("142", count.getText().toString());
        assertTrue(ok.isClickable());
        assertEquals(View.GONE, activity.findViewById(R.id.publish_title_edit_tip_text).getVisibility());
        ok.performClick();

        assertTrue(activity.isFinishing());
        // The new title comes back under the same "publish_title" key that start() used to pass
        // the old one in.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("周末去海边看日出", shadowOf(activity).getResultIntent().getStringExtra("publish_title"));
    }

    @Test
    public void closingWithoutConfirmingHandsBackNoTitle() {
        PublishTitleEditActivity activity = start("旧标题");
        ((EditText) activity.findViewById(R.id.publish_title_edit)).setText("改了但不要");
        // Closing with left_iv still sets result code 2, but with no intent, so the edited text
        // never reaches the caller.
        activity.findViewById(R.id.left_iv).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    private static PublishTitleEditActivity start(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishTitleEditActivity.class);
        intent.putExtra("publish_title", title);
        // setup() takes the activity through create, start and resume, so its views are inflated
        // before any findViewById.
        return Robolectric.buildActivity(PublishTitleEditActivity.class, intent).setup().get();
    }
}
