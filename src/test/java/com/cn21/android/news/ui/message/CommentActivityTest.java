/*
 * Runs the comment list page end to end against a seeded server under Robolectric. Before each
 * test, one account publishes an article and marks it. A second account leaves two comments on
 * that mark, and a third account is saved as the signed-in user. Each test opens the page from an
 * intent captured off a plain host activity, waits for rows to render, and acts on the input box,
 * the send button or the praise icon. Results are checked against the server's comment list and
 * against text gathered by laying the list out at a fixed size and walking its view tree.
 */
package com.cn21.android.news.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.database.DbOperations;
import com.cn21.android.news.model.BaseItemEntity;
import com.cn21.android.news.model.CommentDbEntity;
import com.cn21.android.news.model.CommentEntity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表（从消息点开一条摘）: 先列出摘已有的评论, 写下的评论存到服务端并加进列表; 只有空格的评论不发送。
 */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    /**
     * Both are set by the setup method before each test; comments are seeded and listed against
     * markId, while articleId is only passed to the starter and stored in kept rows.
     */
    private String articleId;
    private String markId;

    @Before
    public void articleWithTwoComments() {
        // The last four digits of the clock become the tail of each phone number, so each run gets
        // fresh accounts. For example, n = 4321 gives "13750004321"; a smaller n such as 42 just
        // gives a shorter string "137500042".
        long n = System.nanoTime() % 10000;
        String author = ServerSeed.newUser("1375000" + n);
        String reader = ServerSeed.newUser("1376000" + n);
        articleId = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "有评论的文章",
                "content", "<p>x</p>").get("id").getAsString();
        // The mark is what the comments hang on; its id is read from the nested markResult object.
        markId = ServerSeed.call("api/v5/mark/add.do", "openid", author, "objId", articleId, "comment", "值得一读")
                .getAsJsonObject("markResult").get("markId").getAsString();
        // Both seed comments use the mark id as articleId with objType "2", so the list endpoint
        // and the page find them under markId.
        ServerSeed.call("api/comment/add.do", "openid", reader, "articleId", markId, "objType", "2", "content", "沙发");
        ServerSeed.call("api/comment/add.do", "openid", reader, "articleId", markId, "objType", "2", "content", "写得好");
        // A third account signs in, so the comment the test writes is separate from the reader's
        // two.
        String me = ServerSeed.newUser("1377000" + n);
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);
    }

    @Test
    public void listsTheCommentsThenAddsMine() {
        CommentActivity activity = open();
        // The later-posted comment is awaited first; once it shows, the earlier one is asserted
        // without waiting.
        ServerSeed.waitUntil("the comments", () -> texts(activity.findViewById(R.id.comment_list)).contains("写得好"));
        assertTrue(texts(activity.findViewById(R.id.comment_list)).contains("沙发"));

        ((EditText) activity.findViewById(R.id.edt)).setText("我也来说两句");
        activity.findViewById(R.id.btn_send).performClick();

        // The toast is the signal that the post finished; only then is the server read. Two seeded
        // comments plus this one must give exactly 3.
        ServerSeed.waitUntil("my comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, stored().size());
        assertTrue(stored().contains("我也来说两句"));
        // The row may be added after the toast, so its appearance in the list is awaited
        // separately.
        ServerSeed.waitUntil("my comment in the list", () -> texts(activity.findViewById(R.id.comment_list)).contains("我也来说两句"));
    }

    @Test
    public void aPageOpenedFromTheArticleBarListsItsComments() {
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        // Uses the other starter, with the mark id and the same objType "2" the seed comments were
        // posted with.
        CommentActivity.startWithArticle(article, markId, false, "2");
        // The page is built only from the intent the host asked to start, so that intent alone
        // must carry what the page needs to load the comments.
        Intent intent = shadowOf(article).getNextStartedActivity();
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().visible().get();
        ServerSeed.waitUntil("the comments", () -> texts(activity.findViewById(R.id.comment_list)).contains("写得好"));
        assertTrue(texts(activity.findViewById(R.id.comment_list)).contains("沙发"));
    }

    @Test
    public void blankCommentIsNotSent() {
        CommentActivity activity = open();
        ServerSeed.waitUntil("the comments", () -> texts(activity.findViewById(R.id.comment_list)).contains("沙发"));

        ((EditText) activity.findViewById(R.id.edt)).setText("  ");
        activity.findViewById(R.id.btn_send).performClick();

        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored().size());
    }

    @Test
    public void praiseTappedWhileSignedOutStillWorksAfterSigningIn() {
        CommentActivity activity = open();
        ServerSeed.waitUntil("the comments", () -> texts(activity.findViewById(R.id.comment_list)).contains("沙发"));
        // A layout request plus an idle main looper makes the RecyclerView bind its rows. Without
        // that, icon_good may not exist yet; findViewById returns the first one found in the tree.
        activity.findViewById(R.id.comment_list).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        View good = activity.findViewById(R.id.comment_list).findViewById(R.id.icon_good);
        // The count view is looked up among the icon's siblings, so it belongs to the same row.
        TextView count = (TextView) ((View) good.getParent()).findViewById(R.id.top_count_tv);

        // The first tap happens while signed out and the second after signing back in. The count
        // must reach exactly "1", so the second tap is the one that registers the praise.
        UserInfoUtil.saveUserLoginedType(-1);
        Touch.tapCentre(good);
        UserInfoUtil.saveUserLoginedType(1);
        Touch.tapCentre(good);
        ServerSeed.waitUntil("the praise", () -> "1".equals(count.getText().toString()));
    }

    @Test
    public void keptCommentsComeBackAsCommentOrReplyAsSaved() {
        // Two rows are stored locally before the page opens: one with no parent, and one whose
        // parent holds the text of a seeded comment and a nickname.
        keep(9000000001L, "还没上墙的评论", null);
        keep(9000000002L, "还没上墙的回复", "沙发");

        CommentActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.comment_list);
        ServerSeed.waitUntil("the kept comments", () -> texts(list).contains("还没上墙的回复"));
        // The row without a parent must render as a comment on the article; the one with a parent
        // must render as a reply to a comment.
        assertEquals(BaseItemEntity.TYPE_COMMENT_TARGET_ARTICLE, rowType(list, "还没上墙的评论"));
        assertEquals(BaseItemEntity.TYPE_COMMENT_TARGET_COMMENT, rowType(list, "还没上墙的回复"));
    }

    /** Stored as the page stores what it posts: a reply's parent holds the text and name, not the id. */
    private void keep(long reviewId, String content, String parentContent) {
        // The row is keyed by articleId rather than markId, and it is written straight to the
        // local database, bypassing the server.
        CommentEntity kept = new CommentEntity();
        kept.reviewId = reviewId;
        kept.reviewContent = content;
        kept.createTime = System.currentTimeMillis();
        kept.articleId = articleId;
        if (parentContent != null) {
            kept.parent = new CommentEntity();
            kept.parent.reviewContent = parentContent;
            kept.parent.user = new CommentEntity.User();
            kept.parent.user.nickName = "读者";
        }
        // The entity is converted by CommentDbEntity.fromEntity before insertion, so the page
        // reads it back through that same row form.
        DbOperations.insert(CommentDbEntity.fromEntity(kept));
    }

    /**
     * Returns the view type of the first laid-out row whose texts include content, or -1 if no row
     * on screen has it. Only attached children are searched, so rows scrolled out of view are not
     * found.
     */
    private static int rowType(RecyclerView list, String content) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<String>();
            collect(list.getChildAt(i), row);
            if (row.contains(content)) {
                return list.getChildViewHolder(list.getChildAt(i)).getItemViewType();
            }
        }
        return -1;
    }

    /**
     * Opens the page the way a message tap does, through startWithArticleMark with both ids. The
     * main looper is idled so that work posted during setup runs before the caller reads views.
     */
    private CommentActivity open() {
        Activity messages = Robolectric.buildActivity(Activity.class).setup().get();
        CommentActivity.startWithArticleMark(messages, articleId, markId);
        Intent intent = shadowOf(messages).getNextStartedActivity();
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads only page 1 with 20 per page, which covers the two or three comments these tests
     * expect.
     */
    private List<String> stored() {
        List<String> contents = new ArrayList<String>();
        for (JsonElement c : ServerSeed.call("api/comment/list.do", "articleId", markId, "pageNo", "1", "pageSize", "20")
                .getAsJsonArray("list")) {
            contents.add(c.getAsJsonObject().get("reviewContent").getAsString());
        }
        return contents;
    }

    /**
     * Measures and lays out the view at an exact 1080x1920 before collecting text. Without a
     * layout pass, a RecyclerView would have no child rows to read.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        collect(view, out);
        return out;
    }

    /**
     * Depth-first walk that records every TextView's text, including hidden and empty ones, in
     * tree order.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
