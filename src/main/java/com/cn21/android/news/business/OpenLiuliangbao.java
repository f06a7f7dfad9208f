/*
 * Opens another installed app by its package name, and falls back to opening a fixed APK download
 * URL when launching it throws.
 */
package com.cn21.android.news.business;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.cn21.android.news.AppApplication;

public class OpenLiuliangbao {

	/**
	 * If the app is not installed, getLaunchIntentForPackage returns null and addFlags throws,
	 * which triggers the download fallback.
	 */
	public static  void openOrDownloadapk() {
		Log.d("OpenLiuliangbao","openOrDownloadapk");
		try {
			openLiuliangbao();
		} catch (Exception e) {
			e.printStackTrace();
			String url = "http://download.example/dl/app-release.apk";
			doDownLoadApk(url);
		}

	}

	private static void openLiuliangbao() {
		Log.d("OpenLiuliangbao","openLiuliangbao");
		PackageManager pm = AppApplication.getAppContext().getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(getPackageName());
		// NEW_TASK is required because the application context, not an activity, starts the
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		AppApplication.getAppContext().startActivity(intent);
	}

	private static String getPackageName() {

		return "com.corp21cn.flowpay";
	}
	
	private static void doDownLoadApk(String url) {
		Log.d("OpenLiuliangbao","doDownLoadApk");
		// ACTION_VIEW on the URL lets the system pick a handler; a failure here is only logged.
		Intent intent = new Intent("android.intent.action.VIEW");
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			AppApplication.getAppContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
