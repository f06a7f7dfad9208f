/*
 * Starts the review-submitted screen with a name and a type extra and reads back the sentence the
 * content view shows, building one activity per case.
 */
package com.cn21.android.news.ui.list;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 申请已提交: 文字只由传来的名字和类型组成, 类型 0 是清单, 其他是圈子。
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

    @Test
    public void messageNamesTheListAndItsKind() {
        assertEquals("添加『周末读书』清单申请已提交", shown("周末读书", 0));
        assertEquals("添加『跑步圈』圈子申请已提交", shown("跑步圈", 1));
        // A negative type such as -3 is checked too, so the non-zero branch is shown to cover more
        // than the positive values.
        assertEquals("添加『旧圈』圈子申请已提交", shown("旧圈", -3));
    }

    /**
     * Builds a fresh activity on every call, so the three cases in one test share no screen state;
     * the result is exactly what the content TextView holds after setup.
     */
    private String shown(String name, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class);
        intent.putExtra("listName", name);
        intent.putExtra("listType", type);
        ReviewActivity activity = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.content)).getText().toString();
    }
}
