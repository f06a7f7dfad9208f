/*
 * Exercises PublishEditorActivity, whose body is a WebView page loaded from assets. The test
 * answers for that page by calling the object registered as "jsInterface" with the JSON the page
 * would send from bridge.getContent. Before each test a new device logs in through the real
 * ApiService, and the openid, login type 1 and identity status 1 are saved. The first test
 * publishes two articles and finds both titles in BlackBoardSubmitActivity's list. The second cuts
 * the network, saves, finds the draft in the local database and reopens it. Clicks less than a
 * second apart are dropped, hence the 1100 ms sleeps.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.database.DbOperations;
import com.cn21.android.news.model.PublishEditorContentEntity;
import com.cn21.android.news.activity.BlackBoardSubmitActivity;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 写文章: 编辑器页面答回标题和正文, 点发布后文章发到服务端, 之后在"我发布的文章"列表里出现。
 */
@RunWith(RobolectricTestRunner.class)
public class PublishEditorActivityTest {

    @Before
    public void signIn() throws Exception {
        // Started in @Before because the login just below already needs the server.
        NewsServer.ensureStarted();
        Map<String, String> params = new HashMap<String, String>();
        // nanoTime gives each test a device id of its own.
        params.put("deviceId", "publish-editor-test-" + System.nanoTime());
        params.put("nickName", "写作者");
        // execute() runs the Retrofit call synchronously, so the openid is known before any
        // activity is built.
        UserLoginResultEntity res = ApiClient.createService(ApiService.class)
                .login(RequestParamUtils.buildParams(RuntimeEnvironment.getApplication(), params)).execute().body();
        UserInfoUtil.saveOpenId(res.user.openid);
        UserInfoUtil.saveUserLoginedType(1);
        UserInfoUtil.saveIdentityStatus(1);
    }

    @Test
    public void publishedArticlesAreListedFromTheServerAndAnEmptyTitleIsRefused() throws Exception {
        PublishEditorActivity first = Robolectric.buildActivity(PublishEditorActivity.class, new Intent()).setup().get();
        // 编辑器页面是 assets 里的 HtmlTemplate/editor/index.html
        WebView editor = (WebView) first.findViewById(R.id.publish_editor_content_wv);
        // Polls at most 100 times, 50 ms apart (about 5 s), idling the main looper each time so
        // posted work runs, until the editor template has been loaded.
        for (int i = 0; i < 100 && shadowOf(editor).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This base URL makes the page's relative paths resolve inside the assets' editor folder.
        assertEquals("file:///android_asset/HtmlTemplate/editor/", shadowOf(editor).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(editor).getLastLoadDataWithBaseURL().data.contains("<div id=\"editor-content\" contenteditable=\"true\">"));
        // 标题栏的"发布"发出文章(publishStatus 0)
        first.findViewById(R.id.right_tv).performClick();

        // 页面答回的标题是空的: 提示, 不发出, 页面留着
        pageAnswers(first, "{\"title\":\"\",\"content\":\"<p>只有正文</p>\"}");
        // The page answered with an empty title, so the editor refuses it with a toast and stays
        // open.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());

        pageAnswers(first, "{\"title\":\"春天的第一篇\",\"content\":\"<p>花开了</p>\"}");
        waitUntilFinishing(first);
        // Result code 200 is set when the server accepts the article, just before the editor
        // closes.
        assertEquals(200, shadowOf(first).getResultCode());

        // 一秒内的第二次点击按重复点击丢掉
        Thread.sleep(1100);
        // A second editor opens after the click window has passed, so its click counts too.
        PublishEditorActivity second = Robolectric.buildActivity(PublishEditorActivity.class, new Intent()).setup().get();
        second.findViewById(R.id.right_tv).performClick();
        pageAnswers(second, "{\"title\":\"春天的第二篇\",\"content\":\"<p>草绿了</p>\"}");
        waitUntilFinishing(second);

        // BlackBoardSubmitActivity loads the user's submitted articles from the server. Both
        // published titles must appear there, and the refused empty-titled attempt must not.
        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), BlackBoardSubmitActivity.class);
        listIntent.putExtra("black_board_id", "1");
        listIntent.putExtra("member_state", 2);
        BlackBoardSubmitActivity list = Robolectric.buildActivity(BlackBoardSubmitActivity.class, listIntent).setup().get();
        RecyclerView recyclerView = (RecyclerView) list.findViewById(R.id.blackBoardSubmit_recyclerView);
        // Waits for at least two titles, since the list fills only after its asynchronous answer.
        List<String> titles = waitForTitles(recyclerView, 2);
        assertTrue(titles.toString(), titles.contains("春天的第一篇"));
        assertTrue(titles.toString(), titles.contains("春天的第二篇"));
        assertFalse(titles.toString(), titles.contains(""));
    }

    @Test
    public void aSaveThatCannotReachTheServerIsKeptAsALocalDraftAndReopensWithItsText() throws Exception {
        PublishEditorActivity editor = Robolectric.buildActivity(PublishEditorActivity.class, new Intent()).setup().get();
        Thread.sleep(1100); // 一秒内的点击按重复点击丢掉
        // 网络不通: 请求都走一个找不到的代理
        System.setProperty("http.proxyHost", "offline-proxy.example");
        System.setProperty("http.proxyPort", "8080");
        // 断网时手机上原有的连接也断了: 连接池里留着的连接不再能用
        java.lang.reflect.Field client = ApiClient.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        ((okhttp3.OkHttpClient) client.get(null)).connectionPool().evictAll();
        // The finally block clears the proxy properties even if the wait fails, so later tests
        // reach the server again.
        try {
            TextView save = (TextView) editor.findViewById(R.id.save_tv);
            assertEquals("保存", save.getText().toString());
            Touch.tapCentre(save);
            pageAnswers(editor, "{\"title\":\"断网时写的\",\"content\":\"<p>先存在手机里</p>\"}");
            // Even when the save cannot reach the server, the editor still closes.
            ServerSeed.waitUntil("the editor closes after the save failed", editor::isFinishing);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // Result code 0, unlike the 200 of a published article, shows the save never reached the
        // server.
        assertEquals(0, shadowOf(editor).getResultCode());
        // A one-element array, because the lambda may only write through an effectively final
        // variable.
        final PublishEditorContentEntity[] saved = new PublishEditorContentEntity[1];
        ServerSeed.waitUntil("the local draft", () -> {
            List<PublishEditorContentEntity> rows = DbOperations.queryAll(PublishEditorContentEntity.class);
            // A null result counts as no rows. If several drafts carry the title, the last one
            // found is kept.
            for (int i = 0; rows != null && i < rows.size(); i++) {
                if ("断网时写的".equals(rows.get(i).title)) {
                    saved[0] = rows.get(i);
                }
            }
            return saved[0] != null;
        });
        // The draft keeps the body exactly as the page sent it.
        assertEquals("<p>先存在手机里</p>", saved[0].content);

        // 本地草稿带着标题和正文重开编辑器, 编辑器把它们交给页面
        Intent reopen = new Intent(RuntimeEnvironment.getApplication(), PublishEditorActivity.class)
                .putExtra("is_local_draft", true).putExtra("title", saved[0].title).putExtra("content", saved[0].content);
        PublishEditorActivity again = Robolectric.buildActivity(PublishEditorActivity.class, reopen).setup().get();
        final WebView page = (WebView) again.findViewById(R.id.publish_editor_content_wv);
        ServerSeed.waitUntil("the editor template", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // Robolectric does not run the page, so onPageFinished is called by hand. In response the
        // editor loads the javascript: URL that hands title and content to bridge.initEditor.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        String init = shadowOf(page).getLastLoadedUrl();
        assertTrue(init, init.startsWith("javascript:bridge.initEditor(") && init.contains("断网时写的")
                && init.contains("先存在手机里"));
    }

    /** 编辑器页面通过 jsInterface 答回 bridge.getContent */
    private static void pageAnswers(PublishEditorActivity activity, String json) throws Exception {
        WebView webView = (WebView) activity.findViewById(R.id.publish_editor_content_wv);
        // The object is looked up under the name the editor registered it with.
        Object jsInterface = shadowOf(webView).getJavascriptInterface("jsInterface");
        // That object's class is not named here, so getContent is found by reflection.
        // setAccessible allows the call even if the class is not public.
        Method getContent = jsInterface.getClass().getMethod("getContent", String.class);
        getContent.setAccessible(true);
        getContent.invoke(jsInterface, json);
        // Idling the main looper lets any work the answer posted to the main thread run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntilFinishing(PublishEditorActivity activity) throws InterruptedException {
        // The same polling limit, about 5 s. The assertion after the loop reports the editor if it
        // is still open.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the editor should close after the server accepted the article", activity.isFinishing());
    }

    private static List<String> waitForTitles(RecyclerView recyclerView, int count) throws InterruptedException {
        List<String> titles = new ArrayList<String>();
        // Stops as soon as count titles are found. After 100 tries it returns whatever it has, so
        // the callers assert on contents rather than size.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            recyclerView.layout(0, 0, 1080, 1920);
            // Cleared on every pass, because each layout rebuilds the titles from scratch.
            titles.clear();
            collectTitles(recyclerView, titles);
            if (titles.size() >= count) {
                break;
            }
        }
        return titles;
    }

    private static void collectTitles(View view, List<String> titles) {
        // Only views with the title id are collected, so other texts in a row do not count. The
        // cast assumes that view is a TextView.
        if (view.getId() == R.id.blackboard_article_title) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTitles(group.getChildAt(i), titles);
            }
        }
    }
}
