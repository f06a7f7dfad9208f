package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 致谢名单: 列出提过意见的用户, 一行一个; 没网时提示并显示重试。
 */
@RunWith(RobolectricTestRunner.class)
public class ThanksActivityTest {

    @Test
    public void listsTheUsersWhoGaveFeedback() {
        long n = System.nanoTime() % 100000;
        giveFeedback("热心读者甲" + n);
        giveFeedback("热心读者乙" + n);

        ThanksActivity activity = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        TextView names = (TextView) activity.findViewById(R.id.thanks_user_name_txt);
        ServerSeed.waitUntil("the names", () -> names.getText().toString().contains("热心读者乙" + n));

        assertTrue(names.getText().toString(), names.getText().toString().contains("热心读者甲" + n + "\n"));
        assertEquals(View.GONE, activity.findViewById(R.id.LoadingMask).getVisibility());
    }

    @Test
    public void offlineShowsRetry() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ThanksActivity activity = Robolectric.buildActivity(ThanksActivity.class).setup().get();

        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingFail).getVisibility());
    }

    private static void giveFeedback(String nickName) {
        String openid = ServerSeed.call("api/v5/user/login.do", "deviceId", "thanks-" + nickName, "nickName", nickName)
                .getAsJsonObject("user").get("openid").getAsString();
        try {
            // 意见接口答的是一个字符串, 不是 ServerSeed.call 读的 JSON 对象
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + System.getProperty("newsserver.running")
                    + "/api/userCenter/feedback.do").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(("userID=" + openid + "&FContent=" + URLEncoder.encode("建议加夜间模式", "UTF-8")).getBytes("UTF-8"));
            out.close();
            assertEquals(200, conn.getResponseCode());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
