/*
 * Checks the text and the state field that MainTipsView's count tip sets, and which states its
 * TipsClickListener hears when the view itself is clicked.
 */
package com.cn21.android.news.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTipsViewTest {

    @Test
    public void countTipFormatsTheNumberAndIgnoresZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainTipsView tipsView = new MainTipsView(activity);
        TextView message = (TextView) tipsView.findViewById(R.id.tips_text);

        // A count of 5 fills the formatted message and moves state to 3.
        tipsView.showCountTip(5);
        assertEquals("为你更新了5条内容", message.getText().toString());
        assertEquals(3, tipsView.state);

        // Zero does nothing: the text and state left by the previous call stay as they were.
        tipsView.showCountTip(0);
        assertEquals("为你更新了5条内容", message.getText().toString());
        assertEquals(3, tipsView.state);
    }

    @Test
    public void onlyTheNewMemberTipReportsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainTipsView tipsView = new MainTipsView(activity);
        final List<Integer> reported = new ArrayList<Integer>();
        tipsView.setListener(new TipsClickListener() {
            @Override
            public void onTipsClick(int state) {
                reported.add(state);
            }
        });

        // This click comes while the view is still in its starting state, which the listener
        // receives as 1. After showCountTip moves state to 3, the second click reports nothing, so
        // only one entry is recorded.
        tipsView.performClick();
        tipsView.showCountTip(3);
        tipsView.performClick();

        assertEquals(1, reported.size());
        assertEquals(Integer.valueOf(1), reported.get(0));
    }
}
