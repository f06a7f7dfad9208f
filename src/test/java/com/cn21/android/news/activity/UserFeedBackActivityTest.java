/*
 * Submits feedback from the feedback screen and checks the result on the server side by fetching
 * the gratitude client config, where the sender's nickname is expected to appear. Before each test
 * a new account logs in through the app's own API client with a nickname and device id that
 * include nanoTime, so earlier runs never match. Its open id and logged-in type 1 are then saved
 * for the activity to use.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.AppConfig;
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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * 意见反馈: 提交的反馈到达服务端（提交者进入致谢名单）; 内容为空时不提交。
 */
@RunWith(RobolectricTestRunner.class)
public class UserFeedBackActivityTest {
    private Context context;
    private String nickName;

    @Before
    public void signIn() throws Exception {
        NewsServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        ApiService api = ApiClient.createService(ApiService.class);
        nickName = "反馈者" + System.nanoTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", "feedback-test-" + System.nanoTime());
        params.put("nickName", nickName);
        // The login runs synchronously with execute(), so the open id is saved before any activity
        // is built.
        UserLoginResultEntity res = api.login(RequestParamUtils.buildParams(context, params)).execute().body();
        UserInfoUtil.saveOpenId(res.user.openid);
        UserInfoUtil.saveUserLoginedType(1);
    }

    @Test
    public void sentFeedbackReachesTheServer() throws Exception {
        UserFeedBackActivity activity = Robolectric.buildActivity(UserFeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_feedback)).setText("首页加载有点慢");
        ((EditText) activity.findViewById(R.id.input_user_contact)).setText("13800138000");
        activity.validateAndSubmit();

        String thanks = thanksList();
        // Polls at most 100 times, 50 ms apart (about five seconds), and idles the main looper
        // each time so the activity's callbacks run; it stops as soon as the nickname shows up.
        for (int i = 0; i < 100 && !thanks.contains(nickName); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            thanks = thanksList();
        }
        // The fetched list is also the failure message, so a failure shows what the server
        // returned.
        assertTrue(thanks, thanks.contains(nickName));
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        UserFeedBackActivity activity = Robolectric.buildActivity(UserFeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_user_contact)).setText("13800138000");
        activity.validateAndSubmit();
        // With empty content nothing may be sent; the fixed 300 ms pause and looper idle give any
        // request a chance to land before the list is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(thanksList().contains(nickName));
    }

    private static String thanksList() throws Exception {
        // Resolves the endpoint against the develop base URL and reads the whole response body.
        URL url = new URL(new URL(AppConfig.getDevelopBaseUrl()), "api/client/v2/getClientConfig.do?itemName=gratitude");
        InputStream in = url.openStream();
        try {
            // The \A delimiter matches only the start of input, so next() returns the entire
            // stream as one UTF-8 token; an empty body yields no token and the method returns an
            // empty string.
            Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        } finally {
            // Closing in finally releases the stream even when reading throws.
            in.close();
        }
    }
}
