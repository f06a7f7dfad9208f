package com.cn21.flowcon.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 流量控制 SDK 的日志；应用可调试时输出 debug 日志，错误日志总是输出。
 */
public class LogUtil {

	private static final String TAG = "FlowCon";
	private static boolean debug = false;

	public static void setContext(Context context) {
		if (context != null) {
			debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, String.valueOf(msg), t);
	}

	public static void log(Throwable t) {
		Log.e(TAG, "", t);
	}
}
