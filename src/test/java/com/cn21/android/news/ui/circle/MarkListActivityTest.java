/*
 * Opens the circle page against the seeded server and reads its list by laying out the
 * RecyclerView at a fixed size and collecting every TextView's text. circleWithMarks creates a
 * circle with two marked articles and then logs in a separate new user, so most tests see the page
 * as a visitor. The tests cover: the header, the order of the marks and the free subscribe bar;
 * the size, icon and zero count of a card's like, comment and share areas; listType 0 closing the
 * page; a view link without a type staying open; and the creator's empty circle, where tapping the
 * cover opens the picture chooser.
 */
package com.cn21.android.news.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子详情: 访客看到圈名、关注人数、圈里的摘(后发的在前)和免费订阅栏; 按清单打开一个圈子时页面关掉。
 */
@RunWith(RobolectricTestRunner.class)
public class MarkListActivityTest {

    @Test
    public void visitorSeesTheCircleItsMarksAndTheFreeSubscribeBar() {
        // The stamp is the nano clock cut to at most eight digits, e.g. 123456789012 % 100000000
        // gives 56789012. It keeps circle names and phone numbers apart across tests on the shared
        // server.
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String listId = circleWithMarks(stamp);

        MarkListActivity activity = open(listId, 1);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView_mark_list);
        // Marks load asynchronously, so the list is polled until the later article's title
        // appears.
        ServerSeed.waitUntil("marks", () -> texts(list).contains("第二篇" + stamp));

        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.contains("摄影圈" + stamp));
        // The second article's title having the lower index shows the later mark is listed first.
        assertTrue(texts.toString(), texts.indexOf("第二篇" + stamp) < texts.indexOf("第一篇" + stamp));
        // For a visitor the subscribe bar is visible and shows the free price text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pay_layout_mark_list).getVisibility());
        assertEquals(activity.getString(R.string.free),
                ((TextView) activity.findViewById(R.id.price_textView_mark_list)).getText().toString());
    }

    @Test
    public void aCircleCardsLikeCommentAndShareAreasShowTheirIconAndCount() {
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        MarkListActivity activity = open(circleWithMarks(stamp), 1);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView_mark_list);
        ServerSeed.waitUntil("marks", () -> texts(list).contains("第二篇" + stamp));

        // Each row holds one area's layout, icon and count ids, used below as ids[0], ids[1] and
        // ids[2].
        int[][] areas = {
                {R.id.likeNum_layout_circle_item_bottom, R.id.likeNum_imageView_circle_item_bottom, R.id.likeNum_textView_circle_item_bottom},
                {R.id.commentNum_layout_circle_item_bottom, R.id.commentNum_imageView_circle_item_bottom, R.id.commentNum_textView_circle_item_bottom},
                {R.id.shareNum_layout_circle_item_bottom, R.id.shareNum_imageView_circle_item_bottom, R.id.shareNum_textView_circle_item_bottom}};
        for (int[] ids : areas) {
            // findViewById returns the first match in a depth-first search, so only the first
            // card's areas are checked.
            View area = list.findViewById(ids[0]);
            String name = activity.getResources().getResourceEntryName(ids[0]);
            // texts() already laid the list out at 1080 by 8000, so a zero width or height here
            // means the area takes no space on screen.
            assertTrue(name + " has no size", area.getWidth() > 0 && area.getHeight() > 0);
            // the area holds its icon, which shows a picture, and its count
            ImageView icon = (ImageView) area.findViewById(ids[1]);
            assertNotNull(name + " shows no icon", icon.getDrawable());
            assertTrue(name + "'s icon has no size", icon.getWidth() > 0 && icon.getHeight() > 0);
            // The articles were just published with no likes, comments or shares, so each count
            // reads 0.
            assertEquals("0", ((TextView) area.findViewById(ids[2])).getText().toString());
        }
    }

    @Test
    public void openingACircleAsAListClosesThePage() {
        String listId = circleWithMarks(String.valueOf(System.nanoTime() % 100000000));
        // Opening a circle made with type 1 under listType 0 must make the page finish itself.
        MarkListActivity activity = open(listId, 0);
        // Finishing is polled rather than checked once, since it may wait on the page's own
        // loading.
        ServerSeed.waitUntil("page closed", activity::isFinishing);
    }

    @Test
    public void aLinkWithoutAListTypeOpensTheList() {
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String creator = ServerSeed.newUser("132" + stamp);
        // type 0 here, unlike type 1 in circleWithMarks, creates a list rather than a circle.
        String listId = ServerSeed.call("api/v5/marklist/update.do", "openid", creator, "listName", "栏目" + stamp,
                "type", "0").get("listId").getAsString();
        String articleId = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", creator, "title", "栏目文章" + stamp,
                "content", "<p>x</p>").get("id").getAsString();
        ServerSeed.call("api/v5/mark/add.do", "openid", creator, "objId", articleId, "listId", listId);
        // The view intent carries only the list id in its query and has no listType extra, yet the
        // page must still open the list.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kanjian://marklist?listId=" + listId));
        intent.setClass(RuntimeEnvironment.getApplication(), MarkListActivity.class);
        MarkListActivity activity = Robolectric.buildActivity(MarkListActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView_mark_list);
        ServerSeed.waitUntil("the list", () -> texts(list).contains("栏目文章" + stamp));
        // Unlike listType 0 on a circle, this page stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyCircleShowsItsTipAndTheCreatorsTouchOnTheCoverOpensThePictureChoice() {
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String creator = ServerSeed.newUser("131" + stamp);
        String listId = ServerSeed.call("api/v5/marklist/update.do", "openid", creator, "listName", "封面圈" + stamp,
                "type", "1").get("listId").getAsString();
        // Logging in as the creator, not a visitor, is what makes a cover tap offer the picture
        // choice.
        UserInfoUtil.saveOpenId(creator);
        UserInfoUtil.saveUserLoginedType(1);

        MarkListActivity activity = open(listId, 1);
        // Waiting until the header's push text is shown with a height means the header is bound
        // and laid out before its cover is tapped.
        ServerSeed.waitUntil("the header", () -> {
            View push = activity.findViewById(R.id.push_textView_recylerView_header);
            return push != null && push.isShown() && push.getHeight() > 0;
        });
        // 圈里还没有摘: 空页提示发布
        ServerSeed.waitUntil("the empty-circle tip", () -> {
            View tip = activity.findViewById(R.id.tips_of_publish_textView_circle_empty);
            return tip != null && tip.isShown();
        });
        TextView empty = (TextView) activity.findViewById(R.id.tips_of_publish_textView_circle_empty);
        assertEquals(activity.getString(R.string.empty_page_tips_of_publish), empty.getText().toString());
        // The tap must open a dialog, read back as the latest one shown.
        Touch.tapCentre(activity.findViewById(R.id.bg_imageView_recylerView_header));
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser != null && chooser.isShowing());
        // A btn_pic button reading "choose from album" marks the dialog as the picture chooser.
        assertEquals("从相册选择", ((TextView) chooser.findViewById(R.id.btn_pic)).getText().toString());
    }

    /**
     * Creates a type 1 circle named with the stamp, publishes two articles and marks them into it
     * in order, then logs in a different new user. Phone prefixes 130 for the creator and 129 for
     * the visitor keep the two numbers distinct for the same stamp.
     */
    private static String circleWithMarks(String stamp) {
        String creator = ServerSeed.newUser("130" + stamp);
        String listId = ServerSeed.call("api/v5/marklist/update.do", "openid", creator, "listName", "摄影圈" + stamp,
                "type", "1").get("listId").getAsString();
        for (String title : new String[]{"第一篇" + stamp, "第二篇" + stamp}) {
            String articleId = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", creator, "title", title,
                    "content", "<p>" + title + "</p>").get("id").getAsString();
            ServerSeed.call("api/v5/mark/add.do", "openid", creator, "objId", articleId, "listId", listId);
        }
        String visitor = ServerSeed.newUser("129" + stamp);
        // A first start wipes the stored account in the background: wait for it before storing one.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        UserInfoUtil.saveOpenId(visitor);
        UserInfoUtil.saveUserLoginedType(1);
        return listId;
    }

    /**
     * Opens the page with listId and listType extras and runs it through setup. Its views exist on
     * return, but the server data may still be loading.
     */
    private static MarkListActivity open(String listId, int listType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkListActivity.class);
        intent.putExtra("listId", listId);
        intent.putExtra("listType", listType);
        return Robolectric.buildActivity(MarkListActivity.class, intent).setup().get();
    }

    private static List<String> texts(RecyclerView list) {
        // Measuring and laying out at 1080 by 8000 pixels makes the RecyclerView create child
        // views for the items that fit. Without layout there would be no rows to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> texts = new ArrayList<String>();
        collect(list, texts);
        return texts;
    }

    /**
     * Depth-first walk that appends each TextView's text in child order. Subclasses such as
     * buttons count as TextViews, so their text is included, while image views add nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
