/*
 * Seeds the test server with comments through addReview, using tokens returned by login. It then
 * opens CollectCommentListAct in comment mode, with the same token stored as the signed-in
 * account. The asynchronously filled list must show only this user's two non-empty comments, in
 * reverse order of posting. Tapping a row opens NewsArticleActivity with that article's URL and
 * title, and touching the 收藏 tab switches to the saved list. rows flattens the adapter into title
 * and comment strings, review posts one comment, and token logs a user in by phone.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.dao.entity.UserComColEntity;
import com.cn21.android.news.utils.DefaultShared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class CollectCommentListActTest {

    @Test
    public void myCommentsAreListedFromTheServerAndOpenTheirArticles() {
        // Each call to token creates or logs in a separate phone user and returns the kjToken that
        // later calls pass as accessToken.
        String me = token("13900000861", "我");
        review(me, "1002", "头条写得好");
        review(me, "1005", "科技也不错");
        // An empty comment is refused by the server, and another reader's comment is not mine.
        review(me, "1008", " ");
        review(token("13900000862", "乙"), "1002", "乙的看法");
        // A first start wipes the stored account in the background: wait for it before storing one.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        // Signed in with the passport: its token, account type and nickname are kept; no picture was saved.
        DefaultShared.putString("UP_ACCESSTOKEN", me);
        DefaultShared.putString("UP_DEFUALT_NICK", "我");
        DefaultShared.putInt("UP_ACCOUNT_TPYE", 1);

        // "COMMENT_LIST" under "COM_COL_LIST" opens the comment view rather than the saved list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectCommentListAct.class)
                .putExtra("COM_COL_LIST", "COMMENT_LIST");
        CollectCommentListAct activity = Robolectric.buildActivity(CollectCommentListAct.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_layout).getVisibility());
        final ListView list = (ListView) activity.findViewById(R.id.user_comment_list);
        // The test waits for exactly two rows, so the blank comment and the other reader's comment
        // must both be missing.
        ServerSeed.waitUntil("my comments", () -> rows(list).size() == 2);
        // The newer comment on article 1005 comes first, shown under the title "科技新闻 1".
        assertEquals("[科技新闻 1: 科技也不错, 头条新闻 1: 头条写得好]", rows(list).toString());
        assertEquals(View.GONE, activity.findViewById(R.id.LoadingMask).getVisibility());

        // Position 0 is the first row, the 1005 article.
        list.performItemClick(null, 0, 0);
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsArticleActivity.class.getName(), opened.getComponent().getClassName());
        // articleUrl equals the contentUrl the review was posted with.
        assertEquals("http://news-api.example/a/1005.html", opened.getBundleExtra("bundle").getString("articleUrl"));
        assertEquals("科技新闻 1", opened.getBundleExtra("bundle").getString("title"));
        // a touch on 收藏 switches to the saved list
        TextView collect = (TextView) activity.findViewById(R.id.collect_txt);
        assertEquals("收藏", collect.getText().toString());
        Touch.tapCentre(collect);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_collect_list).getVisibility());
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The null check covers a list whose adapter has not been set yet. Items that are not
        // UserComColEntity are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof UserComColEntity) {
                UserComColEntity e = (UserComColEntity) adapter.getItem(i);
                rows.add(e.contentTitle + ": " + e.reviewContent);
            }
        }
        return rows;
    }

    /**
     * The contentUrl is built from the article id, so each review is tied to that article; for
     * example, 1002 gives a URL ending in "/a/1002.html".
     */
    private static void review(String token, String articleId, String content) {
        ServerSeed.call("api/client/v2/addReview.do", "accessToken", token,
                "contentUrl", "http://news-api.example/a/" + articleId + ".html", "content", content);
    }

    /** The old client's accessToken (the server's kjToken) */
    private static String token(String phone, String nickName) {
        // The deviceId is "dev" followed by the phone, so each phone number logs in as its own
        // device. The token is read from the returned user's kjToken.
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "dev" + phone, "phone", phone, "nickName", nickName)
                .getAsJsonObject("user").get("kjToken").getAsString();
    }
}
