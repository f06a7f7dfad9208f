/*
 * Tests the DisplayMyPic album viewer, which is fed through a SHARE_BUNDLE extra. The first test
 * publishes an article with three img tags, waits until the index reads 1/3, and checks the title
 * and the page numbering, including the padding page after the last picture. The second test opens
 * a bundle with only an article URL, shares to WeChat friends before any picture has arrived, and
 * expects the share dialog to close while the activity stays open.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class DisplayMyPicTest {

    @Test
    public void anAlbumsPicturesComeFromTheServerAndPagingStaysOnThem() {
        String author = ServerSeed.newUser("13900000871");
        // Three img tags in the content give an album of three pictures.
        String id = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "湖边三景",
                "content", "<p>湖边</p><img src=\"http://images.example/lake1.png\" alt=\"晨\"><img src=\"http://images.example/lake2.png\" alt=\"午\">"
                        + "<img src=\"http://images.example/lake3.png\" alt=\"暮\">").get("id").getAsString();

        Bundle bundle = new Bundle();
        bundle.putString("articleId", id);
        bundle.putString("articleUrl", "http://news-api.example/a/" + id + ".html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayMyPic.class).putExtra("SHARE_BUNDLE", bundle);
        DisplayMyPic activity = Robolectric.buildActivity(DisplayMyPic.class, intent).setup().get();
        final TextView index = (TextView) activity.findViewById(R.id.photo_num);
        // The index reads current/total; 1/3 appears once the album has loaded.
        ServerSeed.waitUntil("the album", () -> "1/3".equals(index.getText().toString()));
        assertEquals("湖边三景", ((TextView) activity.findViewById(R.id.photo_title)).getText().toString());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_display_content);
        // Pager item 3 shows the third picture, so item numbers match picture numbers.
        pager.setCurrentItem(3);
        assertEquals("3/3", index.getText().toString());
        // Paging past the last picture lands on the end padding and comes back to the last one.
        pager.setCurrentItem(4);
        // The pager settles back on item 3 instead of staying on the padding page.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("3/3", index.getText().toString());
    }

    @Test
    public void sharingToWeChatBeforeThePicturesArriveKeepsTheScreen() {
        Bundle bundle = new Bundle();
        // No articleId is given, only the URL.
        bundle.putString("articleUrl", "http://news-api.example/a/9876543.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayMyPic.class).putExtra("SHARE_BUNDLE", bundle);
        DisplayMyPic activity = Robolectric.buildActivity(DisplayMyPic.class, intent).setup().get();
        activity.findViewById(R.id.photo_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.weixin_friend).performClick();
        // Choosing a target dismisses the share dialog.
        assertFalse(share.isShowing());
        assertFalse(activity.isFinishing());
    }
}
