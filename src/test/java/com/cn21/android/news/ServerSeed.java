package com.cn21.android.news;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import android.os.Looper;

import com.cn21.android.news.activity.MainActivity;
import com.cn21.android.news.view.common.MainFragRootView;

import newsserver.NewsServer;

import org.robolectric.Shadows;

/**
 * Tests' own client of the news-server stand-in: makes users and the things they did (publishing,
 * following, scoring) through the server's endpoints, so a screen under test reads them back.
 */
public final class ServerSeed {

    private ServerSeed() {
    }

    public static JsonObject call(String path, String... keyValues) {
        NewsServer.ensureStarted();
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                form.append(form.length() == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            URL url = new URL("http://" + System.getProperty("newsserver.running") + "/" + path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return new JsonParser().parse(bytes.toString("UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** A new user signed in with this phone number; returns its openid. */
    public static String newUser(String phone) {
        JsonObject answer = call("api/v5/user/login.do", "deviceId", "dev" + phone, "phone", phone);
        return answer.getAsJsonObject("user").get("openid").getAsString();
    }

    /** The user publishes an article: the server's publishing task pays 1 yuan (100 fen). */
    public static void publish(String openid, String title) {
        JsonObject answer = call("api/v5/publish/publishArticle.do", "openid", openid, "title", title,
                "content", "<p>" + title + "</p>");
        assertEquals(0, answer.get("ret").getAsInt());
    }

    /** The user follows another: the server's follow task pays 0.5 yuan (50 fen). */
    public static void follow(String openid, String targetOpenid) {
        JsonObject answer = call("api/v5/user/follow.do", "openid", openid, "targetOpenid", targetOpenid);
        assertEquals(0, answer.get("ret").getAsInt());
    }

    /** Lets the main looper run (and its clock move) until the condition holds, at most 15 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(what, e);
        }
    }

    /** Until the main screen's home page shows its channel tabs, so its channel-list reply lands in this test, not the next. */
    public static void waitForHomeChannels(MainActivity main) {
        waitUntil("the home channels", () -> ((MainFragRootView) main.rootView.getFragment(0).getView()).getCount() > 0);
    }
}
