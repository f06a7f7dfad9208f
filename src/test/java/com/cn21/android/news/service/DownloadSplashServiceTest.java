/*
 * Starts the test NewsServer, then starts DownloadSplashService and waits for it to stop itself.
 * It then reads the two splash images the server offers from the splash cache directory and checks
 * the content of each.
 */
package com.cn21.android.news.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cn21.android.news.client.ClientUtil;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 下载启动画面: 服务端列出的每张启动图都存进启动画面缓存目录, 下完后服务自行停止。
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSplashServiceTest {

    @Test
    public void everySplashImageOfTheServerIsSavedThenTheServiceStops() throws Exception {
        // The service downloads from this local server, so it must be running before the service
        // starts.
        NewsServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        DownloadSplashService service = Robolectric.buildService(DownloadSplashService.class,
                new Intent(context, DownloadSplashService.class)).create().startCommand(0, 1).get();

        // Polls for up to 200 × 50 ms = 10 s, idling the main looper each round so callbacks
        // posted by the download run, and stops early once the service has stopped itself.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Also fails when the wait ran out before the service stopped.
        assertTrue(shadowOf(service).isStoppedBySelf());
        File dir = ClientUtil.getSplashCacheImageDir(context);
        // The files are saved under the names the server lists.
        String red = new String(Files.readAllBytes(new File(dir, "splash_red.svg").toPath()), StandardCharsets.UTF_8);
        String blue = new String(Files.readAllBytes(new File(dir, "splash_blue.svg").toPath()), StandardCharsets.UTF_8);
        // The file text is the failure message, so a mismatch shows what was actually saved.
        assertTrue(red, red.contains("#d81e06"));
        assertTrue(blue, blue.contains("#1e6fd8"));
    }
}
