/*
 * Tests the Weibo friends screen under SystemHttpClientRunner with Conscrypt off. One test signs
 * in several times through the SDK's SsoHandler against an HTTPS sign-in server that is stopped
 * after the class, storing the token and uid in DefaultShared the way the app does. The screen is
 * then expected to list only the other users. Other tests feed friends straight in through
 * setFriends and the screen's handler, send an invite-success broadcast and poll the server's task
 * counter, or remove the active network before the screen starts. Tests that write to
 * DefaultShared first wait for the first-start wipe, so stored values are not cleared behind them.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.SystemHttpClientRunner;
import com.cn21.android.news.entity.WeiboFriend;
import com.cn21.android.news.utils.DefaultShared;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(SystemHttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SinaFriendActivityTest {

    /** The Weibo sign-in service's HTTPS stand-in is only up while this class runs. */
    @AfterClass
    public static void stopTheHttpsStandIn() {
        newsserver.SignInTls.stop();
    }

    /** A Weibo sign-in on a new install (the Weibo stand-in), kept as the app keeps it. */
    private static void signInToWeiboOnANewInstall(Activity device) {
        // Clearing the SDK's own preferences makes each sign-in start as a new install; the test
        // relies on every call yielding a separate account.
        device.getSharedPreferences("weibo_stand_in", 0).edit().clear().commit();
        // Only onComplete stores anything; each sign-in overwrites SINA_TOKEN and SINA_UID, so the
        // screen later reads the last account's values.
        new SsoHandler(device, new AuthInfo(device, "key", "", "all")).authorize(new WeiboAuthListener() {
            public void onComplete(Bundle values) {
                DefaultShared.putString("SINA_TOKEN", values.getString("access_token"));
                DefaultShared.putString("SINA_UID", values.getString("uid"));
            }

            public void onWeiboException(WeiboException e) {
            }

            public void onCancel() {
            }
        });
        // Idling the main looper lets callbacks posted by authorize run before the next sign-in
        // starts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theOtherWeiboUsersAreListedAsFriends() {
        newsserver.SignInTls.ensureStarted();
        // Empties the static SsoHandler.ISSUED collection so this test starts without entries from
        // earlier tests in the same run.
        SsoHandler.ISSUED.clear();
        Activity device = Robolectric.buildActivity(Activity.class).get();
        // A first start wipes the stored account in the background: wait for it before storing one.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        // Three sign-ins give three accounts; the friends list for the last one is expected to
        // hold the other two.
        for (int i = 0; i < 3; i++) {
            signInToWeiboOnANewInstall(device);
        }
        SinaFriendActivity screen = Robolectric.buildActivity(SinaFriendActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.user_list);
        // The list has no adapter until the friends arrive, so a non-null adapter marks the end of
        // the load.
        ServerSeed.waitUntil("the friends", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The signed-in user's expected nickname is the prefix plus the stored uid from its fifth
        // character on; for example, a uid "abcd1234" gives the prefix followed by "1234".
        String me = "微博用户" + DefaultShared.getString("SINA_UID", "").substring(4);
        for (int i = 0; i < 2; i++) {
            String name = ((WeiboFriend) list.getAdapter().getItem(i)).nickName;
            assertTrue(name.startsWith("微博用户") && !name.equals(me));
        }
    }

    /**
     * Builds a friend whose avatar URL is derived from the site, so each site gets its own picture
     * path.
     */
    private static WeiboFriend friend(String nick, String site) {
        WeiboFriend f = new WeiboFriend();
        f.nickName = nick;
        f.site = site;
        f.picUrl = "http://news-app.example/avatar/" + site + ".png";
        return f;
    }

    @Test
    public void arrivedFriendsAreListedAndEachIsInvitedOnce() {
        SinaFriendActivity screen = Robolectric.buildActivity(SinaFriendActivity.class).setup().get();
        assertEquals("微博好友", ((TextView) screen.findViewById(R.id.header_title)).getText().toString());
        List<WeiboFriend> friends = new ArrayList<>();
        friends.add(friend("小明", "sina"));
        friends.add(friend("小红", "qqWeibo"));
        // The friends are handed over directly and message 108 is sent to the screen's handler;
        // idling the looper lets the handler show them.
        screen.setFriends(friends);
        screen.getHandler().sendEmptyMessage(108);
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) screen.findViewById(R.id.user_list);
        assertEquals(View.GONE, screen.findViewById(R.id.LoadingMask).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // A click on each row invites that friend, taking its invited count from the field's
        // default 0 to 1.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertEquals(1, friends.get(0).invited);
        assertEquals(1, friends.get(1).invited);
        // Clicking a row that is already invited leaves its count at 1.
        list.performItemClick(null, 0, 0);
        assertEquals(1, friends.get(0).invited);
    }

    @Test
    public void aSiteInviteIsRewarded() {
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        // A new server login supplies the openid and kjToken, which are stored below as the app's
        // signed-in account.
        JsonObject user = ServerSeed.call("api/v5/user/login.do", "deviceId", "sina2801", "phone", "13900002812")
                .getAsJsonObject("user");
        String token = user.get("kjToken").getAsString();
        // The openid is stored without its first character; for example, "o123" becomes "123".
        DefaultShared.putString("UP_USER_ID", user.get("openid").getAsString().substring(1));
        DefaultShared.putString("UP_ACCESSTOKEN", token);
        DefaultShared.putInt("UP_ACCOUNT_TPYE", 189);
        ActivityController<SinaFriendActivity> controller = Robolectric.buildActivity(SinaFriendActivity.class).setup();

        // Sent after setup so the receiver the screen registers then can pick it up; invite_type 2
        // is the value this test sends.
        controller.get().sendBroadcast(new Intent("com.cn21.android.news.invite.site.success.broadcast").putExtra("invite_type", 2));
        // Polls the task list until the invite_accumulate task shows finishNum 1; while that task
        // is absent the check returns false and the wait goes on.
        ServerSeed.waitUntil("the reward", () -> {
            for (JsonElement t : ServerSeed.call("api/v1/task/list.do", "accessToken", token).getAsJsonArray("list")) {
                if ("invite_accumulate".equals(t.getAsJsonObject().get("actionCode").getAsString())) {
                    return t.getAsJsonObject().getAsJsonObject("userTask").get("finishNum").getAsInt() == 1;
                }
            }
            return false;
        });
        // Runs the lifecycle to the end so the activity does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutNetworkTheRetryRowIsShown() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network set before the screen is built, its startup check fails: a toast,
        // the retry row shown and the loading mask hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        SinaFriendActivity screen = Robolectric.buildActivity(SinaFriendActivity.class).setup().get();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loadingFail).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.LoadingMask).getVisibility());
    }
}
