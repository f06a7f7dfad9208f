/*
 * Tests CommentActivity against a locally started NewsServer, using the app's own ApiService both
 * to set up and to check. Before each test a fresh device logs in and its openid is saved, so the
 * activity runs as that signed-in user; each test then publishes a new article to get an articleId
 * that has no comments yet. Comments are typed into the activity and sent with its button, but the
 * results are judged by reading the article's comment list straight from the server. Between reads
 * the main looper is idled so the activity's posted work can run.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cn21.android.news.R;
import com.cn21.android.news.model.CommentEntity;
import com.cn21.android.news.model.CommentListRes;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论页: 写下的评论发到服务端, 再从服务端读回; 空白内容不发送。
 */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    /**
     * Built fresh for each test in signIn and shared by publish and readComments.
     */
    private ApiService api;
    private Context context;
    /**
     * The signed-in user's openid, reused as the publisher of each test article.
     */
    private String openid;

    @Before
    public void signIn() throws Exception {
        // The server must be running before the first request below.
        NewsServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        api = ApiClient.createService(ApiService.class);
        Map<String, String> params = new HashMap<String, String>();
        // Adding nanoTime makes every login a new device, so tests never share an account.
        params.put("deviceId", "comment-test-" + System.nanoTime());
        params.put("nickName", "评论者");
        UserLoginResultEntity res = api.login(RequestParamUtils.buildParams(context, params)).execute().body();
        openid = res.user.openid;
        // Saving the openid with login type 1 is the signed-in state the activity is started
        // under.
        UserInfoUtil.saveOpenId(openid);
        UserInfoUtil.saveUserLoginedType(1);
    }

    @Test
    public void postedCommentsReachTheServerAndAreReadBack() throws Exception {
        // A nanoTime title gives a fresh article, so the comment count starts at zero.
        String articleId = publish("评论测试文章" + System.nanoTime());
        CommentActivity activity = start(articleId);

        send(activity, "写得很好");
        // Waiting until the first comment is stored before sending the second keeps the count
        // checks simple; the final check uses contains, not order.
        waitForComments(articleId, 1);
        send(activity, "同意楼上");
        List<String> contents = waitForComments(articleId, 2);

        // Exactly two also shows that neither comment was stored twice.
        assertEquals(2, contents.size());
        assertTrue(contents.toString(), contents.contains("写得很好"));
        assertTrue(contents.toString(), contents.contains("同意楼上"));
    }

    @Test
    public void blankCommentIsNotSent() throws Exception {
        String articleId = publish("空评论文章" + System.nanoTime());
        CommentActivity activity = start(articleId);

        send(activity, "   ");

        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // Read once, without waiting, because nothing should ever have been sent.
        assertEquals(0, readComments(articleId).size());
    }

    private CommentActivity start(String articleId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("articleId", articleId);
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    private void send(CommentActivity activity, String text) throws InterruptedException {
        // Polls at most 100 times at 50 ms, about 5 s, while the activity is loading or not yet
        // able to submit, idling the main looper each time. After the limit it types and clicks
        // anyway.
        for (int i = 0; i < 100 && (activity.loading || !activity.canSubmit); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EditText input = (EditText) activity.findViewById(R.id.comment);
        input.setText(text);
        activity.findViewById(R.id.send_btn).performClick();
        // Idling runs the main-thread work queued by the click, such as the toast, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Re-reads every 50 ms for up to 100 tries until at least count comments exist. It returns the
     * last read even if the count is not reached, so the caller's assertions fail showing the
     * contents.
     */
    private List<String> waitForComments(String articleId, int count) throws Exception {
        List<String> contents = readComments(articleId);
        for (int i = 0; i < 100 && contents.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            contents = readComments(articleId);
        }
        return contents;
    }

    /**
     * Reads only page 1 with 20 entries. A null body or null list gives an empty list instead of a
     * NullPointerException.
     */
    private List<String> readComments(String articleId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("articleId", articleId);
        params.put("pageNo", "1");
        params.put("pageSize", "20");
        CommentListRes res = api.getCommentList(RequestParamUtils.buildParams(context, params)).execute().body();
        List<String> contents = new ArrayList<String>();
        if (res != null && res.list != null) {
            for (CommentEntity c : res.list) {
                contents.add(c.reviewContent);
            }
        }
        return contents;
    }

    /**
     * Publishes as the signed-in openid with publishStatus "0" and returns the id the server
     * assigns.
     */
    private String publish(String title) throws Exception {
        Map<String, String> article = new HashMap<String, String>();
        article.put("openid", openid);
        article.put("title", title);
        article.put("content", "<p>" + title + "</p>");
        article.put("publishStatus", "0");
        PublishEditorContentEntity res = api.publishArticle(RequestParamUtils.buildParams(context, article)).execute().body();
        return res.id;
    }
}
