/*
 * Drives the more-comments screen through ServerSeed calls. Two users comment on a fresh article
 * address and a third votes for the first comment. The screen, opened with that address, must list
 * the hot tab by votes and ignore a tap on the tab already selected. A vote tapped twice must be
 * recorded once, and the other tab must reorder the list newest first. The helper row lays out the
 * ListView to find one comment's row on screen, rows reads comment texts from the adapter and
 * skips non-comment items, and review posts a comment through the login and v2 add-review
 * endpoints.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.entity.ArticleCommentEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 更多评论: 先列最热评论(赞多的在前), 再点已选中的页签不重新加载; 顶一条评论存到服务端(连点只算一次); 点"最新评论"改列新的在前。
 */
@RunWith(RobolectricTestRunner.class)
public class MoreCommentActivityTest {

    @Test
    public void listsHotThenNewCommentsOfTheArticle() {
        // A suffix taken from nanoTime gives each run its own article address, so comments left on
        // the same server by earlier runs are not counted.
        String url = "http://news.example/a/more" + System.nanoTime() % 100000 + ".html";
        String first = review("13900000811", "读者甲", url, "第一条评论");
        review("13900000812", "读者乙", url, "第二条评论");
        String fan = ServerSeed.newUser("13900000813");
        // This single vote is what puts the older first comment ahead in the hot order asserted
        // below.
        ServerSeed.call("api/comment/vote.do", "openid", fan, "reviewId", first, "type", "1");

        Intent intent = new Intent().putExtra("COMMENT_URL", url).putExtra("SHARE_TITLE", "一篇文章");
        MoreCommentActivity page = Robolectric.buildActivity(MoreCommentActivity.class, intent).setup().get();
        ListView list = (ListView) page.findViewById(R.id.article_review_list);
        ServerSeed.waitUntil("the hot comments", () -> rows(list).size() == 2);
        assertEquals("[第一条评论, 第二条评论]", rows(list).toString());
        assertEquals(View.GONE, page.findViewById(R.id.LoadingMask).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.write_comment).getVisibility());

        // 已在"最热评论": 再点它什么也不做
        page.findViewById(R.id.collect_txt).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.LoadingMask).getVisibility());
        assertEquals(2, rows(list).size());

        // 顶第二条评论; 再点一次不再算
        View second = row(list, "第二条评论");
        second.findViewById(R.id.support_layout).performClick();
        second.findViewById(R.id.support_layout).performClick();
        // The order=new listing puts the second comment at element 0, so a supportNum of "1" there
        // shows that the two clicks counted as one vote.
        ServerSeed.waitUntil("the vote", () -> "1".equals(ServerSeed.call("review/getReviewList.do", "contentUrl", url,
                "order", "new").getAsJsonArray("list").get(0).getAsJsonObject().get("supportNum").getAsString()));

        page.findViewById(R.id.comment_txt).performClick();
        ServerSeed.waitUntil("the new comments", () -> rows(list).size() == 2);
        assertEquals("[第二条评论, 第一条评论]", rows(list).toString());
        // Adding getHeaderViewsCount skips the list headers, so the adapter index lands on the
        // first comment, which is the newest one after the tab switch.
        assertEquals("1", ((ArticleCommentEntity) list.getAdapter().getItem(list.getHeaderViewsCount())).supportNum);
    }

    /** 列表里显示这条评论的那一行 */
    private static View row(ListView list, String content) {
        // Measuring and laying out at 1080x1920 makes the ListView create its child views; without
        // this pass getChildCount stays at zero and no row would be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children cover only the visible window, so child i maps to adapter position
            // firstVisible + i; a comment scrolled out of view is reported as missing.
            int position = list.getFirstVisiblePosition() + i;
            Object item = list.getAdapter().getItem(position);
            if (item instanceof ArticleCommentEntity && content.equals(((ArticleCommentEntity) item).reviewContent)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + content);
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The null check makes rows return an empty list before the adapter is set, so the wait
        // condition can be evaluated before any data arrives.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ArticleCommentEntity) {
                texts.add(((ArticleCommentEntity) adapter.getItem(i)).reviewContent);
            }
        }
        return texts;
    }

    /** 一个用户在旧版接口上评论这篇文章, 答回评论号 */
    private static String review(String phone, String nickName, String url, String content) {
        // Logging in with a deviceId built from the phone returns the kjToken that the v2
        // add-review call takes as accessToken; the reviewId that comes back is what the vote call
        // needs.
        String token = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev" + phone, "phone", phone, "nickName", nickName)
                .getAsJsonObject("user").get("kjToken").getAsString();
        return ServerSeed.call("api/client/v2/addReview.do", "accessToken", token, "contentUrl", url, "content", content)
                .getAsJsonObject("reviewInfo").get("reviewId").getAsString();
    }
}
