/*
 * Tests the browser screen that hosts the identity page and listens to it through a JavaScript
 * bridge named jsInterface. The first test calls the bridge's two methods directly and checks the
 * stored status, whether the page finishes, and the toolbar title. The second opens the screen
 * from the entrance as a user would, fetches the HTML the WebView loaded from the test server,
 * extracts the arguments of the bridge call with a regular expression and replays that call, so
 * its assertions follow what the server page reports for users with and without identity data.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.ToolBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AutoAuthActivityTest {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static AutoAuthActivity open() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AutoAuthActivity.class)
                .putExtra("key_browser_title", "实名认证")
                .putExtra("key_browser_url", "http://k.portal.example/api/userCenter/redirectIdentity.do?encryptParams=x")
                .putExtra("key_is_need_go_back", true);
        return Robolectric.buildActivity(AutoAuthActivity.class, start).setup().get();
    }

    /**
     * Robolectric's WebView shadow keeps the objects passed to addJavascriptInterface by name, so
     * the bridge can be called without running any script.
     */
    private static AutoAuthActivity.AutoAuthJsInterface bridge(AutoAuthActivity activity) {
        WebView web = (WebView) activity.findViewById(R.id.webview);
        return (AutoAuthActivity.AutoAuthJsInterface) shadowOf(web).getJavascriptInterface("jsInterface");
    }

    @Test
    public void theReportedResultIsStoredAndClosesThePage() {
        // 0 passed (1), another number refused (3), no number leaves the status alone.
        String[] reported = {"0", "9", "oops"};
        int[] stored = {1, 3, 2};
        for (int i = 0; i < reported.length; i++) {
            // Each round resets the status to 2 first, so the third case shows that a non-numeric
            // result leaves the status alone instead of keeping the previous round's 3.
            UserInfoUtil.saveIdentityStatus(2);
            AutoAuthActivity activity = open();
            bridge(activity).authResult(reported[i], "");
            // The looper is idled so any work the bridge posted to the main thread runs before the
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(stored[i], UserInfoUtil.getIdentityStatus());
            assertTrue(activity.isFinishing());
        }

        AutoAuthActivity page = open();
        ToolBarView toolBar = (ToolBarView) page.findViewById(R.id.browser_toolbar);
        bridge(page).authPageLoaded("0", "");
        shadowOf(Looper.getMainLooper()).idle();
        // A first argument of 0 sets the success title and a non-numeric one the failure title;
        // the same page is reused, so the second call has to replace the first title.
        assertEquals(page.getString(R.string.title_auth_success), toolBar.getCenterTv().getText().toString());
        bridge(page).authPageLoaded("x", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.title_auth_failure), toolBar.getCenterTv().getText().toString());
    }

    /** 入口页的"立即认证"打开替身的认证页: 有实名资料的用户通过, 没有的不通过 */
    @Test
    public void theAuthPageReportsWhatTheUsersIdentityDataAllows() throws Exception {
        String known = ServerSeed.newUser("13900000871");
        ServerSeed.call("api/userCenter/submitIdentityInfo.do", "openid", known, "realname", "郑十三",
                "identityNum", "44030419900101003X");
        // A second user with no identity data is signed in for the first half; the known user's
        // data was submitted straight to the server above.
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000872"));
        AutoAuthActivity none = openFromEntrance();
        String[] loaded = bridgeCall(none, "authPageLoaded");
        bridge(none).authPageLoaded(loaded[0], loaded[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(none.getString(R.string.title_auth_failure),
                ((ToolBarView) none.findViewById(R.id.browser_toolbar)).getCenterTv().getText().toString());

        UserInfoUtil.saveOpenId(known);
        // Status 0 before the replayed result, so a later 1 can only come from authResult.
        UserInfoUtil.saveIdentityStatus(0);
        AutoAuthActivity page = openFromEntrance();
        String[] result = bridgeCall(page, "authResult");
        bridge(page).authResult(result[0], result[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UserInfoUtil.getIdentityStatus());
        assertTrue(page.isFinishing());
    }

    /**
     * Builds the entrance, presses its submit link and builds the browser screen from the intent
     * it started, so the URL and extras are the entrance's own rather than the fixed ones in open.
     */
    private static AutoAuthActivity openFromEntrance() {
        AuthEntranceActivity entrance = Robolectric.buildActivity(AuthEntranceActivity.class).setup().get();
        entrance.findViewById(R.id.tv_auth_submit).performClick();
        return Robolectric.buildActivity(AutoAuthActivity.class, shadowOf(entrance).getNextStartedActivity()).setup().get();
    }

    /** What the WebView does with the page it loaded: the arguments of its call to a bridge method */
    private static String[] bridgeCall(AutoAuthActivity activity, String method) throws Exception {
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        // Reads the page again over the network from the URL the WebView last loaded; the \A
        // delimiter makes Scanner return the whole stream as one token.
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Matches jsInterface.method('a', 'b') with single-quoted arguments that contain no quote
        // and any number of spaces after the comma; on no match the HTML becomes the failure
        // message.
        Matcher call = Pattern.compile("jsInterface\\." + method + "\\('([^']*)', *'([^']*)'\\)").matcher(html);
        assertTrue(html, call.find());
        return new String[] {call.group(1), call.group(2)};
    }
}
