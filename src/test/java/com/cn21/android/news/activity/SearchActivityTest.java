/*
 * Checks the general search screen against the in-process news server. A fresh user publishes
 * three articles, two of whose titles contain Harbour, and the search must list exactly those two.
 * The server is started once per class in startServer, before any test publishes. The keyword is
 * submitted through the editor's search action rather than a button: first a blank word to check
 * the prompt toast, then the real word.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class SearchActivityTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before the tests of this class, so they share one running server.
        newsserver.NewsServer.ensureStarted();
    }

    @Test
    public void findsTheArticlesWhoseTitleHoldsTheKeyword() {
        String author = ServerSeed.newUser("13900000721");
        ServerSeed.publish(author, "Harbour lights festival");
        ServerSeed.publish(author, "Harbour ferry timetable");
        ServerSeed.publish(author, "Mountain trail reopens");
        // The author's openid is saved as the current user's before the screen opens.
        UserInfoUtil.saveOpenId(author);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("search_content_type", 1);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.search_input);

        // An empty keyword only asks for one.
        input.setText("  ");
        // Two spaces still count as empty, so the blank-keyword toast must appear, not a search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.search_key_word_empty), ShadowToast.getTextOfLatestToast());

        input.setText("Harbour");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = (RecyclerView) activity.findViewById(R.id.search_result_list);
        // Results load asynchronously, so the test polls until the adapter exists and reports 2
        // rows; the mountain article must not match.
        ServerSeed.waitUntil("the results", () -> results.getAdapter() != null
                && ((com.cn21.android.news.view.adapter.ArticleListAdapter) results.getAdapter()).getDataCount() == 2);
    }
}
