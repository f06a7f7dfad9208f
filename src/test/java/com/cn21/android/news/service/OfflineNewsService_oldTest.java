/*
 * Drives the old offline-cache service end to end against the seeded server. Two articles are
 * published into groups 2 and 3 and two nav columns are stored locally. Wi-Fi is then faked as
 * connected and the service is started through ClientUtil. A connectivity broadcast starts the
 * download, and the test waits for the service to stop itself before checking which article files
 * landed in the cache directory.
 */
package com.cn21.android.news.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.NavColumnEntityDAO;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.utils.SecurityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/**
 * 离线缓存(旧): WiFi 连上后按订阅的栏目(和固定的首页栏目)取列表, 把每篇文章存成文件, 完成的广播让服务
 * 自己停下. 服务端不认识的栏目跳过.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineNewsService_oldTest {

    @Test
    public void theSubscribedColumnsArticlesAreCachedThenTheServiceStops() throws Exception {
        String author = ServerSeed.newUser("13900000901");
        String tech = publish(author, "Robots sort the post", "2");
        String sports = publish(author, "Rowing final tonight", "3");
        column("科技", "102");
        column("旧栏目", "999");
        AppApplication app = AppApplication.app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The service downloads only on Wi-Fi, so the active network is set to a connected Wi-Fi
        // network before anything starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Clearing earlier start records makes getNextStartedService return the intent just sent
        // by startOfflineCacheService, not one left over from application startup.
        shadowOf(app).clearStartedServices();
        ClientUtil.startOfflineCacheService();
        // Robolectric does not run a started service by itself, so the captured intent is fed to
        // buildService and taken through create and one start command.
        final OfflineNewsService_old service = Robolectric.buildService(OfflineNewsService_old.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // The connectivity broadcast is the trigger the started service waits for before it
        // fetches column lists.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Stopping itself is the service's completion signal, so the file checks below mean
        // something only after this wait.
        ServerSeed.waitUntil("the download to finish", () -> shadowOf(service).isStoppedBySelf());

        assertTrue(new String(Files.readAllBytes(cached(tech).toPath()), "UTF-8").contains("Robots sort the post"));
        // Sports is no subscribed column, but the fixed home column lists every group's newest articles.
        assertTrue(cached(sports).isFile());
        // An id that was never published maps to a path that must not exist, so the file checks
        // are not passing on a directory that accepts any name.
        assertFalse(cached("no-such-article").exists());
    }

    private static String publish(String author, String title, String groupId) {
        return ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", title,
                "content", "<p>" + title + "</p>", "groupId", groupId).get("id").getAsString();
    }

    /**
     * Stores one nav column locally under the given title, with listIds as its columnId. Article
     * type "1" and left column id 1505 are the same for every column.
     */
    private static void column(String title, String listIds) {
        NavColumnEntity e = new NavColumnEntity();
        e.title = title;
        e.columnId = listIds;
        e.articleType = "1";
        e.leftColumnId = 1505;
        NavColumnEntityDAO.getInstance().InsertNavColumnEntity(e);
    }

    /**
     * Rebuilds the path the service writes an article to: the app's article cache directory, under
     * the MD5 of the article's page address. The test can then find each file by id without
     * listing the directory.
     */
    private static File cached(String articleId) {
        return new File(ClientUtil.getArticleFileCacheDir(RuntimeEnvironment.getApplication()),
                SecurityUtil.md5("http://news-api.example/a/" + articleId + ".html"));
    }
}
