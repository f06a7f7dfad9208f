/*
 * Drives the follow screen's native modules against the seeded server. A fans list for one user is
 * opened first and polled until both fans show. The follow screen is then started for one fan and
 * the package's modules are created on it. A follow request is signed with EncryptModule and sent
 * straight to the server, then a CommonModule follow event must turn only that fan's row to the
 * followed label. Signing with no map must still be enough to read back the signed-in user's
 * follow list.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.reactnative.CCCRNPackage;
import com.cn21.android.news.reactnative.CommonModule;
import com.cn21.android.news.reactnative.EncryptModule;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * React Native 关注页: 页面的 JS 用 EncryptModule 签名参数去关注, 再用 CommonModule 发关注事件, 打开着的粉丝列表随之更新。
 */
@RunWith(RobolectricTestRunner.class)
public class RNFollowActivityTest {

    @Test
    public void theNativeModulesSignTheFollowAndTellTheOpenLists() throws Exception {
        // Four fresh accounts; fanA and fanB follow star, so star's list holds exactly these two
        // rows.
        String me = user("13900002521", "RN的我");
        String star = user("13900002522", "明星");
        final String fanA = user("13900002523", "RN粉丝甲");
        String fanB = user("13900002524", "RN粉丝乙");
        ServerSeed.follow(fanA, star);
        ServerSeed.follow(fanB, star);
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);

        Intent fans = new Intent(RuntimeEnvironment.getApplication(), MyFollowActivity.class)
                .putExtra("list_type", 13).putExtra("traget_open_id", star);
        // The list stays open for the whole test; it is the screen the follow event must update.
        MyFollowActivity list = Robolectric.buildActivity(MyFollowActivity.class, fans).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.my_follow_list_rv);
        ServerSeed.waitUntil("the fans", () -> row(rows, "RN粉丝甲") != null && row(rows, "RN粉丝乙") != null);

        RNFollowActivity.start(RuntimeEnvironment.getApplication(), fanA);
        // start() only fires an intent from the application context, so the test picks up that
        // intent and builds the screen from it. The intent must carry the target and the new-task
        // flag, which starting from a non-activity context needs.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(fanA, open.getStringExtra("targetOpenId"));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        RNFollowActivity screen = Robolectric.buildActivity(RNFollowActivity.class, open).setup().get();
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof ReactRootView);
        assertEquals("FollowApp", screen.getMainComponentName());

        // Modules are created from the package on a context around the screen, the same way the
        // script reaches them; module() fails the test if a name is missing.
        List<NativeModule> modules = new CCCRNPackage().createNativeModules(new ReactApplicationContext(screen));
        EncryptModule encrypt = (EncryptModule) module(modules, "EncryptModule");
        CommonModule common = (CommonModule) module(modules, "CommonModule");

        JavaOnlyMap follow = new JavaOnlyMap();
        follow.putString("openid", me);
        follow.putString("targetOpenid", fanA);
        // The signed pairs go straight to the server, and the test expects ret 0 back.
        assertEquals(0, ServerSeed.call("api/v5/user/follow.do", signed(encrypt, follow)).get("ret").getAsInt());
        // With the server holding the follow, the event is sent so that the open list updates. The
        // poll waits for fanA's button to read the followed label, while fanB's must not.
        common.sendConcernEvent(fanA, 1);
        ServerSeed.waitUntil("甲 shows followed", () -> "已关注".contentEquals(
                ((TextView) row(rows, "RN粉丝甲").findViewById(R.id.friends_info_follow_btn)).getText()));
        assertTrue(!"已关注".contentEquals(
                ((TextView) row(rows, "RN粉丝乙").findViewById(R.id.friends_info_follow_btn)).getText()));

        // Without a map from JS only the signed-in openid is signed: enough to read back my follows.
        JsonObject mine = ServerSeed.call("api/userCenter/getUserList.do", append(signed(encrypt, null), "listType", "3"));
        // Exactly one followed user, the follow just made to fanA.
        assertEquals(1, mine.get("total").getAsInt());
        assertTrue(mine.getAsJsonArray("users").toString().contains(fanA));
    }

    /**
     * Runs encryptParams with a promise that stores the resolved string or fails the test on
     * reject. It then splits the query string into alternating decoded keys and values, the form
     * ServerSeed.call takes. The promise must resolve before encryptParams returns, or out[0] is
     * still null and split throws.
     */
    private static String[] signed(EncryptModule encrypt, JavaOnlyMap params) throws Exception {
        final String[] out = new String[1];
        encrypt.encryptParams(params, new Promise() {
            @Override
            public void resolve(Object value) {
                out[0] = (String) value;
            }

            @Override
            public void reject(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        });
        List<String> keyValues = new ArrayList<>();
        for (String pair : out[0].split("&")) {
            // Splits at the first '=' only, so "a=b%20c" gives "a" and "b c". A pair with no '='
            // gives -1 here and substring throws.
            int eq = pair.indexOf('=');
            keyValues.add(pair.substring(0, eq));
            keyValues.add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return keyValues.toArray(new String[0]);
    }

    /**
     * Returns a copy two slots longer with key and value at the end; for {"a","1"} plus listType
     * and 3 it gives {"a","1","listType","3"}.
     */
    private static String[] append(String[] keyValues, String key, String value) {
        String[] all = java.util.Arrays.copyOf(keyValues, keyValues.length + 2);
        all[keyValues.length] = key;
        all[keyValues.length + 1] = value;
        return all;
    }

    /**
     * Linear search by module name; when nothing matches, the test fails with the name as its
     * message.
     */
    private static NativeModule module(List<NativeModule> modules, String name) {
        for (NativeModule m : modules) {
            if (name.equals(m.getName())) {
                return m;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Logs in by phone and nickname, with a device id made unique by the clock, and returns the
     * openid from the user object of the answer.
     */
    private static String user(String phone, String name) {
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "rn" + phone + System.nanoTime(),
                "phone", phone, "nickName", name).getAsJsonObject("user").get("openid").getAsString();
    }

    /**
     * Lays the list out on a 1080 by 6000 area so that rows are created, then returns the first
     * row whose name text equals name, or null.
     */
    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(R.id.friends_info_name_tv);
            if (view != null && name.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
