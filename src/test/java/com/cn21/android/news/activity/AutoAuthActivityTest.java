package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.ToolBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
            UserInfoUtil.saveIdentityStatus(2);
            AutoAuthActivity activity = open();
            bridge(activity).authResult(reported[i], "");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(stored[i], UserInfoUtil.getIdentityStatus());
            assertTrue(activity.isFinishing());
        }

        AutoAuthActivity page = open();
        ToolBarView toolBar = (ToolBarView) page.findViewById(R.id.browser_toolbar);
        bridge(page).authPageLoaded("0", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.title_auth_success), toolBar.getCenterTv().getText().toString());
        bridge(page).authPageLoaded("x", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.title_auth_failure), toolBar.getCenterTv().getText().toString());
    }
}
