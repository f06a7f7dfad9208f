/*
 * Builds a CommonStateView on a plain Robolectric activity and switches its page state. It checks
 * which layouts show, the tip texts, and whether a tap reaches the ErrorRetryListener. State 1
 * shows loading, state 3 shows the network error with retry, and state 0 hides the view. State 2
 * with page source 4 shows the empty texts for the follow list.
 */
package com.cn21.android.news.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonStateViewTest {

    @Test
    public void networkErrorShowsRetryAndATapReportsRetry() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonStateView stateView = new CommonStateView(activity);
        // A one-element array lets the anonymous listener count retries, since a local int could
        // not be changed from inside it.
        final int[] retries = new int[1];
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                retries[0]++;
            }
        });

        stateView.setPageState(1);
        assertEquals(View.VISIBLE, stateView.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.GONE, stateView.findViewById(R.id.tipLayout).getVisibility());
        // A tap while loading must not call onRetry.
        stateView.performClick();
        assertEquals(0, retries[0]);

        stateView.setPageState(3);
        assertEquals(View.GONE, stateView.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.VISIBLE, stateView.findViewById(R.id.retry).getVisibility());
        assertEquals("网络不顺畅", ((TextView) stateView.findViewById(R.id.tipTitle)).getText().toString());
        // In the network-error state, one tap calls onRetry exactly once.
        stateView.performClick();
        assertEquals(1, retries[0]);

        stateView.setPageState(0);
        assertEquals(View.GONE, stateView.getVisibility());
    }

    @Test
    public void emptyStateTextFollowsThePageItServes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonStateView stateView = new CommonStateView(activity);
        // With page source 4, the empty state shows the follow prompt and its button, and it keeps
        // retry hidden.
        stateView.setPageFrom(4);
        stateView.setPageState(2);

        assertEquals("还没有关注~", ((TextView) stateView.findViewById(R.id.tipTitle)).getText().toString());
        assertEquals("去关注", ((TextView) stateView.findViewById(R.id.tipBtn)).getText().toString());
        assertEquals(View.GONE, stateView.findViewById(R.id.retry).getVisibility());
    }
}
