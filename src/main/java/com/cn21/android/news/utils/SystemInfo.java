/*
 * Reports device and platform details: Android release and SDK strings, the installed
 * "com.android.browser" package info, and telephony device and subscriber IDs. getWebkitVersion
 * relies on getPackage, which scans every installed package and keeps the last match, or null if
 * none matches.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;

public class SystemInfo {
	private static String CLASS_LOG_TAG = "SystemInfo";

	public static String getSystemVersion(Context context) {
		String release = Build.VERSION.RELEASE;
		String codeName = Build.VERSION.CODENAME;
		// Release and codename are joined with no separator, e.g. "4.4" and "REL" give "4.4REL".
		String systemVersion = release + codeName;
		return systemVersion;
	}

	public static String getSystemVersionCode(Context context) {
		String systemVersion = Build.VERSION.SDK;
		return systemVersion;
	}

	public static String getWebkitVersion(Context context) {
		String w = null;
		// Returns null when that package is not installed. There is no separator between the
		// package name and "versionCode:".
		PackageInfo webkitPackageInfo = getPackage(context, "com.android.browser");
		if(webkitPackageInfo != null) {
			w = "packageName:" + webkitPackageInfo.packageName + "versionCode:"
					+ webkitPackageInfo.versionCode
					+ "|versionName：" + webkitPackageInfo.versionName;
		}
		
		return w;
	}
	
	public static PackageInfo getPackage(Context context , String packageName) {  
	    PackageInfo packageInfo_ = null;  
	    PackageManager pManager = context.getPackageManager();  
	    List<PackageInfo> packages = pManager.getInstalledPackages(0);  
	    for (PackageInfo packageInfo : packages) {  
	      if(packageInfo.packageName.equals(packageName)) {  
	        packageInfo_ = packageInfo;  
	      }  
	    }  
	      
	    return packageInfo_;  
	}
	
	
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Appending "" turns a null ID into the text "null"; getIMSI does the same.
		String tmIMEI = tm.getDeviceId() + "";
		return tmIMEI;
	}

	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String tmIMSI = tm.getSubscriberId() + "";
		return tmIMSI;
	}
}
