/*
 * Thin pass-through to android.util.Log at warn and error level, keeping the caller's tag.
 */
package cn.com.chinatelecom.account.lib.utils;

import android.util.Log;

/**
 * 天翼帐号库的日志。
 */
public class Logger {

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
