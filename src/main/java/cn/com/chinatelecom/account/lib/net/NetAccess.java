/*
 * Builds and sends HTTP GET and POST requests through HttpURLConnection and always returns the
 * result as a JSONObject. The public overloads turn maps into query or form strings and pass them
 * to the private request method. That method may route the call through an HTTP proxy, applies the
 * shared static timeout, adds headers and writes the body. A 200 response body is parsed as JSON;
 * any other status becomes a StateCodeDescription result object, and any failure becomes one built
 * from -7999. parseUrlParams goes the other way, turning a URL or query string back into a
 * JSONObject of raw values.
 */
package cn.com.chinatelecom.account.lib.net;

import android.net.Uri;
import android.text.TextUtils;

import cn.com.chinatelecom.account.lib.StateCodeDescription;
import cn.com.chinatelecom.account.lib.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class NetAccess {
    private static final String logTag = NetAccess.class.getSimpleName();
    // 最高10
    // 秒的超时时间
    private static int requestTimeout = 0;// 0表示使用系统设置的连接超时时间

    /**
     * Reads the stream as UTF-8 through an 8 KB buffer and adds "\n" after every line, including
     * the last, so "a\nb" comes back as "a\nb\n". Both the stream and the reader are closed in all
     * cases.
     */
    private static String readStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8 * 1024);
            String line;
            while((line = r.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch(IOException e) {
            Logger.e(logTag, "convertStreamToString", e);
            // Partial text is dropped on a read error, so the result is "". The caller's new
            // JSONObject("") then throws, and that call ends with the -7999 result.
            sb.delete(0, sb.length());
        } finally {
            try {
                if(null != is) {
                    is.close();
                }
                if(null != r) {
                    r.close();
                }
            } catch(IOException e) {
                Logger.e(logTag, "convertStreamToString", e);
            }
        }
        return sb.toString();
    }

    /**
     * A proxy is used only when the host is non-empty and the port is zero or more. The public
     * overloads pass "" and -1 to connect directly.
     */
    private static JSONObject request(String requestPath, Map headMap, String requestParam, NetAccess$RequestMethod type, String proxyHost, int port) {
        Proxy proxy = null;
        if(!TextUtils.isEmpty(proxyHost) && port >= 0) {
            SocketAddress sa = new InetSocketAddress(proxyHost, port);
            proxy = new Proxy(Proxy.Type.HTTP, sa);
        }
        JSONObject jObj = null;
        HttpURLConnection conn = null;
        try {
            if(null == proxy) {
                conn = (HttpURLConnection)new URL(requestPath).openConnection();
            } else {
                conn = (HttpURLConnection)new URL(requestPath).openConnection(proxy);
            }
            conn.setDoInput(true);
            // Output is enabled by default for POST; the GET branch turns it off again before
            // connecting.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            if(requestTimeout > 0) {
                conn.setConnectTimeout(requestTimeout);
                conn.setReadTimeout(requestTimeout);
            }
            // Caller headers are added after Charset, and addRequestProperty keeps values that
            // repeat a key instead of replacing them.
            conn.setRequestProperty("Charset", "UTF-8");
            if(null != headMap && !headMap.isEmpty()) {
                Iterator entries = headMap.entrySet().iterator();
                while(entries.hasNext()) {
                    Entry entry = (Entry)entries.next();
                    String key = (String)entry.getKey();
                    String value = (String)entry.getValue();
                    conn.addRequestProperty(key, value);
                }
            }
            // getOutputStream connects implicitly, so connect is called explicitly only when there
            // is no body.
            if(NetAccess$RequestMethod.POST == type) {
                conn.setRequestMethod("POST");
                if(!TextUtils.isEmpty(requestParam)) {
                    OutputStream outStrm = conn.getOutputStream();
                    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(outStrm));
                    // writeBytes sends only the low byte of each char, so non-ASCII text is not
                    // sent as UTF-8.
                    out.writeBytes(requestParam);
                    out.flush();
                    out.close();
                } else {
                    conn.connect();
                }
            } else if(NetAccess$RequestMethod.GET == type) {
                conn.setDoOutput(false);
                conn.setRequestMethod("GET");
                conn.connect();
            }
            // getResponseCode sends the request if it has not gone out yet and blocks until the
            // status line arrives.
            if(conn.getResponseCode() == 200) {
                jObj = new JSONObject(readStreamToString(conn.getInputStream()));
            } else {
                jObj = StateCodeDescription.setResultCodeAndMsg(new JSONObject(), conn.getResponseCode());
            }
        } catch(Exception e) {
            Logger.e(logTag, "httpURLConnection", e);
        } finally {
            if(null != conn) {
                conn.disconnect();
            }
        }
        // This fallback means callers never get null; they get the -7999 result object instead.
        if(null == jObj) {
            jObj = StateCodeDescription.setResultCodeAndMsg(new JSONObject(), -7999);
        }
        return jObj;
    }

    public static int getREQUEST_TIMEOUT() {
        return requestTimeout;
    }

    /**
     * For {a=1, b=2} this gives "base?a=1&b=2"; an empty or null map gives "base?".
     */
    public static String getRequestGetUrl(String baseUrl, Map params) {
        return baseUrl + "?" + getStringParams(params);
    }

    public static String getStringParams(Map arguParam) {
        return getStringParams(arguParam, "&");
    }

    /**
     * Joins key=value pairs in the map's iteration order, without URL-encoding. For {a=1, b=2} the
     * builder holds "a=1&b=2&", and deleting the last char leaves "a=1&b=2". An empty or null map
     * yields "".
     */
    public static String getStringParams(Map arguParam, String separator) {
        StringBuilder sign = new StringBuilder();
        if(null != arguParam && !arguParam.isEmpty()) {
            if(TextUtils.isEmpty(separator)) {
                separator = "&";
            }

            Iterator it = arguParam.entrySet().iterator();
            while(it.hasNext()) {
                Entry item = (Entry)it.next();
                sign.append((String)item.getKey()).append("=").append(item.getValue()).append(separator);
            }
            sign = sign.deleteCharAt(sign.length() - 1);
        }
        return sign.toString();
    }

    public static String getUserAgentStringParams(Map arguParam) {
        return getUserAgentStringParams(arguParam, "/");
    }

    /**
     * Each entry gets a leading space and no trailing separator, so {App=1.0} becomes " App/1.0".
     * This makes the result ready to append to an existing User-Agent string.
     */
    public static String getUserAgentStringParams(Map arguParam, String separator) {
        StringBuilder sign = new StringBuilder();
        if(null != arguParam && !arguParam.isEmpty()) {
            if(TextUtils.isEmpty(separator)) {
                separator = "/";
            }

            Iterator it = arguParam.entrySet().iterator();
            while(it.hasNext()) {
                Entry item = (Entry)it.next();
                sign.append(" ").append((String)item.getKey()).append(separator).append((String)item.getValue());
            }
        }
        return sign.toString();
    }

    /**
     * get方式请求
     * @param requestPath
     *            请求路径
     */
    public static JSONObject httpURLConnectionGet(String requestPath) {
        return NetAccess.request(requestPath, null, null, NetAccess$RequestMethod.GET, "", -1);
    }

    /**
     * get方式请求
     * @param requestPath
     *            请求路径
     * @param headerMap
     *            请求头
     */
    public static JSONObject httpURLConnectionGet(String requestPath, Map headerMap) {
        return NetAccess.request(requestPath, headerMap, null, NetAccess$RequestMethod.GET, "", -1);
    }

    /**
     * post方式请求
     * @param requestPath
     *            请求路径
     * @param requestMap
     *            请求体(与requestParam二选一)
     */
    public static JSONObject httpURLConnectionPost(String requestPath, Map requestMap) {
        // The map is sent as a form-style body such as "a=1&b=2", with no extra headers and no
        // proxy.
        return NetAccess.request(requestPath, null, NetAccess.getStringParams(requestMap, "&"), NetAccess$RequestMethod.POST, "", -1);
    }

    /**
     * post方式请求
     * @param requestPath
     *            请求路径
     * @param requestParam
     *            字符串格式的请求体（与 requestMap 二选一）
     */
    public static JSONObject httpURLConnectionPost(String requestPath, Map headerMap, String requestParam) {
        return NetAccess.request(requestPath, headerMap, requestParam, NetAccess$RequestMethod.POST, "", -1);
    }

    /**
     * post方式请求
     */
    public static JSONObject httpURLConnectionPost(String requestPath, Map headerMap, Map requestMap) {
        return NetAccess.request(requestPath, headerMap, NetAccess.getStringParams(requestMap, "&"), NetAccess$RequestMethod.POST, "", -1);
    }

    /**
     * 通过代理的post方式请求
     */
    public static JSONObject httpURLConnectionPost(String requestPath, Map headerMap, Map requestMap, String proxyHost, int port) {
        return NetAccess.request(requestPath, headerMap, NetAccess.getStringParams(requestMap, "&"), NetAccess$RequestMethod.POST, proxyHost, port);
    }

    /**
     * Returns null for a null or empty input. Input starting with "http" is reduced to its encoded
     * query; any other input is treated as the query itself.
     */
    public static JSONObject parseUrlParams(String url) {
        JSONObject urlParams = null;
        if(!TextUtils.isEmpty(url)) {
            urlParams = new JSONObject();
            String params = url;
            if(params.startsWith("http")) {
                try {
                    Uri uri = Uri.parse(params);
                    params = uri.getEncodedQuery();
                } catch(Exception e) {
                    Logger.w(logTag, "parseUrlParams Uri.parse(uriString).getEncodedQuery() throw Exception", e);
                }
            }
            try {
                // A URL without a query gives a null params value, so split throws here and the
                // method returns null.
                String[] paramlst = params.split("&");
                for(String param : paramlst) {
                    String[] strs = param.split("=");
                    // Only pieces with text after an "=" are kept; "k" and "k=" are skipped. The
                    // value is everything after the first "=", so "k=a=b" stores "a=b", undecoded.
                    // A later duplicate key overwrites an earlier one.
                    if(2 == strs.length) {
                        urlParams.put(strs[0], param.substring(strs[0].length() + 1));
                    }
                    if(2 < strs.length) {
                        urlParams.put(strs[0], param.substring(strs[0].length() + 1));
                    }
                }
            } catch(Exception e) {
                Logger.w(logTag, "parseUrlParams parse to json throw Exception", e);
                urlParams = null;
            }
        }
        return urlParams;
    }

    public static void setREQUEST_TIMEOUT(int timeout) {
        // Values above 10000 are clamped to 10000. Zero or negative values are stored, and request
        // then leaves the system timeouts unchanged.
        if(timeout <= 10 * 1000) {// 最高10 秒的超时时间
            requestTimeout = timeout;
        } else {
            requestTimeout = 10 * 1000;
        }
    }
}
