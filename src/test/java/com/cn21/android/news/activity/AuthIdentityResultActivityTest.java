/*
 * Checks the screen that asks the server for the user's identity audit state and shows it in the
 * toolbar title and in one of two result panels. Each test seeds accounts and submissions with
 * ServerSeed, saves one openid and builds the screen. It then polls the title until the server's
 * answer lands. The stored identity status tells submitted, unsent and rejected apart. A rejected
 * account gets the reason and a way back to the details step, and an unknown openid gets the
 * load-failure state.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthIdentityResultActivityTest {

    /**
     * Starts the server once for the class, before any seeding call.
     */
    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * Reads the toolbar's center text, which the tests poll while waiting for the answer.
     */
    private static String title(AuthIdentityResultActivity activity) {
        return ((ToolBarView) activity.findViewById(R.id.tool_bar)).getCenterTv().getText().toString();
    }

    @Test
    public void showsTheAuditStateTheServerHoldsForTheSubmittedDetails() {
        String me = ServerSeed.newUser("13900000711");
        String other = ServerSeed.newUser("13900000712");
        // Only this user has sent name and number; the server keeps them under audit.
        ServerSeed.call("api/userCenter/submitIdentityInfo.do", "openid", me, "realname", "王五",
                "identityNum", "440304199001011233");
        UserInfoUtil.saveOpenId(me);

        final AuthIdentityResultActivity activity =
                Robolectric.buildActivity(AuthIdentityResultActivity.class).setup().get();
        ServerSeed.waitUntil("the audit state", () -> "提交成功".equals(title(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.identity_result_success).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.identity_result_rejected).getVisibility());
        // Status 1 is saved locally from the server's answer.
        assertEquals(1, UserInfoUtil.getIdentityStatus());

        // The other user sent nothing: the server answers status 0 and nothing of the first user's.
        activity.finish();
        UserInfoUtil.saveOpenId(other);
        final AuthIdentityResultActivity second =
                Robolectric.buildActivity(AuthIdentityResultActivity.class).setup().get();
        ServerSeed.waitUntil("the second audit state", () -> "提交成功".equals(title(second)));
        // The second title matches the first, so only the stored status 0 shows that the server
        // held nothing for this user.
        assertEquals(0, UserInfoUtil.getIdentityStatus());
    }

    @Test
    public void aNumberAnotherAccountHoldsIsRejectedWithTheReasonAndLeadsBackToTheDetails() {
        String first = ServerSeed.newUser("13900000715");
        String me = ServerSeed.newUser("13900000716");
        ServerSeed.call("api/userCenter/submitIdentityInfo.do", "openid", first, "realname", "王五",
                "identityNum", "110101199003071233");
        // Both accounts submit the same ID number, and the second, saved below as the current
        // user, is the one expected to be rejected.
        ServerSeed.call("api/userCenter/submitIdentityInfo.do", "openid", me, "realname", "王六",
                "identityNum", "110101199003071233");
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserMobile("13900000716");

        final AuthIdentityResultActivity activity =
                Robolectric.buildActivity(AuthIdentityResultActivity.class).setup().get();
        ServerSeed.waitUntil("the rejection", () -> "资料审核未通过".equals(title(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.identity_result_rejected).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.identity_result_success).getVisibility());
        assertEquals("该身份证号已被其他帐号认证",
                ((android.widget.TextView) activity.findViewById(R.id.identity_result_status)).getText().toString());
        // Status 3 is stored for the rejection, unlike the 1 stored for a submission under audit.
        assertEquals(3, UserInfoUtil.getIdentityStatus());

        // The phone is bound: submitting again starts over at the name and number step.
        activity.findViewById(R.id.identity_result_action).performClick();
        assertEquals(AuthIdentifyIdentityInfoActivity.class.getName(), org.robolectric.Shadows.shadowOf(activity)
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAccountTheServerDoesNotKnowShowsTheLoadFailure() {
        // This openid was never seeded on the server.
        UserInfoUtil.saveOpenId("o-nobody");

        final AuthIdentityResultActivity activity =
                Robolectric.buildActivity(AuthIdentityResultActivity.class).setup().get();
        ServerSeed.waitUntil("the failure", () -> "认证信息获取失败".equals(title(activity)));
        // The state view must report page state 3, and the success panel must stay hidden.
        assertEquals(3, ((CommonStateView) activity.findViewById(R.id.common_state_view)).getPageState());
        assertEquals(View.GONE, activity.findViewById(R.id.identity_result_success).getVisibility());
    }
}
