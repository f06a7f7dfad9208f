/*
 * Wraps android.util.Log. String.valueOf turns a null message into the text "null", and any caller
 * can switch the public static debug flag at runtime.
 */
package com.cn21.ued.apm.util.log;

import android.util.Log;

/**
 * UED SDK 的日志输出，debug 为 false 时只输出 warn 与 error。
 */
public class Logger {

    public static boolean debug = false;

    public static void debug(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
