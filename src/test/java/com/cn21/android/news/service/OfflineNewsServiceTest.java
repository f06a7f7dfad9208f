/*
 * Checks that OfflineNewsService saves a column's articles once it is told the network is up.
 * @Before publishes two articles on the test server, adds one address for an article that does not
 * exist, and stores the three entries under the key "headlines". start() passes that key to
 * ClientUtil.startOfflineCacheService, builds the service from the captured intent, and then
 * broadcasts CONNECTIVITY_ACTION. Cached files are named by the md5 of each article address. On
 * Wi-Fi the articles are saved and the service stops; on a mobile network it stops without
 * fetching. The third test also checks that images already in the cache cause no uncaught error.
 */
package com.cn21.android.news.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.utils.SecurityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 离线缓存: 栏目的文章在网络连上后逐篇取回存成文件, 取完服务自己停下; 取不到的文章跳过.
 * 默认只在 WiFi 下缓存: 移动网络时什么也不取.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineNewsServiceTest {
    /**
     * Article addresses in column order; the last one always points to a missing article.
     */
    private final List<String> urls = new ArrayList<String>();

    @Before
    public void twoArticlesAndAMissingOne() {
        // newUser returns the openid used as the author of the published articles.
        String author = ServerSeed.newUser("13900000871");
        for (String title : new String[]{"Harbour ferry resumes", "Library opens late"}) {
            // The publish call answers with JSON whose id is used to build the article's view
            // address.
            String id = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", title,
                    "content", "<p>" + title + "</p>").get("id").getAsString();
            urls.add("http://news-api.example/api/v5/article/view.do?articleId=" + id);
        }
        urls.add("http://news-api.example/api/v5/article/view.do?articleId=no-such-article");
        List<ChannelListNewsEntity> entities = new ArrayList<ChannelListNewsEntity>();
        for (String url : urls) {
            ChannelListNewsEntity e = new ChannelListNewsEntity();
            e.articleUrl = url;
            entities.add(e);
        }
        // Stores the list under the same key that start() passes to the service.
        AppApplication.app.setInternalActivityParam("headlines", entities);
    }

    @Test
    public void onWifiTheColumnsArticlesAreSavedThenTheServiceStops() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        final OfflineNewsService service = start();
        // Fetching happens in the background, so the test waits until the service stops itself.
        ServerSeed.waitUntil("the service to stop", () -> shadowOf(service).isStoppedBySelf());

        assertTrue(cached(urls.get(0)).isFile());
        assertTrue(new String(Files.readAllBytes(cached(urls.get(1)).toPath()), "UTF-8").contains("Library opens late"));
        // The missing article yields no file.
        assertFalse(cached(urls.get(2)).exists());
    }

    @Test
    public void onAMobileNetworkNothingIsFetchedByDefault() {
        network(ConnectivityManager.TYPE_MOBILE);
        OfflineNewsService service = start();

        // On a mobile network the service has already stopped when start() returns, without any
        // waiting.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(cached(urls.get(0)).exists());
    }

    /** 文章里的图片上次已缓存过: 文章取完, 服务收尾停下, 不出错 */
    @Test
    public void imagesCachedEarlierEndTheRunWithoutAnError() throws Exception {
        String author = ServerSeed.newUser("13900000874");
        // The content embeds the client image list, which names two pictures.
        String id = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "Kite day",
                "content", "<p>Kites</p><!--client.imgList.start[{\"pictureUrl\":\"http://img.example/kite1.jpg\"},"
                        + "{\"pictureUrl\":\"http://img.example/kite2.jpg\"}]client.imgList.end-->").get("id").getAsString();
        ChannelListNewsEntity article = new ChannelListNewsEntity();
        article.articleUrl = "http://news-api.example/api/v5/article/view.do?articleId=" + id;
        List<ChannelListNewsEntity> entities = new ArrayList<ChannelListNewsEntity>();
        entities.add(article);
        // Replaces the @Before list, so only this article is fetched.
        AppApplication.app.setInternalActivityParam("headlines", entities);
        File images = ClientUtil.getHTML5CacheImageDir(RuntimeEnvironment.getApplication());
        images.mkdirs();
        // Empty files named after the two pictures, without extensions, stand in the image cache
        // as images saved on an earlier run.
        assertTrue(new File(images, "kite1").createNewFile() && new File(images, "kite2").createNewFile());

        final List<Throwable> errors = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from any thread that has no handler of its own, so a crash on the
        // service's background thread shows up in the list.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> errors.add(error));
        try {
            network(ConnectivityManager.TYPE_WIFI);
            final OfflineNewsService service = start();
            ServerSeed.waitUntil("the service to stop", () -> shadowOf(service).isStoppedBySelf());
            // Gives background work still running after the stop time to finish or fail before the
            // check.
            Thread.sleep(500);
        } finally {
            // Restores the previous handler even when the wait fails, so later tests are
            // unaffected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(cached(article.articleUrl).isFile());
        assertEquals("[]", errors.toString());
    }

    /** The column's list as the list screen hands it over, then the connectivity broadcast */
    private OfflineNewsService start() {
        AppApplication app = AppApplication.app;
        // Clears the queue so that the next started service is the one launched by the following
        // call.
        shadowOf(app).clearStartedServices();
        ClientUtil.startOfflineCacheService("headlines");
        Intent started = shadowOf(app).getNextStartedService();
        OfflineNewsService service = Robolectric.buildService(OfflineNewsService.class, started).create()
                .startCommand(0, 1).get();
        // The service waits for a connectivity change, so the broadcast is what triggers fetching.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast on the main looper before the service is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected network of the given type, for example Wi-Fi or mobile, which decides
        // whether the service fetches anything.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    private static File cached(String url) {
        // The cache file name is the md5 of the full article address.
        return new File(ClientUtil.getArticleFileCacheDir(RuntimeEnvironment.getApplication()), SecurityUtil.md5(url));
    }
}
