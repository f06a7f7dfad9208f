/*
 * Builds the two request fields from a parameter map by hand: getParas gives the encrypted paras,
 * and getSign signs that same paras string, so getParas must run first and its output must reach
 * getSign unchanged.
 */
package cn.com.chinatelecom.account.lib.mulutils;

import com.cn21.clientccg.util.SHA1;
import com.cn21.openapi.util.helper.ByteFormat;
import com.cn21.openapi.util.helper.XXTea;

import java.util.Iterator;
import java.util.Map;

/**
 * 天翼开放平台的请求参数：paras 为 name=value&... 以 appSecret 做 XXTEA 加密，
 * sign 为 appId + clientType + format + version + paras 以 appSecret 做 HmacSHA1。
 */
public class MULUtils {

    /** 加密失败时为 null。 */
    public static String getParas(Map params, String appSecret) {
        StringBuilder sb = new StringBuilder();
        // A null map encrypts an empty string. Entries are joined in the map's own iteration order
        // with no URL encoding, e.g. a LinkedHashMap {a=1, b=2} gives "a=1&b=2".
        if (params != null) {
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            return XXTea.encrypt(sb.toString(), "UTF-8", ByteFormat.toHex(appSecret.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSign(String appId, String clientType, String format, String version, String paras, String appSecret) {
        return SHA1.bytesToHexString(SHA1.getHmacSHA1(appId + clientType + format + version + paras, appSecret));
    }
}
