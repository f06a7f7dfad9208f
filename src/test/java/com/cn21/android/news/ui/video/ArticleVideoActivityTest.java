/*
 * Exercises the article video page under Robolectric, with AppApplication as the application and
 * the local news server started once per class. The first test publishes an article whose HTML
 * holds a video tag and opens the page with an older video address. It then follows the error
 * path: the first playback error offers a retry that fetches the address from the article again,
 * and the next error sends the reader to the original page in WebActivity. The second test opens
 * the share dialog, picks a channel and checks the link handed to the Weibo share entity.
 */
package com.cn21.android.news.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.model.WeiBoShareEntity;
import com.cn21.android.news.ui.main.WebActivity;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ArticleVideoActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * getDeclaredField searches only the player's runtime class, so url must be declared there;
     * setAccessible lets the test read it even if it is private.
     */
    private static String playerUrl(ArticleVideoActivity activity) throws Exception {
        Field url = activity.player.getClass().getDeclaredField("url");
        url.setAccessible(true);
        return (String) url.get(activity.player);
    }

    @Test
    public void aFailedVideoIsFetchedAgainFromTheArticleThenTheOriginalPageOpens() throws Exception {
        String author = ServerSeed.newUser("13900000821");
        // The published content carries the hd address in a video tag, so a retry that refetches
        // from the article ends on a different URL than the intent's.
        String article = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "Kite day",
                "content", "<p>Kites</p><video src=\"http://media.example/kites-hd.mp4\" poster=\"\"></video>",
                "originalUrl", "http://www.news.example/kites.html").get("id").getAsString();
        // The reader is a second user, not the author.
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000822"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleVideoActivity.class);
        intent.putExtra("video_title", "Kite day");
        intent.putExtra("video_url", "http://media.example/kites-old.mp4");
        intent.putExtra("content_url", "http://news-api.example/api/v5/article/view.do?articleId=" + article);
        intent.putExtra("original_url", "http://www.news.example/kites.html");
        intent.putExtra("video_summary", "Kites over the bay");
        intent.putExtra("from", "list");
        intent.putExtra("article_id", article);
        final ArticleVideoActivity activity = Robolectric.buildActivity(ArticleVideoActivity.class, intent).setup().get();
        // Before any error, the player uses the intent's video_url exactly as given.
        assertEquals("http://media.example/kites-old.mp4", playerUrl(activity));

        activity.onPlayerError();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Another error while the dialog shows stacks no second dialog.
        activity.onPlayerError();
        assertSame(first, ShadowDialog.getLatestDialog());

        // Retry: the video address is asked of the server again.
        first.findViewById(R.id.cancel_layout_unsubscribe).performClick();
        ServerSeed.waitUntil("the fetched video", () -> "http://media.example/kites-hd.mp4".equals(playerUrl(activity)));

        // It fails again: this time the reader goes to the original page.
        activity.onPlayerError();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        second.findViewById(R.id.confirm_layout_unsubscribe).performClick();
        // The original URL reaches WebActivity under key_browser_url, and the video page finishes.
        Intent web = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.news.example/kites.html", web.getStringExtra("key_browser_url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSharedLinkKeepsTheArticleAndAddsTheReadersId() {
        String reader = ServerSeed.newUser("13900000823");
        UserInfoUtil.saveOpenId(reader);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleVideoActivity.class);
        intent.putExtra("video_title", "Kite day");
        intent.putExtra("video_url", "http://media.example/kites-old.mp4");
        intent.putExtra("content_url", "http://news-api.example/api/v5/article/view.do?articleId=a7");
        intent.putExtra("video_summary", "Kites over the bay");
        intent.putExtra("article_id", "a7");
        ArticleVideoActivity activity = Robolectric.buildActivity(ArticleVideoActivity.class, intent).setup().get();

        activity.onShareClick();
        GridView channels = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_window_item_gv);
        // getView builds the cell for position 4 detached from the grid, which performItemClick
        // accepts; that position is the one whose click the test expects to start the Weibo share.
        channels.performItemClick(channels.getAdapter().getView(4, null, channels), 4, 4);
        // Idling the main looper runs the work the item click posted, so the started activity is
        // queued before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Intent weibo = Shadows.shadowOf(activity).getNextStartedActivity();
        WeiBoShareEntity shared = (WeiBoShareEntity) weibo.getSerializableExtra("wei_bo_share_entity");
        // The shared link is content_url unchanged, with "&o=" and the reader's openid appended.
        assertEquals("http://news-api.example/api/v5/article/view.do?articleId=a7&o=" + reader, shared.shareUrl);
    }
}
