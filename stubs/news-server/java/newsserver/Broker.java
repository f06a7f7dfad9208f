package newsserver;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

/**
 * 推送用的 MQTT 服务器（Debian 的 mosquitto）：推送服务端替身的 push/v1/server/get.do 把它的地址交给应用。
 * {@link #ensureStarted()} 在 127.0.0.1 的 1883 端口（系统属性 newsserver.mqttPort 可改）没人接听时，
 * 以子进程启动 mosquitto（只听这个地址、允许匿名），等到能连上为止；本 JVM 退出时结束它。
 */
public final class Broker {

    static final String HOST = "127.0.0.1";

    /** 推送服务上登记的应用：appKey 到密钥（与应用清单的 meta-data 21cn_apikey、21cn_secretkey 相同） */
    static final Map<String, String> APPS = Collections.singletonMap("newsapp", "newsapp-secret");

    private Broker() {
    }

    static int port() {
        return Integer.getInteger("newsserver.mqttPort", 1883);
    }

    /** 已在接听时什么也不做；“已启动”记在全 JVM 共用的系统属性里（Robolectric 的沙箱会再载入本类） */
    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperty("newsserver.broker") != null || accepts()) {
                System.setProperty("newsserver.broker", HOST + ":" + port());
                return;
            }
            try {
                File dir = Files.createTempDirectory("mosquitto").toFile();
                File conf = new File(dir, "mosquitto.conf");
                Files.write(conf.toPath(), ("listener " + port() + " " + HOST + "\nallow_anonymous true\npersistence false\n")
                        .getBytes(StandardCharsets.UTF_8));
                String exe = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
                final Process p = new ProcessBuilder(exe, "-c", conf.getAbsolutePath())
                        .redirectErrorStream(true).redirectOutput(new File(dir, "mosquitto.log")).start();
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    p.destroy();
                    for (File f : dir.listFiles()) {
                        f.delete();
                    }
                    dir.delete();
                }));
                for (int i = 0; i < 100 && !accepts(); i++) {
                    if (!p.isAlive()) {
                        throw new IllegalStateException("mosquitto exited, see " + dir + "/mosquitto.log");
                    }
                    Thread.sleep(50);
                }
                if (!accepts()) {
                    throw new IllegalStateException("mosquitto does not listen on " + HOST + ":" + port());
                }
                System.setProperty("newsserver.broker", HOST + ":" + port());
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("cannot start mosquitto", e);
            }
        }
    }

    private static boolean accepts() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(HOST, port()), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * push/v1/server/get.do：登记过的应用取 MQTT 服务器的地址；用户名是设备号，密码用应用的密钥加密（XXTEA，
     * 十六进制）交给应用。没登记的 appKey 或缺设备号得到错误码。
     */
    static Object mqttInfo(NewsServer.Req r) {
        String secret = r.p("appKey") == null ? null : APPS.get(r.p("appKey"));
        if (secret == null || r.p("deviceId") == null) {
            return new com.google.gson.JsonParser().parse("{\"code\":1,\"msg\":\"unknown app or device\"}");
        }
        ensureStarted();
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("host", HOST);
        o.addProperty("port", String.valueOf(port()));
        o.addProperty("protocol", "tcp");
        o.addProperty("userName", r.p("deviceId"));
        o.addProperty("password", encrypt("pw-" + r.p("deviceId"), secret));
        return o;
    }

    /** XXTEA：原文的字节连同长度按小端序成字，密钥取其 UTF-8 字节的前 16 个（不足补 0），结果为十六进制 */
    static String encrypt(String plain, String key) {
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        int[] v = new int[((data.length + 3) >>> 2) + 1];
        for (int i = 0; i < data.length; i++) {
            v[i >>> 2] |= (data[i] & 0xFF) << ((i & 3) << 3);
        }
        v[v.length - 1] = data.length;
        int[] k = new int[4];
        byte[] kb = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < Math.min(16, kb.length); i++) {
            k[i >>> 2] |= (kb[i] & 0xFF) << ((i & 3) << 3);
        }
        int n = v.length - 1, z = v[n], y, sum = 0, e, p;
        for (int q = 6 + 52 / (n + 1); q > 0; q--) {
            sum += 0x9E3779B9;
            e = sum >>> 2 & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
            }
            y = v[0];
            z = v[n] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < v.length * 4; i++) {
            hex.append(String.format("%02x", (v[i >>> 2] >>> ((i & 3) << 3)) & 0xFF));
        }
        return hex.toString();
    }
}
