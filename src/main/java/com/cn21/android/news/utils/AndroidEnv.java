/*
 * Reads the runtime environment: whether the app is built debuggable, from the application flags,
 * and whether this app's process is now in the foreground, from the activity manager's process
 * list.
 */
package com.cn21.android.news.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

/**
 * 运行环境。
 */
public class AndroidEnv {

	public static boolean isDebuggable(Context context) {
		// Bit test on the flags word: any nonzero result means FLAG_DEBUGGABLE is set.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** 本应用的进程在前台 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing service and a null process list both end in false rather than an exception.
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Matches only a process whose name equals the package name, so a separate process
			// named package:suffix never counts as foreground.
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
