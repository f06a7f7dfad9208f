/*
 * Launches the installed speech package by asking the package manager for its launch intent.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.AppApplication;

/**
 * 讯飞语音组件。
 */
public class XunfeiUtil {

	/** 讯飞语音组件的包名 */
	public static final String XUNFEI_PACKAGE = "com.iflytek.speechcloud";

	/** 打开已安装的讯飞语音组件；没有安装时什么也不做 */
	public static void openXunfei() {
		Context context = AppApplication.getAppContext();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(XUNFEI_PACKAGE);
		if (intent != null) {
			// NEW_TASK is required because the start comes from the application context, not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
