/*
 * Checks that MyRecommendActivity lists only the signed-in user's articles and deletes one after
 * the dialog is confirmed. The user publishes two articles and another user publishes one. The
 * adapter must hold two items, confirming a delete for position 5 must change nothing, and
 * confirming position 0 must leave the other title in the list and a server total of 1.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.adapter.RecommendAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class MyRecommendActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    @Test
    public void listsMyArticlesAndDeletesTheChosenOne() {
        String me = ServerSeed.newUser("13900000711");
        ServerSeed.publish(me, "Bridge repairs finish");
        ServerSeed.publish(me, "School choir wins");
        ServerSeed.publish(ServerSeed.newUser("13900000712"), "Someone else's story");
        UserInfoUtil.saveOpenId(me);

        MyRecommendActivity activity = Robolectric.buildActivity(MyRecommendActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_article_list);
        final RecommendAdapter adapter = (RecommendAdapter) list.getAdapter();
        // getDataCount counts the loaded articles, so reaching 2 means the list request has
        // finished.
        ServerSeed.waitUntil("my two articles", () -> adapter.getDataCount() == 2);
        // The first title is saved because the test does not fix the list order; after the
        // deletion, the remaining item must be whichever title was not first.
        final String first = adapter.getItem(0).title;

        // A position the list no longer has is dropped without a request.
        activity.confirmDelete(5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, adapter.getDataCount());

        // confirmDelete only opens the AlertDialog; the delete happens when its positive button is
        // clicked.
        activity.confirmDelete(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerSeed.waitUntil("the deletion", () -> adapter.getDataCount() == 1);
        assertEquals(first.equals("School choir wins") ? "Bridge repairs finish" : "School choir wins",
                adapter.getItem(0).title);
        // The server's own total shows that the deletion reached the server, not just the adapter.
        assertEquals(1, ServerSeed.call("api/v5/user/articleList.do", "openid", me, "targetOpenid", me)
                .get("total").getAsInt());
    }
}
