/*
 * Opens the cash-out result page with isSuccess and errorMsg extras, then checks its three text
 * lines and whether leaving the page posts a ToCashEvent on the Otto bus. A refused result splits
 * the server message at "<p>" into two lines and posts nothing when the back button is clicked. A
 * successful result shows the message on the first line, leaves the second line empty and posts
 * exactly one event when back is pressed. Listener records each event it receives so that the
 * count can be checked.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.ToCashEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToCashResultActivityTest {

    /**
     * setup runs the activity through create, start and resume, so its views are filled by the
     * time this returns.
     */
    private static ToCashResultActivity open(boolean success, String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToCashResultActivity.class);
        intent.putExtra("isSuccess", success);
        intent.putExtra("errorMsg", message);
        return Robolectric.buildActivity(ToCashResultActivity.class, intent).setup().get();
    }

    private static String text(ToCashResultActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Registered with the bus at the start of each test; Otto calls onToCash for each ToCashEvent
     * posted while it is registered.
     */
    public static class Listener {
        final List<ToCashEvent> events = new ArrayList<>();

        @Subscribe
        public void onToCash(ToCashEvent event) {
            events.add(event);
        }
    }

    @Test
    public void aRefusalShowsTheServersTwoLinesAndPostsNoEvent() {
        Listener listener = new Listener();
        BusProvider.register(listener);
        ToCashResultActivity page = open(false, "提现金额不能少于1元<p>请重新输入金额");
        assertEquals(page.getString(R.string.to_cash_fail_tip), text(page, R.id.to_cash_result_tip));
        assertEquals("提现金额不能少于1元", text(page, R.id.to_cash_result_tip1));
        assertEquals("请重新输入金额", text(page, R.id.to_cash_result_tip2));
        // Leaving through the on-screen back button finishes the page and, for a refusal, posts no
        // event.
        page.findViewById(R.id.back_btn).performClick();
        assertTrue(page.isFinishing());
        assertTrue(listener.events.isEmpty());
        // Unregistering ends delivery to this listener once the test is done.
        BusProvider.unregister(listener);
    }

    @Test
    public void aSuccessShowsOneLineAndPostsTheEventOnBack() {
        Listener listener = new Listener();
        BusProvider.register(listener);
        ToCashResultActivity page = open(true, "成功");
        assertEquals(page.getString(R.string.to_cash_success_tip), text(page, R.id.to_cash_result_tip));
        assertEquals("成功", text(page, R.id.to_cash_result_tip1));
        assertEquals("", text(page, R.id.to_cash_result_tip2));
        // The system back path is the one that posts the event on success.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(1, listener.events.size());
        BusProvider.unregister(listener);
    }
}
