package newsserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 第三方登录服务（微信 api.weixin.qq.com、新浪微博 api.weibo.com）的 HTTPS 替身入口：登录服务不重建，新闻服务端替身在它的地址上
 * （默认 443 端口，系统属性 newsserver.httpsPort 可改）多开一个 HTTPS 监听，用同一个处理器回答。
 * 只在要它的测试调用 {@link #ensureStarted()} 时才开，测试完调用 {@link #stop()} 关掉：别的测试里走 https 的调用
 * 照旧立刻被拒绝连接。
 * 证书在启动时用 JDK 的 keytool -genkeypair 生成到临时目录（SAN 为 {@link #HOSTS}），仓库里没有任何密钥。
 * 随后把 JDK 默认 cacerts 的条目加上这张证书写成信任库，设进 javax.net.ssl.trustStore，
 * 测试 JVM 里的 HTTP 客户端（应用用的 Apache HttpClient 每次按默认信任库建 SSLContext）便信任它；
 * HttpURLConnection 的默认 SSLSocketFactory 在 JVM 里只建一次，所以开着时也换成信任这张证书的。
 * Robolectric 默认装上的 Conscrypt 与这个监听握手会停住：要走 https 的测试类标 @ConscryptMode(OFF)。
 */
public final class SignInTls {

    /** 证书覆盖的 https 登录主机（stubs/hosts 把它们指到本机） */
    static final String[] HOSTS = {"api.weixin.qq.com", "api.weibo.com"};

    /** 系统属性表里放 HTTP 服务处理器的键（NewsServer 启动时放入） */
    static final String HANDLER = "newsserver.handler";

    /** 系统属性表里放运行中的 HTTPS 监听的键 */
    private static final String RUNNING = "newsserver.https";

    private static final String[] TRUST_PROPERTIES = {
        "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};

    private SignInTls() {
    }

    /**
     * 在本 JVM 里开一次 HTTPS 监听（先确保新闻服务端替身在运行），已开时什么也不做。和 NewsServer 一样，
     * “已开”记在全 JVM 共用的系统属性里。
     */
    public static void ensureStarted() {
        NewsServer.ensureStarted();
        synchronized (System.getProperties()) {
            if (System.getProperties().get(RUNNING) == null) {
                String host = System.getProperty("newsserver.running").replaceFirst(":\\d+$", "");
                try {
                    System.getProperties().put(RUNNING, start(host, (HttpHandler) System.getProperties().get(HANDLER)));
                } catch (IOException | GeneralSecurityException | InterruptedException e) {
                    throw new IllegalStateException("news-server: no HTTPS listener on " + host, e);
                }
            }
        }
    }

    /** 关掉 HTTPS 监听、换回原来的信任库设置；没开时什么也不做 */
    public static void stop() {
        synchronized (System.getProperties()) {
            Object https = System.getProperties().remove(RUNNING);
            if (https != null) {
                ((HttpsServer) https).stop(0);
                HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) System.getProperties().remove(RUNNING + ".before"));
                for (String key : TRUST_PROPERTIES) {
                    Object before = System.getProperties().remove(key + ".before");
                    if (before instanceof String) {
                        System.setProperty(key, (String) before);
                    } else {
                        System.clearProperty(key);
                    }
                }
            }
        }
    }

    private static HttpsServer start(String host, HttpHandler handler)
            throws IOException, GeneralSecurityException, InterruptedException {
        Path dir = Files.createTempDirectory("newsserver-tls");
        dir.toFile().deleteOnExit();
        String pass = Long.toHexString(new SecureRandom().nextLong());
        Path keys = dir.resolve("signin.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (String name : HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(name);
        }
        // The real login hosts present certificates from public certificate authorities that the
        // JDK's default cacerts already trusts. This stub instead uses keytool to make a
        // self-signed RSA key pair. The pair is valid for 7 days and names both HOSTS. Clients
        // trust it only after the trust settings below are swapped in.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "signin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keys.toString(), "-storepass", pass, "-keypass", pass)
                .redirectErrorStream(true).start();
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool -genkeypair failed");
        }
        keys.toFile().deleteOnExit();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys)) {
            ks.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(
                new InetSocketAddress(host, Integer.getInteger("newsserver.httpsPort", 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "news-server-https");
            t.setDaemon(true);
            return t;
        }));
        https.start();

        // 信任库：JDK 默认 cacerts 的条目加上这张证书
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        File cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toFile();
        if (cacerts.isFile()) {
            try (InputStream in = Files.newInputStream(cacerts.toPath())) {
                trust.load(in, "changeit".toCharArray());
            }
        } else {
            trust.load(null, null);
        }
        trust.setCertificateEntry("newsserver-signin", ks.getCertificate("signin"));
        Path trustFile = dir.resolve("trust.p12");
        try (OutputStream out = Files.newOutputStream(trustFile)) {
            trust.store(out, pass.toCharArray());
        }
        trustFile.toFile().deleteOnExit();
        for (String key : TRUST_PROPERTIES) {
            Object before = System.getProperties().get(key);
            System.getProperties().put(key + ".before", before == null ? Boolean.FALSE : before);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        // Unlike the real services, which need no change on the client side, the stub replaces the
        // JVM-wide default SSLSocketFactory and the three javax.net.ssl trust-store properties.
        // The old values are kept under keys ending in .before so stop() can put them back. A
        // property that was unset is saved as Boolean.FALSE and cleared again on stop.
        System.getProperties().put(RUNNING + ".before", HttpsURLConnection.getDefaultSSLSocketFactory());
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", trustFile.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", pass);
        System.setProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
        return https;
    }
}
