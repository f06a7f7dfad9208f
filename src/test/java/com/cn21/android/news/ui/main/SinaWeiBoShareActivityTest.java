/*
 * Checks the Weibo share screen, which takes a WeiBoShareEntity extra, hands it to the Weibo SDK
 * and closes when an answer arrives. Success is shown by counting broadcasts with the share action
 * recorded on the application: a campaign answered with errCode 0 sends one, while errCode 2 and
 * cancellation send none. With no entity the screen closes at once. While a cover picture is still
 * downloading, it stays open until touched.
 */
package com.cn21.android.news.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class SinaWeiBoShareActivityTest {

    private static SinaWeiBoShareActivity share(WeiBoShareEntity entity) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SinaWeiBoShareActivity.class);
        if (entity != null) {
            start.putExtra("wei_bo_share_entity", entity);
        }
        return Robolectric.buildActivity(SinaWeiBoShareActivity.class, start).setup().get();
    }

    /**
     * Builds an activity-share entity whose URL ends with the title's length; a four-character
     * title such as the ones used here gives .../activity/4.
     */
    private static WeiBoShareEntity campaign(String title) {
        WeiBoShareEntity entity = new WeiBoShareEntity();
        entity.shareTitle = title;
        entity.shareContent = title + "，快来参加";
        entity.shareUrl = "http://news.example/activity/" + title.length();
        entity.isShareActivity = true;
        return entity;
    }

    /**
     * Counts every broadcast with the share action recorded so far in this test; the count is
     * cumulative, which is why the second check still expects 1.
     */
    private static long shareBroadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.cn21.breaking.news.activity.share.broadcast".equals(i.getAction())).count();
    }

    @Test
    public void eachShareIsHandedToWeiboAndTheScreenClosesOnItsAnswer() {
        // The Weibo stand-in is never installed and cancels: the screen closes, nothing is announced.
        assertTrue(share(campaign("春季活动")).isFinishing());
        assertTrue(share(campaign("夏季活动")).isFinishing());
        assertEquals(0, shareBroadcasts());
    }

    @Test
    public void weibosSuccessForACampaignIsAnnouncedAndNoDataClosesAtOnce() {
        assertTrue(share(null).isFinishing());

        SinaWeiBoShareActivity activity = share(campaign("秋季活动"));
        BaseResponse ok = new BaseResponse();
        ok.errCode = 0;
        // Calling onResponse directly delivers a success answer as if Weibo had replied.
        activity.onResponse(ok);
        assertEquals(1, shareBroadcasts());
        BaseResponse failed = new BaseResponse();
        failed.errCode = 2;
        // errCode 2 on a different campaign adds no broadcast, so the total stays at 1.
        share(campaign("冬季活动")).onResponse(failed);
        assertEquals(1, shareBroadcasts());
    }

    @Test
    public void whileThePictureLoadsThePageShowsNoActionBarAndATouchClosesIt() throws Exception {
        // 这个地址收下连接却不作答: 图一直在下载, 页面开着
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            WeiBoShareEntity entity = campaign("冬至活动");
            entity.sharePicUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/cover.png";
            SinaWeiBoShareActivity page = share(entity);
            assertFalse(page.isFinishing());
            // While loading there is no support action bar; a tap at the centre of the root view
            // then finishes the page.
            assertNull(page.getSupportActionBar());
            Touch.tapCentre(page.findViewById(R.id.sina_weibo_share_root));
            assertTrue(page.isFinishing());
        }
    }
}
