/*
 * Forwards to UriPathUtils.getPath, so it gives the same path, or null, for the same Uri.
 */
package com.cn21.android.news.utils.zxing.decoding;

import android.content.Context;
import android.net.Uri;

/**
 * 相册选图返回的 Uri 对应的本地文件路径，由 UriPathUtils 查出。
 */
public class UriPathUtil {

	public static String getRealPath(Context context, Uri uri) {
		return UriPathUtils.getPath(context, uri);
	}
}
