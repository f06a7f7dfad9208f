/*
 * Static helpers that ask the PackageManager about the calling app: whether its manifest marks it
 * debuggable, and whether the calling package itself provides a service for a given intent action.
 */
package com.cn21.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

public class AndroidEnv {


	public static boolean isDebuggable(Context context) {
		boolean bRet = false;
		PackageManager pm = context.getPackageManager();
		try {
			// If the lookup of the app's own package throws NameNotFoundException, the trace is
			// printed and the result stays false.
			int nFlags = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES).flags;
			if ((nFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				bRet = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	public static boolean isShareService(Context context, String intentFilter) {
		boolean bRet = false;
		PackageManager pm = context.getPackageManager();
		// The string is used as an intent action; the loop stops at the first matching service
		// that belongs to this package, so other apps' services for the same action do not count
		// and no match gives false.
		List<ResolveInfo> resolverList = pm.queryIntentServices(new Intent(intentFilter), PackageManager.GET_INTENT_FILTERS);
		for (ResolveInfo resolveInfo : resolverList) {
			ServiceInfo serviceInfo = resolveInfo.serviceInfo;
			if (serviceInfo.packageName.equals(context.getPackageName())) {
				bRet = true;
				break;
			}
		}
		return bRet;
	}
}
