package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.Touch;
import com.cn21.android.news.fragment.FollowPageFragment;
import com.cn21.android.news.model.UserLoginResultEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.UserInfoUtil;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 关注页: 三个标签页列出我关注的人和我的粉丝; 登录回来后补发登录前想做的关注, 关注成功后各页刷新。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class FollowActivityTest {
    /**
     * Service built by ApiClient and called synchronously with execute(), so users and follows are
     * set up without the UI.
     */
    private ApiService api;
    private Context context;
    private UserLoginResultEntity me;
    private UserLoginResultEntity writer;
    private UserLoginResultEntity reader;

    /**
     * Every test gets new users, so follows from other tests never reach these lists. me is stored
     * as the logged-in user with login type 1.
     */
    @Before
    public void signIn() throws Exception {
        NewsServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        api = ApiClient.createService(ApiService.class);
        me = login("follow-me-");
        writer = login("follow-writer-");
        reader = login("follow-reader-");
        UserInfoUtil.saveOpenId(me.user.openid);
        UserInfoUtil.saveUserLoginedType(1);
    }

    @Test
    public void tabsListFollowsAndFansAndLoginReplaysTheFollow() throws Exception {
        // me follows writer and reader follows me. So writer belongs on the follows page, and
        // reader on the fans page only.
        follow(me.user.openid, writer.user.openid);
        follow(reader.user.openid, me.user.openid);

        FollowActivity activity = Robolectric.buildActivity(FollowActivity.class).setup().get();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("关注", tabTitle(strip, 0));
        assertEquals("粉丝", tabTitle(strip, 1));
        assertEquals("可能认识的人", tabTitle(strip, 2));

        // The pages are found by the list_type argument of their fragments: 3 for follows, 5 for
        // fans.
        RecyclerView follows = page(activity, 3);
        RecyclerView fans = page(activity, 5);
        assertNotNull(waitForRow(follows, writer.user.nickName));
        assertNotNull(waitForRow(fans, reader.user.nickName));
        // Only 5 tries here, because this row is expected to be absent.
        assertNull(waitForRow(follows, reader.user.nickName, 5));

        // 登录回来 (login_state 1, login_to 5): 之前想关注的人被关注, 关注页刷新出这个人
        activity.setPendingAction(reader.user.openid);
        Intent data = new Intent();
        data.putExtra("login_to", 5);
        data.putExtra("login_state", 1);
        // Request code 1 and result code 200 are the values this test passes as a login return.
        // The extras select the follow target page and the login outcome.
        activity.onActivityResult(1, 200, data);
        assertNotNull(waitForRow(follows, reader.user.nickName));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // After the refresh, the earlier follow of writer must still be listed beside reader.
        assertNotNull(waitForRow(follows, writer.user.nickName));
    }

    @Test
    public void loginCancelledDropsThePendingFollow() throws Exception {
        FollowActivity activity = Robolectric.buildActivity(FollowActivity.class).setup().get();
        RecyclerView follows = page(activity, 3);
        activity.setPendingAction(writer.user.openid);
        Intent data = new Intent();
        data.putExtra("login_to", 5);
        data.putExtra("login_state", 0);
        // login_state 0 is the cancelled login, which must clear the pending target.
        activity.onActivityResult(1, 200, data);
        // 再登录成功一次时, 被丢弃的关注不再补发
        Intent ok = new Intent();
        ok.putExtra("login_to", 5);
        ok.putExtra("login_state", 1);
        activity.onActivityResult(1, 200, ok);
        // Twenty tries, about a second, without the writer's row show that the later successful
        // login did not replay the dropped follow.
        assertNull(waitForRow(follows, writer.user.nickName, 20));
    }

    @Test
    public void serverRefusalShowsItsMessage() throws Exception {
        FollowActivity activity = Robolectric.buildActivity(FollowActivity.class).setup().get();
        // Targeting the logged-in user makes the server refuse the follow.
        activity.setPendingAction(me.user.openid);
        Intent data = new Intent();
        data.putExtra("login_to", 5);
        data.putExtra("login_state", 1);
        activity.onActivityResult(1, 200, data);
        // Polls up to 100 times, 50 ms apart, until any toast appears. It idles the main looper
        // each round so the response callback can run.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After the refusal, the screen stays open and its refreshable flag is still set.
        assertTrue(activity.refreshable);
    }

    @Test
    public void aTouchOnTheSearchPictureOpensTheSearch() {
        FollowActivity activity = Robolectric.buildActivity(FollowActivity.class).setup().get();
        ImageView search = (ImageView) activity.findViewById(R.id.right_iv);
        assertNotNull(search.getDrawable());
        // A touch in the middle of the search icon must start SearchActivity.
        Touch.tapCentre(search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Logs in under a device id made unique with nanoTime. The parameters pass through
     * RequestParamUtils.buildParams, and the response body is the user record.
     */
    private UserLoginResultEntity login(String device) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", device + System.nanoTime());
        return api.login(RequestParamUtils.buildParams(context, params)).execute().body();
    }

    /**
     * Fails at once unless the server reports success, so a failed setup follow shows here rather
     * than as a missing row later.
     */
    private void follow(String openid, String target) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openid);
        params.put("targetOpenid", target);
        assertTrue(api.followUser(RequestParamUtils.buildParams(context, params)).execute().body().succeed());
    }

    private static String tabTitle(ViewGroup strip, int index) {
        return ((TextView) strip.getChildAt(index).findViewById(R.id.subscribe_tab_title)).getText().toString();
    }

    /**
     * Idles first so pending fragment work completes. Then it returns the list of the
     * FollowPageFragment whose list_type matches, or fails the test.
     */
    private static RecyclerView page(FollowActivity activity, int listType) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FollowPageFragment && f.getArguments().getInt("list_type") == listType) {
                return (RecyclerView) f.getView().findViewById(R.id.follow_page_list);
            }
        }
        throw new AssertionError("no page for list type " + listType);
    }

    private static View waitForRow(RecyclerView list, String name) throws InterruptedException {
        return waitForRow(list, name, 100);
    }

    /**
     * Each try idles, lays the list out at 1080×1920 and scans the user names. It returns the
     * matching row, or null after tries × 50 ms.
     */
    private static View waitForRow(RecyclerView list, String name, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView nameView = (TextView) list.getChildAt(c).findViewById(R.id.user_item_name);
                if (nameView != null && name.contentEquals(nameView.getText())) {
                    return list.getChildAt(c);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }
}
