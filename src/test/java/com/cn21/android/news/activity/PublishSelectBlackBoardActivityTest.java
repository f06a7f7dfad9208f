/*
 * Tests PublishSelectBlackBoardActivity against the local news server. Before each test, signIn
 * logs a new device in through the app's own ApiService and stores the returned openid. The test
 * uses the same service to create two boards and publish an article, then opens the selection page
 * for that article, picks one board and submits. waitForRow and the polling loop idle the main
 * looper between short sleeps so the page's replies are handled. articlesOf finally counts what
 * each board holds.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.CreateBlackBoardRes;
import com.cn21.android.news.model.MainArticleListRes;
import com.cn21.android.news.model.PublishEditorContentEntity;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 把发布了的文章投到一个黑板报: 列出我能投稿的黑板报, 选一个后提交, 文章出现在那个黑板报里。
 */
@RunWith(RobolectricTestRunner.class)
public class PublishSelectBlackBoardActivityTest {
    /**
     * api, context and openid are filled in by signIn before every test and shared by the helpers.
     */
    private ApiService api;
    private Context context;
    private String openid;

    @Before
    public void signIn() throws Exception {
        NewsServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        api = ApiClient.createService(ApiService.class);
        Map<String, String> params = new HashMap<String, String>();
        // nanoTime in the device id keeps each sign-in from reusing an earlier device.
        params.put("deviceId", "select-board-test-" + System.nanoTime());
        UserLoginResultEntity res = api.login(RequestParamUtils.buildParams(context, params)).execute().body();
        // The returned openid is saved for the page and is also sent by the helpers that create
        // boards and publish.
        openid = res.user.openid;
        UserInfoUtil.saveOpenId(openid);
        UserInfoUtil.saveUserLoginedType(1);
    }

    @Test
    public void chosenBoardReceivesTheArticle() throws Exception {
        String stamp = String.valueOf(System.nanoTime());
        // Both board names carry the stamp, so waitForRow can match rows exactly by name.
        String cooking = createBoard("做饭" + stamp);
        String travel = createBoard("旅行" + stamp);
        String articleId = publish("周末去海边");

        Intent intent = new Intent(context, PublishSelectBlackBoardActivity.class);
        intent.putExtra("publish_article_id", articleId);
        intent.putExtra("key_from", 2);
        PublishSelectBlackBoardActivity activity = Robolectric.buildActivity(PublishSelectBlackBoardActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.topic_recycler_view);
        View travelRow = waitForRow(list, "旅行" + stamp);
        assertTrue(waitForRow(list, "做饭" + stamp) != null);

        // 还没选时提交按钮不可点
        View submit = activity.findViewById(R.id.right_tv);
        assertFalse(submit.isClickable());

        travelRow.performClick();
        assertEquals(View.VISIBLE, travelRow.findViewById(R.id.topic_select_check).getVisibility());
        assertTrue(submit.isClickable());
        submit.performClick();
        // Up to 100 rounds of 50 ms (about five seconds), each idling the main looper so the
        // submit reply can close the page.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());

        // Only the chosen board gets the article: one entry in travel, none in cooking.
        assertEquals(1, articlesOf(travel));
        assertEquals(0, articlesOf(cooking));
    }

    /**
     * Every listed article must be the one published here; an empty list skips the loop and yields
     * 0.
     */
    private int articlesOf(String tpid) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tpid", tpid);
        MainArticleListRes res = api.getTopicArticleList(RequestParamUtils.buildParams(context, params)).execute().body();
        for (ArticleItem item : res.list) {
            assertEquals("周末去海边", item.title);
        }
        return res.list.size();
    }

    private String createBoard(String name) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openid);
        params.put("topicName", name);
        CreateBlackBoardRes res = api.createBlackBoard(RequestParamUtils.buildParams(context, params)).execute().body();
        return res.tpid;
    }

    /**
     * Sends publishStatus "0"; the id in the reply is what the selection page is opened with.
     */
    private String publish(String title) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openid);
        params.put("title", title);
        params.put("content", "<p>" + title + "</p>");
        params.put("publishStatus", "0");
        PublishEditorContentEntity res = api.publishArticle(RequestParamUtils.buildParams(context, params)).execute().body();
        return res.id;
    }

    /**
     * Each of up to 100 rounds idles the main looper and lays the list out at 1080 by 1920 so it
     * has child views. It then compares each row's name with contentEquals, which takes the
     * CharSequence directly. After about five seconds without a match, it returns null.
     */
    private static View waitForRow(RecyclerView list, String name) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView nameView = (TextView) list.getChildAt(c).findViewById(R.id.topic_select_name);
                if (nameView != null && name.contentEquals(nameView.getText())) {
                    return list.getChildAt(c);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }
}
