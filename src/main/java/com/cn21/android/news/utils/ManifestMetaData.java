/*
 * Reads application meta-data from the manifest; a missing entry or bundle gives null for strings
 * and 0 for integers.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读清单中 application 的 meta-data。
 */
public class ManifestMetaData {

	private static Bundle metaData(Context context) {
		try {
			return context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package name is looked up, so this case should not normally happen; it
			// still gives null.
			return null;
		}
	}

	/** 没有时为 null */
	public static String getString(Context context, String name) {
		Bundle data = metaData(context);
		// Uses get with toString, so a meta-data value stored as a number also comes back as text,
		// for example 123 becomes "123".
		Object value = data == null ? null : data.get(name);
		return value == null ? null : value.toString();
	}

	/** 没有时为 0 */
	public static int getInt(Context context, String name) {
		Bundle data = metaData(context);
		// Bundle.getInt returns 0 when the value is not an int, for example when it was stored as
		// a string.
		return data == null ? 0 : data.getInt(name, 0);
	}
}
