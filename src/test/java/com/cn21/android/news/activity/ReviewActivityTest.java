/*
 * Drives the review screen against the seeded test server, first as a plain comment and then as a
 * reply. It logs a user in through the server, stores the token and account type in shared
 * preferences, and opens the screen through the open helper, which builds the SHARE_BUNDLE extra
 * the screen reads. Results are checked by reading the server's review list rather than the
 * screen. The reply step depends on the comment step, because it reuses the review id the server
 * assigned. The last recorded broadcast must carry the reply text and the parent review id.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.DefaultShared;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 评论/回复一篇文章(旧版接口): 空评论不发; 发出的评论与回复存到服务端, 并广播给更多评论页。
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

    @Test
    public void commentThenReplyAreStoredAndAnnounced() {
        // The suffix is nanoTime modulo 100000, so a run usually reviews a fresh article and the
        // expected count of 1 is not polluted by earlier runs on the same server; a nanoTime
        // ending in 1234567 gives review34567.html.
        String url = "http://news.example/a/review" + System.nanoTime() % 100000 + ".html";
        // Logs the reader in on the test server and keeps only the kjToken from the returned user
        // object.
        String token = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000821", "phone", "13900000821",
                "nickName", "读者丙").getAsJsonObject("user").get("kjToken").getAsString();
        // 首次启动在后台清掉存着的登录信息：等它清完再存登录
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        DefaultShared.putString("UP_ACCESSTOKEN", token);
        // 天翼账号(189): 积分参数里的 accessToken 才是这个用户的
        DefaultShared.putInt("UP_ACCOUNT_TPYE", 189);

        // A null REVIEW_ID opens plain comment mode, whose header reads 评论.
        ReviewActivity page = open(url, null);
        assertEquals("评论", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
        // Submitting while the box is still empty must only raise a toast.
        page.findViewById(R.id.sub_ok_btn).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.edit_share_content)).setText("说得好");
        page.findViewById(R.id.sub_ok_btn).performClick();
        // Posting is asynchronous, so the test polls for the success toast before checking that
        // the screen closed itself.
        ServerSeed.waitUntil("the comment", () -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.isFinishing());
        // With order new, the server list must hold exactly this one review; its reviewId feeds
        // the reply below.
        JsonArray list = ServerSeed.call("review/getReviewList.do", "contentUrl", url, "order", "new").getAsJsonArray("list");
        assertEquals(1, list.size());
        String reviewId = list.get(0).getAsJsonObject().get("reviewId").getAsString();
        assertEquals("说得好", list.get(0).getAsJsonObject().get("reviewContent").getAsString());

        // Passing the review id switches the screen to reply mode, whose header puts 回复 in front
        // of the nickname 读者丙.
        ReviewActivity reply = open(url, reviewId);
        assertEquals("回复读者丙", ((TextView) reply.findViewById(R.id.header_title)).getText().toString());
        ((EditText) reply.findViewById(R.id.edit_share_content)).setText("同意");
        reply.findViewById(R.id.sub_ok_btn).performClick();
        // For the reply, finishing rather than a toast is the completion signal the test waits on.
        ServerSeed.waitUntil("the reply", () -> reply.isFinishing());

        list = ServerSeed.call("review/getReviewList.do", "contentUrl", url, "order", "new").getAsJsonArray("list");
        // With order new the reply comes first, and its parent object carries the original
        // comment's text.
        JsonObject newest = list.get(0).getAsJsonObject();
        assertEquals("同意", newest.get("reviewContent").getAsString());
        assertEquals("说得好", newest.getAsJsonObject("parent").get("reviewContent").getAsString());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is inspected, because the application shadow records every
        // broadcast sent during the test.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(MoreCommentActivity.COMMENT_BROADCAST, last.getAction());
        assertEquals("同意", last.getStringExtra("commentContent"));
        assertEquals(reviewId, last.getStringExtra("reviewId"));
    }

    /**
     * reviewId null means a new comment; otherwise the screen replies to that review. setup runs
     * the full create, start and resume cycle before the instance is returned.
     */
    private static ReviewActivity open(String url, String reviewId) {
        Bundle bundle = new Bundle();
        bundle.putString("SHARE_URL", url);
        bundle.putString("REVIEW_ID", reviewId);
        bundle.putString("user_nick_name", "读者丙");
        bundle.putString("REVIEW_CONTENT", "说得好");
        return Robolectric.buildActivity(ReviewActivity.class, new Intent().putExtra("SHARE_BUNDLE", bundle)).setup().get();
    }
}
