/*
 * Maps a result code to a user-facing message and writes both into a JSON reply; any code other
 * than NETWORK_ERROR is read as an HTTP status.
 */
package cn.com.chinatelecom.account.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口结果码与说明：HTTP 状态码原样作结果码，-7999 为网络异常。
 */
public class StateCodeDescription {

    public static final int NETWORK_ERROR = -7999;

    public static String getDescription(int code) {
        if (code == NETWORK_ERROR) {
            return "网络异常，请检查网络后重试";
        }
        // Any other value goes into the text as is, e.g. 404 gives the message with "HTTP 404" in
        // it.
        return "服务器返回错误(HTTP " + code + ")";
    }

    /** 在 json 中放入 result 与 msg，返回同一个 json。 */
    public static JSONObject setResultCodeAndMsg(JSONObject json, int code) {
        try {
            json.put("result", code);
            json.put("msg", getDescription(code));
        } catch (JSONException e) {
            // 基本类型的值不会出错
        }
        return json;
    }
}
