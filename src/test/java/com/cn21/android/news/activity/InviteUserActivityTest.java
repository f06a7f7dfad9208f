/*
 * Checks the invite page's two channels. For Sina, the test first waits for the first-start wipe,
 * then taps invite with an empty stored token and with a set token, and only the second tap may
 * start SinaFriendActivity. For WeChat, it logs a user in on the test server, stores that
 * account's id, token and type, taps the WeChat button and sends the success broadcast, then reads
 * the user's task list until the invite task shows one completion.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Preferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * 邀请好友: 新浪邀请没有令牌时先去绑定, 不打开好友列表; 有令牌时打开好友列表; 返回按钮关闭页面。
 * 微信邀请: 以 userId 末 6 位为邀请码上报; 微信发送成功后上报得 "邀请好友" 任务的积分。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class InviteUserActivityTest {

    @Test
    public void sinaInviteOpensFriendListOnlyWithToken() {
        // The background wipe on first start would erase the token written below, so it must
        // finish first.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        DefaultShared.putString("SINA_TOKEN", "");
        ActivityController<InviteUserActivity> controller =
                Robolectric.buildActivity(InviteUserActivity.class).setup();
        InviteUserActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);

        // 没有令牌: 去绑定, 不打开好友列表
        activity.findViewById(R.id.invite_sina).performClick();
        // Idling the main looper runs any work the tap posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadow.getNextStartedActivity();
        // Passes when nothing was started or when the started intent is not SinaFriendActivity; a
        // missing component is mapped to null so an implicit intent does not throw.
        assertTrue(next == null || !SinaFriendActivity.class.getName().equals(
                next.getComponent() == null ? null : next.getComponent().getClassName()));

        // Once a token is stored the same tap opens the friend list, passing actionCode
        // "invite_accumulate", the task that is rewarded.
        DefaultShared.putString("SINA_TOKEN", "token-1");
        activity.findViewById(R.id.invite_sina).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadow.getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SinaFriendActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("invite_accumulate", opened.getStringExtra("actionCode"));

        activity.findViewById(R.id.invite_back_btn).performClick();
        assertTrue(activity.isFinishing());
        // The activity is taken through pause, stop and destroy so its teardown runs inside the
        // test.
        controller.pause().stop().destroy();
    }

    @Test
    public void weixinInviteIsReportedAndRewarded() {
        // A first start wipes the stored account in the background; it must be done first.
        ServerSeed.waitUntil("the first-start wipe", () -> !new Preferences(RuntimeEnvironment.getApplication())
                .getBoolean("is_first_use", true));
        // Logging in on the server gives both the openid and the kjToken that the task list is
        // queried with later.
        JsonObject user = ServerSeed.call("api/v5/user/login.do", "deviceId", "invite2801", "phone", "13900002811")
                .getAsJsonObject("user");
        String token = user.get("kjToken").getAsString();
        // The stored account is the openid minus its first character, the server token and account
        // type 189.
        DefaultShared.putString("UP_USER_ID", user.get("openid").getAsString().substring(1));
        DefaultShared.putString("UP_ACCESSTOKEN", token);
        DefaultShared.putInt("UP_ACCOUNT_TPYE", 189);
        InviteUserActivity activity = Robolectric.buildActivity(InviteUserActivity.class).setup().get();

        activity.findViewById(R.id.invite_weixin).performClick();
        // invite_type 1 with this action is the WeChat success signal; the reward is reported to
        // the server after it.
        activity.sendBroadcast(new Intent("com.cn21.android.news.invite.weixin.success.broadcast").putExtra("invite_type", 1));
        // The reward arrives asynchronously, so the check waits for finishNum 1 and then expects
        // 20 credits in total.
        ServerSeed.waitUntil("the reward", () -> inviteTask(token).get("finishNum").getAsInt() == 1);
        assertEquals(20, inviteTask(token).get("totalCredit").getAsInt());
    }

    /**
     * Lists the tasks for the token and returns the userTask object of the one whose actionCode is
     * "invite_accumulate"; if none has it, the test fails with an AssertionError.
     */
    private static JsonObject inviteTask(String token) {
        for (JsonElement t : ServerSeed.call("api/v1/task/list.do", "accessToken", token).getAsJsonArray("list")) {
            if ("invite_accumulate".equals(t.getAsJsonObject().get("actionCode").getAsString())) {
                return t.getAsJsonObject().getAsJsonObject("userTask");
            }
        }
        throw new AssertionError("no invite task");
    }
}
