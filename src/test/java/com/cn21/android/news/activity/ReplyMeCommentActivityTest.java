/*
 * Tests the "replies to me" screen against the older client API, which identifies users by a
 * kjToken from token(). The test seeds two reviews on a fresh URL and three replies, waits for the
 * app's first-start wipe, then stores the user id. It then opens the screen once offline and once
 * online. rows() turns adapter entries into "nick: reply <- parent" strings. The last part taps a
 * reply's support control and rebinds the row during the "+1" fade to check the count it ends
 * with.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.entity.ArticleCommentEntity;
import com.cn21.android.news.utils.DefaultShared;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * 回复我的: 没网又没缓存时显示加载失败; 有网时列出别人对我评论的回复(新的在前), 别人之间的回复不列。
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyMeCommentActivityTest {

    @Test
    public void listsTheRepliesToMyComments() {
        // The nanoTime suffix gives each run its own article URL, so the reviews start from an
        // empty thread.
        String url = "http://news.example/a/replyme" + System.nanoTime() % 100000 + ".html";
        String me = token("13900000841", "我");
        String mine = ServerSeed.call("api/client/v2/addReview.do", "accessToken", me, "contentUrl", url, "content", "我的评论")
                .getAsJsonObject("reviewInfo").get("reviewId").getAsString();
        String other = ServerSeed.call("api/client/v2/addReview.do", "accessToken", token("13900000842", "乙"),
                "contentUrl", url, "content", "乙的评论").getAsJsonObject("reviewInfo").get("reviewId").getAsString();
        // 丙 and 丁 reply to my review; 丁's reply to 乙's review is by one other user to another and
        // must not be listed.
        ServerSeed.call("api/client/v2/replyReview.do", "accessToken", token("13900000843", "丙"), "reviewId", mine, "content", "丙回复我");
        ServerSeed.call("api/client/v2/replyReview.do", "accessToken", token("13900000844", "丁"), "reviewId", mine, "content", "丁回复我");
        ServerSeed.call("api/client/v2/replyReview.do", "accessToken", token("13900000844", "丁"), "reviewId", other, "content", "丁回复乙");
        // 首次启动在后台清掉存着的登录信息：等它清完再存登录
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        // The token is "kj" plus the user id, so dropping the first two characters leaves the id
        // the screen reads.
        DefaultShared.putString("UP_USER_ID", me.substring(2));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network reads as offline; the saved online info is restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        ReplyMeCommentActivity offline = Robolectric.buildActivity(ReplyMeCommentActivity.class).setup().get();
        // Nothing has been cached yet, so the offline screen shows the loading-failed view.
        ServerSeed.waitUntil("the cache read", () -> offline.findViewById(R.id.loadingFail).getVisibility() == View.VISIBLE);

        shadowOf(cm).setActiveNetworkInfo(online);
        ReplyMeCommentActivity page = Robolectric.buildActivity(ReplyMeCommentActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.reply_me_list);
        // 丁 replied after 丙, so newest-first puts 丁's reply first.
        ServerSeed.waitUntil("the replies", () -> rows(list).size() == 2);
        assertEquals("[丁: 丁回复我 <- 我的评论, 丙: 丙回复我 <- 我的评论]", rows(list).toString());
        assertEquals(View.GONE, page.findViewById(R.id.LoadingMask).getVisibility());
        // scrolled to the first reply's buttons, a touch on its 顶 (picture and count) votes it up
        list.setSelectionFromTop(list.getHeaderViewsCount(), -250);
        shadowOf(Looper.getMainLooper()).idle();
        // Child views are indexed from the first visible position, so the reply's adapter position
        // minus that position gives its child index.
        View first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        ShadowChoreographer.setPaused(true); // the "+1" fade waits for its frames
        Touch.tapCentre(first.findViewById(R.id.support_layout));
        // The tap marks the reply as voted up (status 1) at once, before the animation finishes.
        assertEquals(1, ((ArticleCommentEntity) list.getAdapter().getItem(list.getHeaderViewsCount())).status);
        // the row is bound to the other reply before the fade ends: it keeps that reply's count
        int next = list.getHeaderViewsCount() + 1;
        // Passing the same row view as convertView rebinds it to the next reply while the fade is
        // paused.
        list.getAdapter().getView(next, first, list);
        ShadowChoreographer.setPaused(false);
        // One second lets the fade finish; the row must then show the next reply's own supportNum,
        // not the tapped reply's count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(((ArticleCommentEntity) list.getAdapter().getItem(next)).supportNum,
                ((TextView) first.findViewById(R.id.support_num)).getText().toString());
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The adapter is null until the list is set up, and non-entity items such as headers are
        // skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ArticleCommentEntity) {
                ArticleCommentEntity e = (ArticleCommentEntity) adapter.getItem(i);
                rows.add(e.userNickName + ": " + e.reviewContent + " <- " + e.parentReviewContent);
            }
        }
        return rows;
    }

    /** 旧版接口认人用的 accessToken(服务端的 kjToken 为 "kj" 加用户号) */
    private static String token(String phone, String nickName) {
        // The device id depends only on the phone, so logging 丁 in twice reuses the same device.
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "dev" + phone, "phone", phone, "nickName", nickName)
                .getAsJsonObject("user").get("kjToken").getAsString();
    }
}
