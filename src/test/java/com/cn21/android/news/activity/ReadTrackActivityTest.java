/*
 * Tests the reading-history screen against the local news server. The tests seed users, articles
 * and reads through ServerSeed API calls, sign in as the reader with UserInfoUtil, then open
 * ReadTrackActivity and poll until its adapter or empty view shows the server's answer. One test
 * checks newest-first order and the header total; the other checks a reader with no history.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.model.ReadTrackEntity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.adapter.ReadTrackAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ReadTrackActivityTest {

    @BeforeClass
    public static void startServer() {
        // The server must be running before any ServerSeed call; ensureStarted runs once for the
        // class.
        newsserver.NewsServer.ensureStarted();
    }

    @Test
    public void listsWhatTheReaderReadNewestFirstUnderTheTotals() {
        String author = ServerSeed.newUser("13900000831");
        String pier = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "Pier reopens",
                "content", "<p>Pier</p>").get("id").getAsString();
        String choir = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "Choir tour",
                "content", "<p>Choir</p>").get("id").getAsString();
        String reader = ServerSeed.newUser("13900000832");
        // Fetching an article's content as the reader records a read: Pier first, then Choir, so
        // newest-first puts Choir on top.
        ServerSeed.call("api/v5/publish/getArticleContent.do", "openid", reader, "articleId", pier);
        ServerSeed.call("api/v5/publish/getArticleContent.do", "openid", reader, "articleId", choir);
        // The reader is signed in only after seeding, so the activity loads this reader's history.
        UserInfoUtil.saveOpenId(reader);

        ReadTrackActivity activity = Robolectric.buildActivity(ReadTrackActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        final ReadTrackAdapter adapter = (ReadTrackAdapter) list.getAdapter();
        // The history loads asynchronously; getDataCount counts only the entries, not the header.
        ServerSeed.waitUntil("the reading history", () -> adapter.getDataCount() == 2);
        // getItem indexes the entries, so item 0 is the newest read even though the header holds
        // adapter position 0.
        assertEquals("Choir tour", ((ReadTrackEntity) adapter.getItem(0)).title);
        assertEquals("Pier reopens", ((ReadTrackEntity) adapter.getItem(1)).title);
        // The list must be measured and laid out before view holders exist; otherwise
        // findViewHolderForAdapterPosition returns null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        // The header shows the total number of articles read, 2 here.
        assertEquals("累计阅读 2 篇", ((TextView) header.findViewById(R.id.track_read_count)).getText().toString());
    }

    @Test
    public void aReaderWhoReadNothingSeesTheEmptyPage() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000833"));
        final ReadTrackActivity activity = Robolectric.buildActivity(ReadTrackActivity.class).setup().get();
        // A reader created just now has read nothing, so the empty-result layout is expected
        // instead of a list.
        ServerSeed.waitUntil("the empty page",
                () -> activity.findViewById(R.id.rl_empty_result).getVisibility() == View.VISIBLE);
    }
}
