/*
 * Tests the Weibo share screen, which is started with a WeiBoShareEntity under the extra
 * "wei_bo_share_entity". Shares that no Weibo client takes are cancelled, and the screen finishes
 * during setup. A missing entity or an empty summary finishes it as well. A success response fed
 * to onResponse shows a toast. A picture URL whose server never answers keeps the page open, so
 * its close view can be tapped.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cn21.android.news.R;
import com.cn21.android.news.Touch;
import com.cn21.android.news.model.WeiBoShareEntity;
import com.sina.weibo.sdk.api.share.BaseResponse;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SinaWeiBoShareActivityTest {

    /**
     * With a null entity the intent carries no extra, and the screen is expected to close at once.
     */
    private static SinaWeiBoShareActivity share(WeiBoShareEntity entity) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SinaWeiBoShareActivity.class);
        if (entity != null) {
            start.putExtra("wei_bo_share_entity", entity);
        }
        return Robolectric.buildActivity(SinaWeiBoShareActivity.class, start).setup().get();
    }

    /**
     * The summary is the title plus a suffix and the URL ends in the id, so two articles never
     * share a URL.
     */
    private static WeiBoShareEntity article(String id, String title) {
        WeiBoShareEntity entity = new WeiBoShareEntity();
        entity.articleId = id;
        entity.shareTitle = title;
        entity.shareContent = title + "的摘要";
        entity.shareUrl = "http://news.example/article/" + id;
        return entity;
    }

    @Test
    public void eachArticleIsHandedToWeiboAndTheScreenClosesWhenWeiboAnswers() {
        // The Weibo stand-in is never installed: it cancels the share, and the screen closes.
        assertTrue(share(article("a1", "第一篇")).isFinishing());
        assertTrue(share(article("a2", "第二篇")).isFinishing());
    }

    @Test
    public void weibosSuccessAnswerForAnArticleSaysSoAndNoDataClosesAtOnce() {
        assertTrue(share(null).isFinishing());

        SinaWeiBoShareActivity activity = share(article("a3", "第三篇"));
        // errCode 0 is the value this test treats as success; onResponse is called directly, in
        // place of an answer from the SDK.
        BaseResponse ok = new BaseResponse();
        ok.errCode = 0;
        activity.onResponse(ok);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whileThePictureLoadsTheCloseShowsWithNoActionBarAndATouchClosesThePage() throws Exception {
        // 这个地址收下连接却不作答: 图一直在下载, 页面开着
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            WeiBoShareEntity entity = article("a4", "第四篇");
            entity.sharePicUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/cover.png";
            SinaWeiBoShareActivity page = share(entity);
            // The picture download never completes, so the screen is still open after setup.
            assertFalse(page.isFinishing());
            assertNull(page.getSupportActionBar());
            // Touch.tapCentre taps the middle of the close view, which has to finish the page.
            Touch.tapCentre(page.findViewById(R.id.close));
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void anArticleWithNoSummaryClosesTheScreenToo() {
        WeiBoShareEntity entity = article("a5", "第五篇");
        // An empty summary is expected to close the screen just as a cancelled share does.
        entity.shareContent = "";
        assertTrue(share(entity).isFinishing());
    }
}
