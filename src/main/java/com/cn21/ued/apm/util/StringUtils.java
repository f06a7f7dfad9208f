/*
 * Static string helpers used across the SDK: null-safe emptiness and literal replacement, stack
 * traces as text, JSON-style escaping and local time formatting.
 */
package com.cn21.ued.apm.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Prints the trace into an in-memory writer and returns it as one string; a null throwable
     * gives an empty string.
     */
    public static String getStackTrace(Throwable t) {
        if (t == null) return "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * 把 source 中所有的 target(按字面，不作正则)换成 replacement。
     */
    public static String replace(String source, String target, String replacement) {
        // A null or empty source comes back as is, and so does any source when target is empty; a
        // null replacement removes each match.
        if (isEmpty(source) || isEmpty(target)) return source;
        return source.replace(target, replacement == null ? "" : replacement);
    }

    /**
     * 转义双引号与反斜杠之外的控制字符以便放入 JSON 字符串；ignore 中的字符保持原样。
     */
    public static String escape(String s, String ignore) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (ignore != null && ignore.indexOf(c) >= 0) {
                sb.append(c);
                continue;
            }
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public static String formatTime(long millis) {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe;
        // the device's default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
