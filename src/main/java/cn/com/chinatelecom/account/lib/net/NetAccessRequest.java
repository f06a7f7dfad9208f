/*
 * Prepares request parameters in two schemes and sends them through NetAccess. getCtParams adds a
 * timestamp, encodes the caller's map into a single paras value with MULUtils, signs it, and sends
 * only the resulting six fields. getThirdParams instead adds the timestamp, client id, local IP
 * and version directly into the caller's map and sends that map. Both schemes change the caller's
 * map. The timeout accessors forward to NetAccess's shared static value.
 */
package cn.com.chinatelecom.account.lib.net;

import cn.com.chinatelecom.account.lib.mulutils.MULUtils;
import cn.com.chinatelecom.account.lib.utils.DeviceInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetAccessRequest {

    /**
     * Adds the current time in milliseconds as a Long only when the key is absent, so a caller's
     * own timestamp is kept. A null map is ignored.
     */
    private static void addTimeStamp(Map arguParam) {
        if(null != arguParam) {
            if(null == arguParam.get("timeStamp")) {
                arguParam.put("timeStamp", System.currentTimeMillis());
            }
        }
    }

    public static HashMap getCtParams(String clientType, String format, String version, String appId, String appSecret, Map arguParam) {
        // The timestamp must go in before getParas runs so that it is covered by paras and by
        // sign.
        addTimeStamp(arguParam);
        String paras = MULUtils.getParas(arguParam, appSecret);
        String sign = MULUtils.getSign(appId, clientType, format, version, paras, appSecret);
        HashMap reqParam = new HashMap();
        reqParam.put("appId", appId);
        reqParam.put("clientType", clientType);
        reqParam.put("format", format);
        reqParam.put("version", version);
        reqParam.put("paras", paras);
        reqParam.put("sign", sign);
        return reqParam;
    }

    public static int getRequestTimeOut() {
        return NetAccess.getREQUEST_TIMEOUT();
    }

    /**
     * Changes and returns the caller's own map, overwriting any clientId, clientIp or version keys
     * already in it. A null map comes back as null, which getStringParams turns into "".
     */
    public static Map getThirdParams(String version, String appId, String secret, Map arguParam) {
        addTimeStamp(arguParam);
        if(null != arguParam) {
            arguParam.put("clientId", appId);
            arguParam.put("clientIp", DeviceInfoUtil.getLocalIpAddr());
            arguParam.put("version", version);
        }
        return arguParam;
    }

    public static JSONObject requestGet(String httpsUrl, String urlParam) {
        // urlParam is appended exactly as given, without encoding.
        return NetAccess.httpURLConnectionGet(httpsUrl + "?" + urlParam);
    }

    /**
     * The six signed fields become the query string, for example "url?appId=...&sign=...", in
     * HashMap iteration order.
     */
    public static JSONObject requestGet(String clientType, String format, String version, String appId, String appSecret, String urlPath, Map headerMap, Map arguParam) {
        HashMap urlParamMap = getCtParams(clientType, format, version, appId, appSecret, arguParam);
        String urlParam = NetAccess.getStringParams(urlParamMap, "&");
        return NetAccess.httpURLConnectionGet(urlPath + "?" + urlParam, headerMap);
    }

    /**
     * The same signed fields as requestGet, sent as a form-style POST body.
     */
    public static JSONObject requestPost(String clientType, String format, String version, String appId, String appSecret, String urlPath, Map headerMap, Map arguParam) {
        HashMap urlParamMap = getCtParams(clientType, format, version, appId, appSecret, arguParam);
        return NetAccess.httpURLConnectionPost(urlPath, headerMap, urlParamMap);
    }

    public static JSONObject requestPost(String clientType, String format, String version, String appId, String appSecret, String urlPath, Map headerMap, Map arguParam, String proxyHost, int port) {
        HashMap urlParamMap = getCtParams(clientType, format, version, appId, appSecret, arguParam);
        return NetAccess.httpURLConnectionPost(urlPath, headerMap, urlParamMap, proxyHost, port);
    }

    public static JSONObject requestThirdGet(String version, String appId, String secret, String urlPath, Map headerMap, Map arguParam) {
        Map urlParamMap = getThirdParams(version, appId, secret, arguParam);
        String urlParam = NetAccess.getStringParams(urlParamMap, "&");
        return NetAccess.httpURLConnectionGet(urlPath + "?" + urlParam, headerMap);
    }

    /**
     * The whole modified caller map is sent as the body, including the added timeStamp, clientId,
     * clientIp and version.
     */
    public static JSONObject requestThirdPost(String version, String appId, String secret, String urlPath, Map headerMap, Map arguParam) {
        Map urlParamMap = getThirdParams(version, appId, secret, arguParam);
        return NetAccess.httpURLConnectionPost(urlPath, headerMap, urlParamMap);
    }

    /**
     * Sets the timeout for all NetAccess requests, capped at 10000 ms.
     */
    public static void setRequestTimeOut(int timeout) {
        NetAccess.setREQUEST_TIMEOUT(timeout);
    }
}
