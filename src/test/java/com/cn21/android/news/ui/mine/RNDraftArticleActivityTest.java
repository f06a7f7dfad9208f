/*
 * Exercises the draft round trip against the seeded server. An article saved from the editor must
 * be stored with publish status 3 and must stay out of the published-articles list. The drafts
 * script screen must load, and an editor reopened with the draft id must hand the stored title and
 * body to its web page. Only after publishing from there does the article join the list. The
 * editor's content is never typed: pageAnswers plays the web page's reply through the registered
 * JavaScript interface, published rebuilds the list screen and polls its laid-out rows, and
 * waitUntilFinishing waits for the editor to close.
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
import com.cn21.android.news.activity.BlackBoardSubmitActivity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.ReactRootView;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱: 编辑器里点"保存"的文章以草稿（publishStatus 3）存在服务端, 不进"我发布的文章"; 草稿箱页（脚本页面）
 * 带着草稿号重开编辑器, 编辑器把存下的标题和正文交给页面; 再点发布, 它才进已发布的列表。
 */
@RunWith(RobolectricTestRunner.class)
public class RNDraftArticleActivityTest {

    @Test
    public void aSavedDraftStaysOutOfThePublishedListUntilItIsReopenedAndPublished() throws Exception {
        String me = ServerSeed.newUser("132" + System.nanoTime() % 100000000);
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);
        UserInfoUtil.saveIdentityStatus(1);
        // One article published beforehand gives the list a known row, so a list holding exactly
        // that one title shows the draft is absent.
        ServerSeed.publish(me, "已发的夏天");

        PublishEditorActivity editor = Robolectric.buildActivity(PublishEditorActivity.class, new Intent()).setup().get();
        Thread.sleep(1100); // 别的测试刚点过: 一秒内的点击按重复点击丢掉
        editor.findViewById(R.id.save_tv).performClick();
        // This first answer has a title but an empty body, so the editor must toast and stay open;
        // the same click is answered again below, this time with a body.
        pageAnswers(editor, "{\"title\":\"秋天的草稿\",\"content\":\"\"}"); // 没有正文: 提示, 不存
        assertEquals("请输入正文", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        pageAnswers(editor, "{\"title\":\"秋天的草稿\",\"content\":\"<p>叶子黄了</p>\"}");
        waitUntilFinishing(editor);

        // published(1) waits for at least one row, and comparing sorted lists then shows the draft
        // did not appear beside the published article.
        assertEquals(titles("已发的夏天"), published(1));
        String draftId = null;
        // The raw article list for this user does include the draft, so its id and status are read
        // here; if the title is missing, draftId stays null and the reopened editor gets no id.
        for (JsonElement a : ServerSeed.call("api/v5/user/articleList.do", "openid", me).getAsJsonArray("list")) {
            if ("秋天的草稿".equals(a.getAsJsonObject().get("title").getAsString())) {
                assertEquals(3, a.getAsJsonObject().get("publishStatus").getAsInt());
                draftId = a.getAsJsonObject().get("id").getAsString();
            }
        }

        RNDraftArticleActivity drafts = Robolectric.buildActivity(RNDraftArticleActivity.class).setup().get();
        assertTrue(((ViewGroup) drafts.findViewById(android.R.id.content)).getChildAt(0) instanceof ReactRootView);
        assertEquals("DraftArticleApp", drafts.getMainComponentName());

        // 草稿箱页点一篇草稿: 编辑器带草稿号打开, 从服务端读回草稿
        Intent reopen = new Intent(drafts, PublishEditorActivity.class).putExtra("draft_id", draftId);
        PublishEditorActivity again = Robolectric.buildActivity(PublishEditorActivity.class, reopen).setup().get();
        final WebView page = (WebView) again.findViewById(R.id.publish_editor_content_wv);
        // The editor template is loaded asynchronously, so the test polls until the WebView has
        // received HTML with a base URL.
        ServerSeed.waitUntil("the editor template", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // Robolectric does not fire page callbacks by itself, so onPageFinished is called with the
        // same base URL to let the editor push the draft into the page.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        // The editor hands content to the page by loading a javascript: URL, so the last loaded
        // URL must call the init function and contain the title and body read back from the
        // server.
        String init = shadowOf(page).getLastLoadedUrl();
        assertTrue(init, init.startsWith("javascript:bridge.initEditor(") && init.contains("秋天的草稿")
                && init.contains("叶子黄了"));

        Thread.sleep(1100); // 一秒内的第二次点击按重复点击丢掉
        again.findViewById(R.id.right_tv).performClick();
        pageAnswers(again, "{\"title\":\"秋天的草稿\",\"content\":\"<p>叶子黄了</p>\"}");
        waitUntilFinishing(again);
        // Now two rows are awaited, and the sorted titles must match both articles.
        assertEquals(titles("已发的夏天", "秋天的草稿"), published(2));
    }

    /**
     * Opens the published-list screen with board id 1 and member state 2 and polls until at least
     * rowsExpected titles are found. Titles are returned sorted, so the order on screen does not
     * matter.
     */
    private static List<String> published(final int rowsExpected) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlackBoardSubmitActivity.class)
                .putExtra("black_board_id", "1").putExtra("member_state", 2);
        BlackBoardSubmitActivity list = Robolectric.buildActivity(BlackBoardSubmitActivity.class, intent).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.blackBoardSubmit_recyclerView);
        final List<String> titles = new ArrayList<String>();
        ServerSeed.waitUntil("my published articles", () -> {
            // Each poll measures and lays out the RecyclerView at 1080 by 1920 so it creates child
            // rows from its adapter; without layout there are no children to read.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            // Cleared on every poll so that titles from an earlier attempt are not counted twice.
            titles.clear();
            collectTitles(rows, titles);
            return titles.size() >= rowsExpected;
        });
        java.util.Collections.sort(titles);
        return titles;
    }

    /**
     * Sorted copy of the expected titles, in the same order published() returns.
     */
    private static List<String> titles(String... names) {
        List<String> sorted = new ArrayList<String>(java.util.Arrays.asList(names));
        java.util.Collections.sort(sorted);
        return sorted;
    }

    /**
     * Depth-first walk that adds the text of every view carrying the article-title id and does not
     * descend into a matched view.
     */
    private static void collectTitles(View view, List<String> titles) {
        if (view.getId() == R.id.blackboard_article_title) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    /** 编辑器页面通过 jsInterface 答回 bridge.getContent */
    private static void pageAnswers(PublishEditorActivity activity, String json) throws Exception {
        WebView webView = (WebView) activity.findViewById(R.id.publish_editor_content_wv);
        Object jsInterface = shadowOf(webView).getJavascriptInterface("jsInterface");
        // The interface object's class is not visible to the test, so getContent is found by
        // reflection and made accessible before it is invoked.
        Method getContent = jsInterface.getClass().getMethod("getContent", String.class);
        getContent.setAccessible(true);
        getContent.invoke(jsInterface, json);
        // Idling the main looper runs anything the call posted to the main thread, so its toast or
        // request starts before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntilFinishing(final PublishEditorActivity activity) {
        ServerSeed.waitUntil("the editor closes after the server took the article", activity::isFinishing);
        // Both the save and the publish must close the editor with result code 200.
        assertEquals(200, shadowOf(activity).getResultCode());
    }
}
