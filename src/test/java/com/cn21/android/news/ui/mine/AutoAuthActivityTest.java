/*
 * Tests the page that runs automatic identity verification in a WebView by calling the Java object
 * registered under "jsInterface" directly, as the page script would. After each bridge call the
 * main looper is idled, because the activity's reaction is posted there. The test then checks the
 * status saved through UserInfoUtil, the toolbar title and whether the page finishes.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.ToolBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoAuthActivityTest {

    private static AutoAuthActivity open() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AutoAuthActivity.class)
                .putExtra("key_browser_title", "实名认证")
                .putExtra("key_browser_url", "http://news.example/auth/auto.html")
                .putExtra("key_is_need_go_back", true);
        return Robolectric.buildActivity(AutoAuthActivity.class, start).setup().get();
    }

    /** The bridge the page script calls by the name "jsInterface". */
    private static AutoAuthActivity.AutoAuthJsInterface bridge(AutoAuthActivity activity) {
        WebView web = (WebView) activity.findViewById(R.id.browser_webview);
        // getJavascriptInterface returns the object added under that name; the cast fails if the
        // activity registers an object of another type.
        return (AutoAuthActivity.AutoAuthJsInterface) shadowOf(web).getJavascriptInterface("jsInterface");
    }

    private static void settle() {
        // Runs everything queued on the main looper, so work posted from a bridge call has taken
        // effect before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachReportedResultIsStoredAsItsStatusAndClosesThePage() {
        // 0 (passed) and 1 are stored as 1, 2 as 2, any other number as 3 (refused).
        String[] reported = {"0", "2", "7"};
        int[] stored = {1, 2, 3};
        for (int i = 0; i < reported.length; i++) {
            // Reset to 0 on every round so each check sees only the value its own report wrote;
            // for example, "7" is not a known code and ends up stored as 3.
            UserInfoUtil.saveIdentityStatus(0);
            AutoAuthActivity activity = open();
            bridge(activity).authResult(reported[i], "");
            settle();
            assertEquals(stored[i], UserInfoUtil.getIdentityStatus());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void theResultPageTitleFollowsTheReportAndAResultThatIsNoNumberStoresNothing() {
        UserInfoUtil.saveIdentityStatus(0);
        AutoAuthActivity activity = open();
        ToolBarView toolBar = (ToolBarView) activity.findViewById(R.id.browser_header);

        bridge(activity).authPageLoaded("0", "");
        settle();
        assertEquals(activity.getString(R.string.auth_result_success), toolBar.getCenterTv().getText().toString());

        // Not a number: the title says failed.
        bridge(activity).authPageLoaded("oops", "");
        settle();
        assertEquals(activity.getString(R.string.auth_result_fail), toolBar.getCenterTv().getText().toString());

        bridge(activity).authResult("oops", "");
        settle();
        // The status is still the 0 saved before, so a report that is not a number saves nothing,
        // yet the page still finishes.
        assertEquals(0, UserInfoUtil.getIdentityStatus());
        assertTrue(activity.isFinishing());
    }
}
