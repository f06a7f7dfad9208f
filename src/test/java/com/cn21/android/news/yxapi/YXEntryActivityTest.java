/*
 * Opens YXEntryActivity, passes it YiXin send results through onResp, and checks the toast, that
 * the screen closes, and how many invite-success broadcasts the app has sent. A success counts as
 * an invite only while the inviteByYiXin flag is set in DefaultShared. The invite clears that
 * flag, so the next success is reported as a plain share.
 */
package com.cn21.android.news.yxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Preferences;

import im.yixin.sdk.api.SendMessageToYX;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YXEntryActivityTest {

    /** YiXin hands the result of a sent message back to this screen. */
    private static YXEntryActivity answer(int errCode) {
        YXEntryActivity activity = Robolectric.buildActivity(YXEntryActivity.class).setup().get();
        SendMessageToYX.Resp resp = new SendMessageToYX.Resp();
        resp.errCode = errCode;
        activity.onResp(resp);
        return activity;
    }

    private static long invites() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Counts sent broadcasts with the invite-success action; the list holds every broadcast
        // the application has sent so far, so the count is cumulative.
        return sent.stream().filter(i -> "com.cn21.android.news.invite.yixin.success.broadcast".equals(i.getAction())).count();
    }

    @Test
    public void anInviteIsAnnouncedOnceAndTheNextSuccessIsAPlainShare() {
        // A first start wipes the stored account type in the background; it must be done first.
        ServerSeed.waitUntil("the first-start wipe",
                () -> !new Preferences(RuntimeEnvironment.getApplication()).getBoolean("is_first_use", true));
        // The invite path is run with account type 189 stored; it is written only after the wipe
        // has finished so the wipe cannot erase it.
        new Preferences(RuntimeEnvironment.getApplication()).putInt("UP_ACCOUNT_TPYE", 189);
        DefaultShared.putBoolean("inviteByYiXin", true);

        assertTrue(answer(0).isFinishing());
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, invites());
        // Read with default true, so false here means the flag was written as false, not just
        // removed.
        assertFalse(DefaultShared.getBoolean("inviteByYiXin", true));

        assertTrue(answer(0).isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Still 1: the plain share sends no invite broadcast.
        assertEquals(1, invites());
    }

    @Test
    public void aCancelledOrFailedSendSaysSoAndCloses() {
        // -2 shows the cancel toast and -1 the failure toast; both close the screen.
        assertTrue(answer(-2).isFinishing());
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        assertTrue(answer(-1).isFinishing());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }
}
