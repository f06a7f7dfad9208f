/*
 * Checks that tapping the single picture in an article-summary row starts the picture viewer with
 * the row's first picture, and starts nothing when the row has no pictures. The holder is built
 * once on an inflated row, and the row's tag is swapped between clicks, so the tag is read when
 * the click happens rather than when the holder is built.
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
import com.cn21.android.news.model.ArticlePicEntity;
import com.cn21.android.news.model.ArticleThumbPic;
import com.cn21.android.news.ui.home.GestureImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ListSummaryImageHolderTest {

    @Test
    public void theRowsPictureOpensInThePictureViewer() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        View row = LayoutInflater.from(list).inflate(R.layout.activity_list_article_summary_image, null);
        // The holder is not kept; only its construction matters, because the clicks below reach
        // its listeners through the row's views.
        new ListSummaryImageHolder(list, row, null);
        View picture = row.findViewById(R.id.single_imageView_list_article_summary_image);

        // A row without pictures opens nothing.
        row.setTag(mark());
        picture.performClick();
        // getNextStartedActivity takes the started intent off the queue, so null means the empty
        // row started nothing and the next call sees only what the second click starts.
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());

        row.setTag(mark("http://images.example/bridge.png", "http://images.example/tower.png"));
        picture.performClick();
        Intent viewer = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(GestureImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives a list under "entity_data" and an index under "position"; two URLs
        // go in, yet only one entity arrives, at index 0.
        ArrayList<ArticlePicEntity> shown = viewer.getParcelableArrayListExtra("entity_data");
        // The row shows its first picture, and that one is handed on.
        assertEquals(1, shown.size());
        // The picUrl set on the thumbnail comes back as originalPicUrl on the handed-on entity.
        assertEquals("http://images.example/bridge.png", shown.get(0).originalPicUrl);
        assertEquals(0, viewer.getIntExtra("position", -1));
    }

    /**
     * Builds a row tag around an article with a fixed id and title; with no URLs the thumbnail
     * list is left unset rather than empty, which is the no-pictures case of the first click.
     */
    private static ArticleMarkList mark(String... picUrls) {
        ArticleMarkList row = new ArticleMarkList();
        row.entity = new ArticleMark();
        row.entity.id = "7101";
        row.entity.title = "Bridges";
        if (picUrls.length > 0) {
            List<ArticleThumbPic> pics = new ArrayList<>();
            for (String url : picUrls) {
                ArticleThumbPic p = new ArticleThumbPic();
                p.picUrl = url;
                pics.add(p);
            }
            row.entity.articleThumbPicList = pics;
        }
        return row;
    }
}
