/*
 * Drives the black-board detail screen against a news server started inside the test run. Before
 * each test a fresh user signs in, and its openid is saved so the activity acts as that user. The
 * board test then creates a board, publishes two articles and submits both to the board through
 * the same ApiService the app uses. It opens the screen with the board's tpid and reads titles
 * back from the view tree while pumping the main looper, because the screen fills in
 * asynchronously. The error test opens an id the server does not know and waits for the page state
 * view to reach state 3.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.CreateBlackBoardRes;
import com.cn21.android.news.model.PublishEditorContentEntity;
import com.cn21.android.news.model.UserLoginResultEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 黑板报页: 详情面板从服务端取黑板报和投来的文章; 不存在的黑板报显示出错。
 */
@RunWith(RobolectricTestRunner.class)
public class BlackBoardActivityTest {
    /**
     * Retrofit-style service from ApiClient, built in signIn; the test bodies and the publish
     * helper all send their requests through it, so signIn must run first.
     */
    private ApiService api;
    private Context context;
    /**
     * openid of the user signIn just created; params() seeds every request map with it.
     */
    private String openid;

    @Before
    public void signIn() throws Exception {
        // Started before any request is built, so the API client has a server to reach.
        NewsServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        api = ApiClient.createService(ApiService.class);
        Map<String, String> params = new HashMap<String, String>();
        // The nanoTime suffix gives every test its own device id and so its own user, which keeps
        // boards and articles from other tests out of the way.
        params.put("deviceId", "black-board-test-" + System.nanoTime());
        params.put("nickName", "板主");
        UserLoginResultEntity res = api.login(RequestParamUtils.buildParams(context, params)).execute().body();
        openid = res.user.openid;
        // Saving the openid and login type 1 makes the activity treat this user as signed in;
        // isCreator at the end depends on this being the same user who created the board.
        UserInfoUtil.saveOpenId(openid);
        UserInfoUtil.saveUserLoginedType(1);
    }

    @Test
    public void boardShowsItsNameAndTheArticlesSubmittedToIt() throws Exception {
        String topicName = "读书会" + System.nanoTime();
        Map<String, String> create = params();
        create.put("topicName", topicName);
        create.put("introduce", "每周一本书");
        CreateBlackBoardRes board = api.createBlackBoard(RequestParamUtils.buildParams(context, create)).execute().body();
        // Published in this order so that the screen's newest-first order can be checked: the
        // second title must come out above the first.
        String first = publish("第一本：围城");
        String second = publish("第二本：边城");
        Map<String, String> submit = params();
        submit.put("tpIds", board.tpid);
        // articleIds is a comma-joined list, e.g. "101,102" for two ids.
        submit.put("articleIds", first + "," + second);
        BaseEntity submitted = api.submitToBlackBoard(RequestParamUtils.buildParams(context, submit)).execute().body();
        assertTrue(submitted.succeed());

        Intent intent = new Intent(context, BlackBoardActivity.class);
        intent.putExtra("tpid", board.tpid);
        // setup() only brings the activity to resumed; the board and its articles arrive later,
        // which is why waitForTexts polls.
        BlackBoardActivity activity = Robolectric.buildActivity(BlackBoardActivity.class, intent).setup().get();
        View root = activity.findViewById(R.id.root_layout);
        // Waiting for the first-submitted title means both titles should be bound by the time the
        // loop stops.
        List<String> texts = waitForTexts(root, "第一本：围城");

        assertEquals(topicName, ((TextView) activity.findViewById(R.id.black_board_header_name)).getText().toString());
        assertEquals("每周一本书", ((TextView) activity.findViewById(R.id.black_board_header_intro)).getText().toString());
        // 后投的在前
        assertTrue(texts.toString(), texts.indexOf("第二本：边城") >= 0);
        assertTrue(texts.toString(), texts.indexOf("第二本：边城") < texts.indexOf("第一本：围城"));
        assertTrue(activity.isCreator());
    }

    @Test
    public void unknownBoardShowsTheErrorState() throws Exception {
        Intent intent = new Intent(context, BlackBoardActivity.class);
        intent.putExtra("tpid", "no-such-board");
        BlackBoardActivity activity = Robolectric.buildActivity(BlackBoardActivity.class, intent).setup().get();
        CommonStateView stateView = (CommonStateView) activity.findViewById(R.id.page_state_view);
        // Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each round
        // so callbacks posted by the load run; the loop stops early once the state reaches 3.
        for (int i = 0; i < 100 && stateView.getPageState() != 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, stateView.getPageState());
    }

    /**
     * Returns a new map each call, holding only openid, so each caller can add its own fields
     * without affecting another request.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openid);
        return params;
    }

    /**
     * Publishes with publishStatus "0" and the title wrapped in a paragraph as content; the
     * returned server id is what submitToBlackBoard takes.
     */
    private String publish(String title) throws Exception {
        Map<String, String> article = params();
        article.put("title", title);
        article.put("content", "<p>" + title + "</p>");
        article.put("publishStatus", "0");
        PublishEditorContentEntity res = api.publishArticle(RequestParamUtils.buildParams(context, article)).execute().body();
        return res.id;
    }

    /**
     * Each of up to 100 rounds (about 5 seconds) sleeps, idles the main looper, then measures and
     * lays out the root at an exact 1080x1920 so list views bind their rows, and gathers the
     * titles again. The last gathering is returned even if the expected title never showed, so the
     * caller's assertions fail with the list in their message.
     */
    private static List<String> waitForTexts(View root, String expected) throws InterruptedException {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // Cleared every round; otherwise titles from earlier passes would be counted twice.
            texts.clear();
            collect(root, texts);
            if (texts.contains(expected)) {
                break;
            }
        }
        return texts;
    }

    /**
     * Depth-first walk in child order, so the list comes out in on-screen order. A view with the
     * title id is read as a TextView and not searched further.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.blackboard_article_title) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
