/*
 * Exercises the admin screen that pages through topic submissions and adopts one. Each test seeds
 * a topic, subscribed members and published articles on the server, then passes the entries built
 * by submission() to the screen as a parcelable list. The admin's openid is saved only after
 * seeding, so the screen acts as the admin. Adopting removes the shown entry from the pager, which
 * the tests detect by polling the adapter count. The page arrows and author header must then
 * follow the remaining entry, and the topic's article list on the server must hold only the
 * adopted article.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.model.AuditArticleEntity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.gson.JsonArray;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class AuditArticleDetailActivityTest {

    /**
     * Starts the server once for the class, before any test seeds data through ServerSeed.
     */
    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * submitId is derived from the article id, so article "27" gets submit id "s27"; tpId and
     * openId tie the entry to the seeded topic and member.
     */
    private static AuditArticleEntity submission(String tpid, String articleId, String nickName, String openid) {
        AuditArticleEntity e = new AuditArticleEntity();
        e.tpId = tpid;
        e.articleId = articleId;
        e.submitId = "s" + articleId;
        e.userNickName = nickName;
        e.openId = openid;
        return e;
    }

    @Test
    public void theAdminAdoptsTheShownSubmissionOnceAndTheNextOneShows() {
        String admin = ServerSeed.newUser("13900000801");
        String tpid = ServerSeed.call("api/v5/topic/create.do", "openid", admin, "topicName", "Garden club")
                .get("tpid").getAsString();
        // The member logs in with a device id built from the phone, then subscribes with action
        // "1" before publishing both articles.
        String member = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000802", "phone", "13900000802",
                "nickName", "Lan").getAsJsonObject("user").get("openid").getAsString();
        ServerSeed.call("api/v5/topic/subscribe.do", "openid", member, "tpid", tpid, "action", "1");
        String roses = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", member, "title", "Roses in June",
                "content", "<p>Roses</p>").get("id").getAsString();
        String ferns = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", member, "title", "Ferns in shade",
                "content", "<p>Ferns</p>").get("id").getAsString();
        // Saved after all seeding calls, so the screen's requests carry the admin's openid.
        UserInfoUtil.saveOpenId(admin);

        ArrayList<AuditArticleEntity> list = new ArrayList<>();
        list.add(submission(tpid, roses, "Lan", member));
        list.add(submission(tpid, ferns, "Lan", member));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuditArticleDetailActivity.class);
        intent.putParcelableArrayListExtra("key_pass_article_list", list);
        intent.putExtra("key_position", 0);
        intent.putExtra("key_from", 1);
        final AuditArticleDetailActivity activity = Robolectric.buildActivity(AuditArticleDetailActivity.class, intent)
                .setup().get();
        assertEquals("Lan", ((TextView) activity.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_prev).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_next).getVisibility());
        // The page buttons show a picture.
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_next)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_prev)).getDrawable());

        // A second tap while the first adoption is on its way is ignored.
        View adopt = activity.findViewById(R.id.tv_adopt);
        // Two taps in a row. The wait requires the adapter count to reach exactly one, so a second
        // removal would drop it to zero and the wait would time out.
        adopt.performClick();
        adopt.performClick();
        ServerSeed.waitUntil("the adoption", () -> !activity.loading);
        ServerSeed.waitUntil("the removal", () -> ((android.support.v4.view.ViewPager) activity
                .findViewById(R.id.vertical_view_pager)).getAdapter().getCount() == 1);
        // With one entry left there is no next page, so the next arrow is hidden, yet the screen
        // stays open.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_next).getVisibility());
        assertTrue(!activity.isFinishing());

        // Asked as the admin, the topic holds only the first article, so the second tap did not
        // adopt the entry shown after it.
        JsonArray inTopic = ServerSeed.call("api/v5/topic/articleList.do", "openid", admin, "tagId", tpid)
                .getAsJsonArray("list");
        assertEquals(1, inTopic.size());
        assertEquals("Roses in June", inTopic.get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void afterAnAdoptionTheNextSubmissionShowsItsOwnAuthor() {
        String admin = ServerSeed.newUser("13900000803");
        String tpid = ServerSeed.call("api/v5/topic/create.do", "openid", admin, "topicName", "Tea club")
                .get("tpid").getAsString();
        ArrayList<AuditArticleEntity> list = new ArrayList<>();
        // Two members are seeded in order, each with the phone picked by the ternary, and their
        // entries are appended in that order.
        for (String name : new String[] {"Lan", "Mei"}) {
            String phone = name.equals("Lan") ? "13900000804" : "13900000805";
            String member = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev" + phone, "phone", phone,
                    "nickName", name).getAsJsonObject("user").get("openid").getAsString();
            ServerSeed.call("api/v5/topic/subscribe.do", "openid", member, "tpid", tpid, "action", "1");
            String article = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", member, "title",
                    name + "'s tea", "content", "<p>Tea</p>").get("id").getAsString();
            list.add(submission(tpid, article, name, member));
        }
        UserInfoUtil.saveOpenId(admin);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuditArticleDetailActivity.class);
        intent.putParcelableArrayListExtra("key_pass_article_list", list);
        // No key_position extra is passed, so the header check below expects the screen to open on
        // the first entry.
        intent.putExtra("key_from", 1);
        final AuditArticleDetailActivity activity = Robolectric.buildActivity(AuditArticleDetailActivity.class, intent)
                .setup().get();
        assertEquals("Lan", ((TextView) activity.findViewById(R.id.tv_nick_name)).getText().toString());

        activity.findViewById(R.id.tv_adopt).performClick();
        ServerSeed.waitUntil("the removal", () -> ((android.support.v4.view.ViewPager) activity
                .findViewById(R.id.vertical_view_pager)).getAdapter().getCount() == 1);
        // After the first entry is removed, the header shows the remaining entry's author, not the
        // adopted one's.
        assertEquals("Mei", ((TextView) activity.findViewById(R.id.tv_nick_name)).getText().toString());
    }
}
