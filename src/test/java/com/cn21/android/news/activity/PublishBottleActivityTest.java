/*
 * Tests PublishBottleActivity, the screen where a bottle's message is written, against the local
 * news server. open passes a share bundle under "SHARE_BUNDLE", and press sends a bare touch-down
 * to the publish button. throwWith fills in the text, presses, and waits for the page to finish
 * and start DropBottleActivity with the expected bottle type. The tests then query the server's
 * bottle lists by this device's id from PushServiceManager to see what was stored. They rely on a
 * stored UP access token: without one, the page sends the user to BindUPActivity.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.PushServiceManager;
import com.cn21.android.news.utils.Preferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 扔漂流瓶: 从文章扔一个新瓶子（空话不扔, 只提示）, 再接力一个捡到的瓶子; 两个都到了服务端, 页面转到扔瓶成功页。
 */
@RunWith(RobolectricTestRunner.class)
public class PublishBottleActivityTest {

    @Test
    public void throwsABottleForAnArticleAndRelaysAPickedOne() {
        // The remainder keeps at most eight digits (e.g. 123456789012 % 100000000 = 56789012), so
        // "137" + stamp is at most eleven characters, and the stamp keeps this run's titles and
        // comments distinct.
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String openid = ServerSeed.newUser("137" + stamp);
        String articleId = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", openid, "title",
                "海边" + stamp, "content", "<p>海</p>").get("id").getAsString();
        // 首次启动在后台清掉存着的登录信息：等它清完再存登录
        ServerSeed.waitUntil("the first-start wipe",
                () -> !new Preferences(RuntimeEnvironment.getApplication()).getBoolean("is_first_use", true));
        new Preferences(RuntimeEnvironment.getApplication()).putString("UP_ACCESSTOKEN", "up" + stamp);
        // Bottles are kept per device, so the list for this id is where the thrown bottle must
        // appear.
        String me = PushServiceManager.getInstance().getDeviceId(RuntimeEnvironment.getApplication());

        Bundle fromArticle = new Bundle();
        fromArticle.putString("articleId", articleId);
        fromArticle.putString("SHARE_TITLE", "海边" + stamp);
        PublishBottleActivity page = open(fromArticle);
        // With an empty input, the press raises a toast and starts nothing.
        press(page); // 什么也没写
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        // Bottle type 3 is what a bottle thrown from an article carries; the relay below carries
        // 4.
        throwWith(page, "好文章" + stamp, 3);
        JsonArray mine = ServerSeed.call("api/bottle/myBottleList.do", "deviceId", me).getAsJsonArray("Rows");
        assertEquals("海边" + stamp, mine.get(0).getAsJsonObject().get("bottleTitle").getAsString());

        // The picked bottle is created under another device id, so it is not one of this device's
        // own bottles.
        String picked = ServerSeed.call("api/bottle/createBottle.do", "deviceId", "other" + stamp, "cmtContent",
                "远方来信" + stamp).get("bottleId").getAsString();
        Bundle fromPickUp = new Bundle();
        // Both the bottle id and the relay id are the picked bottle's id, parsed to int from the
        // server's string.
        fromPickUp.putInt("bottleId", Integer.parseInt(picked));
        fromPickUp.putInt("relayId", Integer.parseInt(picked));
        fromPickUp.putString("bottle_from_pick_up", "bottle_from_pick_up");
        throwWith(open(fromPickUp), "收到了" + stamp, 4);
        JsonArray route = ServerSeed.call("api/bottle/getBottleRelayList.do", "bottleId", picked).getAsJsonArray("Rows");
        // The relay list holds the original message and the relay, with the new comment second.
        assertEquals(2, route.size());
        assertEquals("收到了" + stamp, route.get(1).getAsJsonObject().get("cmtContent").getAsString());
    }

    @Test
    public void withoutABoundAccountTheUserIsSentToBindOne() {
        Bundle fromArticle = new Bundle();
        fromArticle.putString("articleId", "1");
        // No UP access token is stored in this test, so the press leads to binding instead of a
        // throw, and the page stays open.
        PublishBottleActivity page = open(fromArticle);
        ((EditText) page.findViewById(R.id.bottle_publish_input_edit)).setText("好文章");
        press(page);
        assertEquals(BindUPActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertFalse(page.isFinishing());
    }

    @Test
    public void bindingWeiboAndThenCancellingThrowsNoBottle() {
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String articleId = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", ServerSeed.newUser("138" + stamp),
                "title", "山里" + stamp, "content", "<p>山</p>").get("id").getAsString();
        ServerSeed.waitUntil("the first-start wipe",
                () -> !new Preferences(RuntimeEnvironment.getApplication()).getBoolean("is_first_use", true));
        new Preferences(RuntimeEnvironment.getApplication()).putString("UP_ACCESSTOKEN", "up" + stamp);
        Bundle fromArticle = new Bundle();
        fromArticle.putString("articleId", articleId);
        fromArticle.putString("SHARE_TITLE", "山里" + stamp);
        fromArticle.putString("SHARE_URL", "http://news-api.example/share/" + articleId + ".html");
        PublishBottleActivity page = open(fromArticle);
        ((EditText) page.findViewById(R.id.bottle_publish_input_edit)).setText("还没想好" + stamp);
        // Tapping the Weibo share option starts the binding; the checkbox turns checked once it
        // finishes, which the test waits for.
        page.findViewById(R.id.bottle_publish_share_sina).performClick();
        CheckBox sina = (CheckBox) page.findViewById(R.id.select_site_sina_bottle);
        ServerSeed.waitUntil("weibo bound", sina::isChecked);

        page.findViewById(R.id.cancel_bottle_publish).performClick();
        // Idling the main looper runs the cancel, and awaitQuiet lets any request it set off reach
        // the server before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        NewsServer.awaitQuiet();
        String me = PushServiceManager.getInstance().getDeviceId(RuntimeEnvironment.getApplication());
        for (JsonElement row : ServerSeed.call("api/bottle/myBottleList.do", "deviceId", me).getAsJsonArray("Rows")) {
            assertNotEquals("山里" + stamp, row.getAsJsonObject().get("bottleTitle").getAsString());
        }
    }

    private static PublishBottleActivity open(Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishBottleActivity.class);
        intent.putExtra("SHARE_BUNDLE", bundle);
        return Robolectric.buildActivity(PublishBottleActivity.class, intent).setup().get();
    }

    private static void throwWith(PublishBottleActivity page, String words, int bottleType) {
        ((EditText) page.findViewById(R.id.bottle_publish_input_edit)).setText(words);
        press(page);
        ServerSeed.waitUntil("bottle thrown", page::isFinishing);
        assertEquals(101, shadowOf(page).getResultCode());
        Intent done = shadowOf(page).getNextStartedActivity();
        assertEquals(DropBottleActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(bottleType, done.getIntExtra("bottleType", -1));
    }

    /**
     * Only ACTION_DOWN is sent, and the tests show that alone sets off the publish button's
     * action.
     */
    private static void press(PublishBottleActivity page) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        page.findViewById(R.id.publish_btn).dispatchTouchEvent(down);
    }
}
