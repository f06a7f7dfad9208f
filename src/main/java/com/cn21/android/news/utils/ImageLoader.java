/*
 * Forwards image loads to ImageLoaderUtils.loadImage2.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载的简便入口，由 ImageLoaderUtils 完成。
 */
public class ImageLoader {

	public static void loadImage(Context context, String url, ImageView imageView) {
		ImageLoaderUtils.loadImage2(context, url, imageView);
	}

	/**
	 * Loads an icon exactly as loadImage does; icons get no special handling.
	 */
	public static void loadIcon(Context context, String url, ImageView imageView) {
		ImageLoaderUtils.loadImage2(context, url, imageView);
	}
}
