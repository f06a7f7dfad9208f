/*
 * Thin forwards to AppUtils and DisplayUtils for dp conversion, ID-card checks and bitmap loading.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 由 AppUtils、DisplayUtils 完成的几个方法。
 */
public class ImageUtil {

	public static int dpToPx(Context context, float dp) {
		return AppUtils.dpToPx(context, dp);
	}

	public static boolean isValidIdCard(String idCardNum) {
		return DisplayUtils.isValidIdCardNum(idCardNum);
	}

	public static Bitmap loadBitmap(Uri uri, Context context) {
		return DisplayUtils.loadBitmap(uri, context);
	}
}
