package com.cn21.android.news.utils;

public class TimeUtils {
    /**
     * Expires strictly after 120 * 1000 = 120000 ms; a null timeStamp throws on unboxing.
     */
    public static boolean isExpired(Long timeStamp) {
        if (System.currentTimeMillis() - timeStamp > 120 * 1000) {
            return true;
        }
        return false;
    }

    public static boolean isExpired(Long timeStamp, long milliseconds) {
        if (System.currentTimeMillis() - timeStamp > milliseconds) {
            return true;
        }
        return false;
    }
}
