/*
 * Short entry points for images; avatars go to loadHeadImage, and images with placeholder and
 * error resources go to loadImageRange.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载的简便入口，由 ImageLoaderUtils 完成。
 */
public class ImageLoadUtils {

	public static void loadAvatar(Context context, String url, ImageView imageView) {
		ImageLoaderUtils.loadHeadImage(context, url, imageView);
	}

	/**
	 * placeholderResId and errorResId are passed on unchanged.
	 */
	public static void loadImage(Context context, String url, ImageView imageView, int placeholderResId, int errorResId) {
		ImageLoaderUtils.loadImageRange(context, url, imageView, placeholderResId, errorResId);
	}
}
