/*
 * Drives the complaint detail screen against the seeded complaint endpoints. Two users log in, one
 * files a complaint, each posts a comment, and the viewer's token and user id are stored before
 * the screen opens. The screen is launched through actionShowComplaintActivity on a bare host
 * activity, and the captured intent is replayed into Robolectric. The test checks the title, the
 * author and the comment order, votes twice on one comment, posts a new comment from the write
 * screen, and checks both the server and the detail list. row forces a layout to find a comment's
 * on-screen view, rows reads comment entities straight from the adapter, and userId turns a login
 * into the uid the complaint endpoints take.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.dao.entity.ComplanintsEntity;
import com.cn21.android.news.entity.ComplaintCommentEntity;
import com.cn21.android.news.utils.DefaultShared;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 投诉详情: 标题、投诉人和评论(新的在前); 顶一条评论存到投诉平台(连点只算一次); 写评论页空评论不发, 发出的评论存到投诉平台并加到详情页最前。
 */
@RunWith(RobolectricTestRunner.class)
public class ShowComplaintActivityTest {

    @Test
    public void showsTheComplaintAndAddsMyComment() {
        String author = userId("13900000851", "投诉人");
        String me = userId("13900000852", "围观者");
        // The returned id is both the complaint's id and the commentId later used to read its
        // posts.
        String id = ServerSeed.call("Api/sendComplanint", "uid", author, "title", "快递丢件", "topic", "快递三天没到",
                "require", "赔偿", "contactperson", "甲", "contactway", "13900000851").get("id").getAsString();
        ServerSeed.call("Api/repost", "pid", id, "uid", author, "content", "已经联系客服");
        ServerSeed.call("Api/repost", "pid", id, "uid", me, "content", "我也遇到过");
        // 首次启动在后台清掉存着的登录信息：等它清完再存登录
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        // The token is built from kj plus the viewer's id rather than taken from a login response.
        DefaultShared.putString("UP_ACCESSTOKEN", "kj" + me);
        DefaultShared.putString("UP_USER_ID", me);

        ComplanintsEntity entity = new ComplanintsEntity();
        entity.id = id;
        entity.url = "http://ts.portal.example/client/" + id + ".html";
        // A bare Activity serves only as the caller, so the intent built by
        // actionShowComplaintActivity can be captured and replayed.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ShowComplaintActivity.actionShowComplaintActivity(list, entity);
        ShowComplaintActivity page = Robolectric.buildActivity(ShowComplaintActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView comments = (ListView) page.findViewById(R.id.article_review_list);
        TextView title = (TextView) page.findViewById(R.id.title);
        // The comment rows and the title load asynchronously, so the wait covers both.
        ServerSeed.waitUntil("the complaint", () -> rows(comments).size() == 2 && title.getText().length() > 0);
        assertEquals("投诉：快递丢件", title.getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.complainter)).getText().toString().contains("投诉人"));
        // Newest first: the viewer's later comment comes before the author's.
        assertEquals("[围观者: 我也遇到过, 投诉人: 已经联系客服]", rows(comments).toString());

        // 顶一条评论; 再点一次不再算
        View row = row(comments, "我也遇到过");
        row.findViewById(R.id.support_layout).performClick();
        // The second click must not count: the wait below expects good to be exactly 1 on the
        // newest post.
        row.findViewById(R.id.support_layout).performClick();
        ServerSeed.waitUntil("the vote", () -> ServerSeed.call("Api/complanintComments", "commentId", id, "limit", "10", "start", "0")
                .getAsJsonArray("posts").get(0).getAsJsonObject().get("good").getAsInt() == 1);

        page.findViewById(R.id.write_comment_lly).performClick();
        Intent write = shadowOf(page).getNextStartedActivity();
        assertEquals(ComplanintReviewActivity.class.getName(), write.getComponent().getClassName());
        ComplanintReviewActivity review = Robolectric.buildActivity(ComplanintReviewActivity.class, write).setup().get();
        review.findViewById(R.id.sub_ok_btn).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) review.findViewById(R.id.edit_share_content)).setText("支持维权");
        review.findViewById(R.id.sub_ok_btn).performClick();
        // The new comment must show up in the already open detail list as a third row, without
        // reopening the page.
        ServerSeed.waitUntil("the comment", () -> "发表成功".equals(ShadowToast.getTextOfLatestToast()) && rows(comments).size() == 3);
        // The first item after the header views must be the new comment, so it is inserted at the
        // top.
        assertEquals("支持维权", ((ComplaintCommentEntity) comments.getAdapter().getItem(comments.getHeaderViewsCount())).topic);
        assertEquals("支持维权", ServerSeed.call("Api/complanintComments", "commentId", id, "limit", "10", "start", "0")
                .getAsJsonArray("posts").get(0).getAsJsonObject().get("topic").getAsString());
    }

    /** 列表里显示这条评论的那一行 */
    private static View row(ListView list, String topic) {
        // A 4000 pixel tall layout gives the rows views; positions are offset by
        // getFirstVisiblePosition because child indexes count only the rows laid out on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (item instanceof ComplaintCommentEntity && topic.equals(((ComplaintCommentEntity) item).topic)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + topic);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter yields an empty list, so polling can start before the screen has data;
        // items that are not ComplaintCommentEntity are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ComplaintCommentEntity) {
                ComplaintCommentEntity e = (ComplaintCommentEntity) adapter.getItem(i);
                rows.add(e.username + ": " + e.topic);
            }
        }
        return rows;
    }

    private static String userId(String phone, String nickName) {
        // substring(1) drops the first character of the login openid to get the uid the complaint
        // endpoints use; an openid x123 would give 123.
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "dev" + phone, "phone", phone, "nickName", nickName)
                .getAsJsonObject("user").get("openid").getAsString().substring(1);
    }
}
