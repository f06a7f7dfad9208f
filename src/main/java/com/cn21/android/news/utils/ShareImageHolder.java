/*
 * Each save writes to the same fixed file name, so it replaces the previous image. savedImage then
 * holds that path, or null.
 */
package com.cn21.android.news.utils;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 要以本地文件分享的图片（QQ、QQ 空间、微博）：save 存成图片目录下的文件，savedImage 为其路径，保存失败时为 null。
 */
public class ShareImageHolder {

	public static String savedImage;

	public static void save(Bitmap bitmap) {
		String path = new File(AppDirs.getImageDir(), "share_image.jpg").getAbsolutePath();
		savedImage = bitmap != null && BitmapUtil.saveBitmap(bitmap, path) ? path : null;
	}
}
