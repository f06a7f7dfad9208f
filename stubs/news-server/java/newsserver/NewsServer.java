package newsserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 新闻服务端替身（stubs/news-server）：应用自己的服务端拿不到，这个小程序用 JDK 的 HTTP 服务在
 * 127.0.0.1（默认 80 端口，系统属性 newsserver.port 可改）上回答应用调用的接口。数据只在内存里
 * （{@link Store}），应答由已有的数据和请求送来的参数算出：发布的文章随后出现在列表里，评论能读回，
 * 关注出现在关注列表里，提现申请出现在提现记录里。代码里的 .example 主机、登录与推送服务的主机经
 * stubs/hosts（JVM 参数 -Djdk.net.hosts.file）指到本机。登录接口只是让代码跑通的替身（微信登录的 https 地址由
 * {@link SignInTls} 的 HTTPS 监听回答，要它的测试自己启动它）；下单只给订单串，
 * 付款一律回答未支付；广告接口回答没有广告；升级检查回答请求里的版本、没有可下载的新版本。
 * 测试在 @BeforeClass 里调用 {@link #ensureStarted()}；启动命令用 {@link #main(String[])}（或同样调用
 * ensureStarted()）。端口可用参数或系统属性 newsserver.port 改，测试用 80。
 */
public final class NewsServer {

    /** 应用签名参数（encryptParams）的密钥，与应用的 SignUtil.KEY 相同 */
    static final String SIGN_KEY = System.getProperty("newsserver.signKey", "YOUR_SIGN_KEY");

    private static HttpServer server;
    private static volatile Store store;
    private static volatile Api api;
    private static final String RESET_PATH = "newsserver/reset";
    /** 正在回答的请求数与最后一次答完的时刻（nanoTime），放在全 JVM 共用的系统属性里，供 {@link #awaitQuiet()} 读 */
    private static final String IN_FLIGHT = "newsserver.inFlight";
    private static final String LAST_ANSWER = "newsserver.lastAnswer";

    private NewsServer() {
    }

    /**
     * 在本 JVM 里启动一次，已启动时什么也不做。Robolectric 的沙箱用自己的类加载器再载入本类，所以
     * “已启动”记在全 JVM 共用的系统属性 newsserver.running 里，而不是本类的静态字段里。
     */
    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperty("newsserver.running") == null) {
                try {
                    start(Integer.getInteger("newsserver.port", 80));
                } catch (IOException e) {
                    throw new IllegalStateException("news-server: cannot listen on 127.0.0.1", e);
                }
                System.setProperty("newsserver.running", "127.0.0.1:" + server.getAddress().getPort());
            }
        }
    }

    /**
     * 测试类之间不共用数据：已在运行时，让服务端换上一份新的数据（服务端可能是另一个类加载器里的本类，
     * 所以经 HTTP）。测试运行在每个测试类开始前调用（src/test 的 FreshServerListener）。
     */
    public static void reset() {
        String running = System.getProperty("newsserver.running");
        if (running == null) {
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + running + "/" + RESET_PATH).openConnection();
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException("news-server: cannot reset", e);
        }
    }

    /**
     * 等到没有请求在回答、且已静了 50 毫秒（最多 5 秒），让一个测试发出的请求在它自己里得到回答，
     * 不落到下一个测试里（src/test 的 FreshServerListener 在每个测试结束时调用）。
     */
    public static void awaitQuiet() {
        AtomicInteger inFlight = (AtomicInteger) System.getProperties().get(IN_FLIGHT);
        AtomicLong lastAnswer = (AtomicLong) System.getProperties().get(LAST_ANSWER);
        if (inFlight == null) {
            return;
        }
        long start = System.nanoTime();
        try {
            while (System.nanoTime() - start < 5_000_000_000L
                    && (inFlight.get() > 0 || System.nanoTime() - Math.max(start, lastAnswer.get()) < 50_000_000L)) {
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("newsserver.port", 80));
        System.setProperty("newsserver.running", "127.0.0.1:" + server.getAddress().getPort());
        System.out.println("news-server listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    private static synchronized void start(int port) throws IOException {
        store = new Store();
        api = new Api(store);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AtomicInteger inFlight = new AtomicInteger();
        AtomicLong lastAnswer = new AtomicLong(System.nanoTime());
        System.getProperties().put(IN_FLIGHT, inFlight);
        System.getProperties().put(LAST_ANSWER, lastAnswer);
        HttpHandler handler = ex -> {
            inFlight.incrementAndGet();
            try {
                if (ex.getRequestURI().getPath().equals("/" + RESET_PATH)) {
                    store = new Store();
                    api = new Api(store);
                    reply(ex, 200, "{\"ret\":0}", "application/json");
                    return;
                }
                handle(api, ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(ex, 500, "{\"ret\":500,\"msg\":\"server error\"}", "application/json");
            } finally {
                ex.close();
                lastAnswer.set(System.nanoTime());
                inFlight.decrementAndGet();
            }
        };
        server.createContext("/", handler);
        // 供 SignInTls 的 HTTPS 监听用同一处理器回答（它可能在另一个类加载器里，所以经全 JVM 共用的系统属性）
        System.getProperties().put(SignInTls.HANDLER, handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "news-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void handle(Api api, HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        req.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        req.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = read(ex.getRequestBody());
        req.body = body;
        if (type != null && type.contains("json")) {
            try {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
                    req.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } catch (RuntimeException ignored) {
                // 不是 JSON 对象：没有参数
            }
        } else if (type == null || type.contains("x-www-form-urlencoded")) {
            parseForm(body, req.params);
        }
        String encrypted = req.params.remove("encryptParams");
        if (encrypted != null) {
            Map<String, String> plain = new HashMap<>();
            parseForm(decrypt(encrypted), plain);
            for (Map.Entry<String, String> e : plain.entrySet()) {
                req.params.putIfAbsent(e.getKey(), e.getValue());
            }
        }
        Object answer;
        synchronized (store) {
            answer = api.answer(req);
        }
        if (answer == null) {
            reply(ex, 404, "{\"ret\":404,\"msg\":\"no such endpoint: " + req.host + "/" + req.path + "\"}", "application/json");
        } else {
            reply(ex, 200, answer.toString(), answer instanceof String ? "text/html" : "application/json");
        }
    }

    private static void reply(HttpExchange ex, int code, String body, String type) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    /** 应用 SignUtil2 的 encryptParams：XXTEA 加密后的十六进制串，末一个字是原文长度 */
    static String decrypt(String hex) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            int[] v = toInts(data);
            int[] k = new int[4];
            int[] key = toInts(SIGN_KEY.getBytes("UTF-8"));
            System.arraycopy(key, 0, k, 0, Math.min(4, key.length));
            int n = v.length - 1;
            if (n >= 1) {
                int z, y = v[0], delta = 0x9e3779b9, sum = (6 + 52 / (n + 1)) * delta;
                while (sum != 0) {
                    int e = sum >>> 2 & 3;
                    int p;
                    for (p = n; p > 0; --p) {
                        z = v[p - 1];
                        y = v[p] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
                    }
                    z = v[n];
                    y = v[0] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
                    sum -= delta;
                }
            }
            int length = v[n];
            byte[] out = new byte[Math.max(0, Math.min(length, n * 4))];
            for (int i = 0; i < out.length; i++) {
                out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
            }
            return new String(out, "UTF-8");
        } catch (RuntimeException | UnsupportedEncodingException e) {
            return "";
        }
    }

    private static int[] toInts(byte[] buf) {
        int[] v = new int[(buf.length + 3) >>> 2];
        for (int i = 0; i < buf.length; i++) {
            v[i >>> 2] |= (buf[i] & 0xFF) << ((i & 3) << 3);
        }
        return v;
    }

    /** 一次请求：主机、路径（不带开头的 /）和合并后的参数（查询串、表单、JSON 正文、解开的 encryptParams） */
    static final class Req {
        String method;
        String host;
        String path;
        /** 原样的请求体（multipart 上传由接口自己读） */
        String body = "";
        final Map<String, String> params = new HashMap<>();

        String p(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        String p(String key, String def) {
            String v = p(key);
            return v == null ? def : v;
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }
    }
}
