/*
 * Checks the play button of a video row: with no video URL it shows a toast and starts nothing,
 * and with one it starts the video player carrying the article's video URL, title, id and content
 * URL. As in the picture test, one inflated row is reused and only its tag changes between clicks.
 */
package com.cn21.android.news.article.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleMark;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.ui.video.ArticleVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ListVideoHolderTest {

    @Test
    public void thePlayButtonHandsTheRowsVideoToThePlayer() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        View row = LayoutInflater.from(list).inflate(R.layout.activity_list_article_video, null);
        new ListVideoHolder(list, row, null);
        View play = row.findViewById(R.id.play_imageView_list_article_video);

        // A row whose article has no video only says so.
        row.setTag(mark("7001", "Harbour at dawn", null));
        play.performClick();
        // ShadowToast reports the text of the last toast shown, so this is the holder's message
        // for the missing link.
        assertEquals("视频链接为空", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());

        row.setTag(mark("7002", "Kite day", "http://media.example/kites.mp4"));
        play.performClick();
        Intent player = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(ArticleVideoActivity.class.getName(), player.getComponent().getClassName());
        // Each extra carries one field of the tagged ArticleMark; the content URL follows the
        // helper's id-based pattern, so row 7002 gives .../a/7002.html.
        assertEquals("http://media.example/kites.mp4", player.getStringExtra("video_url"));
        assertEquals("Kite day", player.getStringExtra("video_title"));
        assertEquals("7002", player.getStringExtra("article_id"));
        assertEquals("http://news-api.example/a/7002.html", player.getStringExtra("content_url"));
    }

    /**
     * Fills only the four fields the player intent is checked for; a null videoUrl is stored as is
     * to give the empty case.
     */
    private static ArticleMarkList mark(String id, String title, String videoUrl) {
        ArticleMarkList row = new ArticleMarkList();
        row.entity = new ArticleMark();
        row.entity.id = id;
        row.entity.title = title;
        row.entity.videoUrl = videoUrl;
        row.entity.contentUrl = "http://news-api.example/a/" + id + ".html";
        return row;
    }
}
