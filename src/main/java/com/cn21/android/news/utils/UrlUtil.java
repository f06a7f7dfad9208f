/*
 * Helpers for finding URLs in text, reading links or share codes from the clipboard, and building
 * or splitting image and query URLs. The clipboard readers use findUrl with the shared URL_PATTERN
 * for plain text. For text carrying the share marker they take the part between ￥ signs instead.
 * getClipboardUrl also stores in preferences the last URL it returned.
 */
package com.cn21.android.news.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtil {
    /**
     * Two alternatives: an http, https or ftp scheme followed by a host ending in a 2 to 4 letter
     * suffix, an optional port and an optional path; or the same host form starting with www and
     * no scheme.
     */
    public static String URL_PATTERN = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&;*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&;*+?:_/=<>]*)?)";

    public static boolean isUrl(String url) {
        boolean ret = false;
        if (TextUtils.isEmpty(url)) {
            ret = false;
        } else {
            Pattern p = Pattern.compile(URL_PATTERN);
            Matcher m = p.matcher(url);
            ret = m.matches();
        }
        return ret;
    }

    /**
     * 查找一个Url
     */
    public static String findUrl(String text) {
        String ret = "";
        if (!TextUtils.isEmpty(text)) {
            Pattern p = Pattern.compile(URL_PATTERN);
            Matcher m = p.matcher(text);
            if (m.find()) {
                ret = m.group();
            }
        }

        return ret;
    }

    /**
     * No primary clip gives an empty string, empty or unreadable clip text gives null, and
     * anything else gives a code or a URL as below. The read is wrapped in a try because the clip
     * may have no text.
     */
    public static String getClipboardUrl(Context context) {
        String result = "";
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (cmb.hasPrimaryClip()) {
            String tmp = null;
            try {
                tmp = cmb.getPrimaryClip().getItemAt(0).getText().toString();
            } catch (Exception e) {
            }
            String cliptoboard = tmp != null ? tmp.toString() : "";
            if (TextUtils.isEmpty(cliptoboard)) {
                result = null;
            } else {
                // Text with the share marker yields what lies between the first and last ￥ (the
                // match is greedy), or an empty string if there is no such pair.
                if (-1 != cliptoboard.indexOf("<看荐口令>")) {
                    result = "";
                    String regEx = "￥(.*)￥";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(cliptoboard);
                    if (m.find()) {
                        result = m.group(1);
                    }
                } else {
                    result = findUrl(cliptoboard);
                    if (TextUtils.isEmpty(result)) {
                        result = "";
                    } else {
                        String lastVisibileUrl = PrefsHelper.getString("key_publish_url_last_visible_url", "");
                        //与上一次返回的Url相同时不再返回
                        if (result.equals(lastVisibileUrl)) {
                            result = "";
                        } else {
                            PrefsHelper.putString("key_publish_url_last_visible_url", result);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 清空剪切板
     */
    public static void clearClipboard(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            // Overwrites the current clip with an empty plain-text clip.
            ClipData clipData = ClipData.newPlainText("text", "");
            cmb.setPrimaryClip(clipData);
        }
    }

    /**
     * Works like getClipboardUrl but without the repeat check. Marker text yields the ￥ title,
     * joined to the bracket text with "-" when there is any, e.g. "【Video】…￥Hello￥" gives
     * "Hello-Video".
     */
    public static String getClipboardShareText(Context context) {
        String result = "";
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (cmb != null && cmb.hasPrimaryClip() && cmb.getPrimaryClip().getItemAt(0).getText() != null) {
            String cliptoboard = cmb.getPrimaryClip().getItemAt(0).getText().toString();
            if (TextUtils.isEmpty(cliptoboard)) {
                result = null;
            } else {
                if (-1 != cliptoboard.indexOf("<看荐口令>")) {
                    String regEx = "￥(.*)￥";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(cliptoboard);
                    String title = "";
                    if (m.find()) {
                        title = m.group(1);
                    }
                    String type = extractBracketText(cliptoboard);
                    if (!TextUtils.isEmpty(type)) {
                        result = title + "-" + type;
                    } else {
                        result = title;
                    }
                } else {
                    result = findUrl(cliptoboard);
                    if (TextUtils.isEmpty(result)) {
                        result = "";
                    }
                }
            }
        }
        return result;
    }

    private static String extractBracketText(String text) {
        String result = null;
        if (!TextUtils.isEmpty(text)) {
            // The match is greedy, so with several 【】 pairs it returns everything from the first 【
            // to the last 】; it returns null when there is none.
            String regEx = "【(.*)】";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                result = matcher.group(1);
            }
        }
        return result;
    }

    public static boolean isImageUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("imgcdn.example") || url.contains("photo.example"));
    }

    /**
     * Takes the last path segment, cuts it at its first dot, and keeps it only if it is exactly 32
     * characters long; a shorter or longer name gives an empty string.
     */
    public static String getImageId(String url) {
        if (!isImageUrl(url)) {
            return "";
        }
        url = url.substring(url.lastIndexOf("/") + 1);
        url = url.split("\\.")[0];
        if (TextUtils.isEmpty(url) || url.length() != 32) {
            url = "";
        }
        return url;
    }

    public static String getFileName(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.substring(url.lastIndexOf("/") + 1);
        }
        return null;
    }

    public static String getFileExtension(String url) {
        String result = "";
        if (!TextUtils.isEmpty(url)) {
            // With no dot, lastIndexOf gives -1 and i becomes 0, so the whole string is returned,
            // e.g. "readme" gives "readme".
            int i = url.lastIndexOf(".") + 1;
            if (url.length() >= i) {
                result = url.substring(i);
            }
        }
        return result;
    }

    //附加openId参数
    public static String appendOpenId(String url) {
        String result = "";
        if (!TextUtils.isEmpty(url)) {
            // Adds the openId as parameter o, using & when a query already exists: "a?x=1" becomes
            // "a?x=1&o=" followed by the id.
            result = url + (url.contains("?") ? "&o=" : "?o=") + UserInfoUtil.getOpenId();
        }
        return result;
    }

    //加载压缩图
    public static String appendThumbParam(String url) {
        String retUrl = "";
        if (!TextUtils.isEmpty(url)) {
            retUrl = url + (url.contains("?") ? "&thumb=1" : "?thumb=1");
        }
        return retUrl;
    }

    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> result = new HashMap<String, String>();
        if (url == null || url.length() <= 1) {
            return result;
        }
        String trimmed = url.trim().toLowerCase();
        String[] urlParam = trimmed.split("\\?");
        if (urlParam.length > 1 && urlParam[1] != null) {
            String[] params = urlParam[1].split("\\&");
            if (params.length > 0) {
                for (String param : params) {
                    String[] keyValue = param.split("\\=");
                    result.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
            }
        }
        return result;
    }
}
