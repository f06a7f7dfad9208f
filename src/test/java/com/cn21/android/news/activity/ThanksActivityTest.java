/*
 * Submits two pieces of feedback through the real feedback page. Each is sent under its own
 * nickname stored as a logged-in user, and then the thanks page must list both names, one per
 * line. A second test removes the active network and checks the offline toast and the retry view.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.Preferences;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 致谢名单: 列出从反馈界面提过意见的用户（按反馈带的用户名）, 一行一个; 没网时提示并显示重试。
 */
@RunWith(RobolectricTestRunner.class)
public class ThanksActivityTest {

    @Test
    public void listsTheUsersWhoGaveFeedback() {
        // The nanoTime suffix keeps this run's names distinct from names already on the shared
        // server, so the contains checks only match this test's feedback.
        long n = System.nanoTime() % 100000;
        giveFeedback("热心读者甲" + n);
        giveFeedback("热心读者乙" + n);

        ThanksActivity activity = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        TextView names = (TextView) activity.findViewById(R.id.thanks_user_name_txt);
        // The test waits for the second name, then checks that the first is followed by a newline,
        // which shows the names are on separate lines.
        ServerSeed.waitUntil("the names", () -> names.getText().toString().contains("热心读者乙" + n));

        assertTrue(names.getText().toString(), names.getText().toString().contains("热心读者甲" + n + "\n"));
        assertEquals(View.GONE, activity.findViewById(R.id.LoadingMask).getVisibility());
    }

    @Test
    public void offlineShowsRetry() {
        Context context = RuntimeEnvironment.getApplication();
        // With a null active network, Robolectric's ConnectivityManager reports no connection, so
        // setup takes the offline branch.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ThanksActivity activity = Robolectric.buildActivity(ThanksActivity.class).setup().get();

        // The toast and the retry view are both set during setup, so no wait is needed.
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingFail).getVisibility());
    }

    /** 以用户中心帐号（昵称 nickName, 登录未过期）从反馈界面提交一条意见 */
    private static void giveFeedback(String nickName) {
        NewsServer.ensureStarted();
        Preferences pref = new Preferences(RuntimeEnvironment.getApplication());
        // 首次启动在后台清掉存着的登录信息：等它清完再存登录
        ServerSeed.waitUntil("the first-start wipe", () -> !pref.getBoolean("is_first_use", true));
        // A token derived from the nickname gives each submission its own login.
        pref.putString("UP_ACCESSTOKEN", "at-" + nickName);
        // The expiry is in epoch seconds, one hour ahead, so the stored login counts as unexpired.
        pref.putString("UP_ExpiresIn", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        pref.putString("UP_DEFUALT_NICK", nickName);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("建议加夜间模式");
        ((EditText) feedback.findViewById(R.id.linkNum)).setText("13800138000");
        feedback.findViewById(R.id.sub_ok_btn).performClick();
        // The feedback page finishes only after the server answers. Waiting on it keeps the two
        // submissions in order and completes them before the thanks page loads.
        ServerSeed.waitUntil("the feedback answer", feedback::isFinishing);
    }
}
