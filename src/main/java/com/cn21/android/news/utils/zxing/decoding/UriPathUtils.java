/*
 * Resolves a picked image Uri to a file path. A file Uri returns its own path, and any other Uri
 * is queried for the DATA column of its first row.
 */
package com.cn21.android.news.utils.zxing.decoding;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 相册选图返回的 Uri 对应的本地文件路径：file 形式直接取路径，content 形式查媒体库；查不到时为 null。
 */
public class UriPathUtils {

	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Any query or column failure is printed and falls through to null. The cursor is
			// closed in finally.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
