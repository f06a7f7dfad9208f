/*
 * Opens the identity result page for accounts in different server states and checks three things:
 * the toolbar title, the submit and error panels, and the user info saved in the app. An openid
 * the server does not know makes the load fail, which shows in the title and the state view. A
 * fresh submission shows the submitted panel and saves status 1 and the real name. A number
 * already held by another account shows the error panel with the server's reason and saves status
 * 3. Its resubmit button starts the entrance page.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthIdentityResultActivityTest {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The page reports its state through the toolbar's centre text, so tests wait on that.
     */
    private static String title(AuthIdentityResultActivity activity) {
        return ((ToolBarView) activity.findViewById(R.id.toolbar)).getCenterTv().getText().toString();
    }

    @Test
    public void showsWhatTheServerHoldsAndAnUnknownAccountFails() {
        String me = ServerSeed.newUser("13900000861");
        ServerSeed.call("api/userCenter/submitIdentityInfo.do", "openid", me, "realname", "郑十一",
                "identityNum", "11010519491231002X");

        // Not an account the server knows: the load fails.
        UserInfoUtil.saveOpenId("o-nobody-861");
        final AuthIdentityResultActivity unknown = Robolectric.buildActivity(AuthIdentityResultActivity.class).setup().get();
        ServerSeed.waitUntil("the failure", () -> "认证信息获取失败".equals(title(unknown)));
        // Both the title and the state view's page state show the failed load.
        assertEquals(3, ((CommonStateView) unknown.findViewById(R.id.user_info_state_view)).getPageState());

        UserInfoUtil.saveOpenId(me);
        final AuthIdentityResultActivity activity = Robolectric.buildActivity(AuthIdentityResultActivity.class).setup().get();
        // A successful load shows "提交成功" and the submitted panel, with the error panel gone.
        ServerSeed.waitUntil("the audit state", () -> "提交成功".equals(title(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_identity_result_submit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.auth_identity_result_error).getVisibility());
        // Loading also saves the status and the real name into the app's user info.
        assertEquals(1, UserInfoUtil.getIdentityStatus());
        assertEquals("郑十一", UserInfoUtil.getIdCardRealName());

        // On the submitted page, this button just finishes the page.
        activity.findViewById(R.id.auth_identity_submit_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNumberAnotherAccountHoldsShowsTheAuditFailureAndItsReason() {
        String first = ServerSeed.newUser("13900000862");
        String me = ServerSeed.newUser("13900000863");
        ServerSeed.call("api/userCenter/submitIdentityInfo.do", "openid", first, "realname", "郑十一",
                "identityNum", "32010619850317004X");
        // This number differs from the first account's only by a lowercase final x, and the server
        // still treats it as already held.
        ServerSeed.call("api/userCenter/submitIdentityInfo.do", "openid", me, "realname", "郑十二",
                "identityNum", "32010619850317004x");
        UserInfoUtil.saveOpenId(me);

        final AuthIdentityResultActivity activity = Robolectric.buildActivity(AuthIdentityResultActivity.class).setup().get();
        ServerSeed.waitUntil("the audit failure",
                () -> activity.findViewById(R.id.auth_identity_result_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.auth_identity_result_submit).getVisibility());
        assertEquals("该身份证号已被其他帐号认证",
                ((android.widget.TextView) activity.findViewById(R.id.not_pass_reason_iv)).getText().toString());
        // The failed audit saves status 3 in the app.
        assertEquals(3, UserInfoUtil.getIdentityStatus());

        // Submitting again goes back to the entrance.
        activity.findViewById(R.id.resubmit_btn).performClick();
        assertEquals(com.cn21.android.news.activity.AuthEntranceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
