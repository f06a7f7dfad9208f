/*
 * Maps many image-loading names onto a few ImageLoaderUtils calls. Plain images use loadImage2,
 * avatars use loadHeadImage, placeholder images use loadImageRange, and file downloads or preloads
 * use the preload methods.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * 图片加载的简便入口，由 ImageLoaderUtils 完成。
 */
public class ImageLoader2 {

	/**
	 * display, displayImage, loadImage, loadIcon and loadGroupLogo all behave the same through
	 * loadImage2.
	 */
	public static void display(Context context, String url, ImageView imageView) {
		ImageLoaderUtils.loadImage2(context, url, imageView);
	}

	public static void displayImage(Context context, String url, ImageView imageView) {
		ImageLoaderUtils.loadImage2(context, url, imageView);
	}

	public static void displayWithPlaceholder(Context context, String url, ImageView imageView, int placeholderResId, int errorResId) {
		ImageLoaderUtils.loadImageRange(context, url, imageView, placeholderResId, errorResId);
	}

	public static void loadImage(Context context, String url, ImageView imageView) {
		ImageLoaderUtils.loadImage2(context, url, imageView);
	}

	/** 只取图片交给 listener，不显示到控件 */
	public static void loadImage(Context context, String url, SimpleImageLoadingListener listener) {
		// Goes through the universal-image-loader path, so the result arrives in the listener
		// callbacks and not on a view.
		ImageLoaderUtils.loadImageWithLoader(context, url, listener);
	}

	public static void loadIcon(Context context, String url, ImageView imageView) {
		ImageLoaderUtils.loadImage2(context, url, imageView);
	}

	public static void loadGroupLogo(Context context, String url, ImageView imageView) {
		ImageLoaderUtils.loadImage2(context, url, imageView);
	}

	/** 头像 */
	public static void loadAvatar(Context context, String url, ImageView imageView) {
		// loadAvatar, loadUserAvatar and loadUserIcon all call loadHeadImage, so head images look
		// the same wherever they appear.
		ImageLoaderUtils.loadHeadImage(context, url, imageView);
	}

	public static void loadUserAvatar(Context context, String url, ImageView imageView) {
		ImageLoaderUtils.loadHeadImage(context, url, imageView);
	}

	public static void loadUserIcon(Context context, String url, ImageView imageView) {
		ImageLoaderUtils.loadHeadImage(context, url, imageView);
	}

	/** 下载到本地缓存，文件交给 target */
	public static void downloadImage(Context context, String url, SimpleTarget<File> target) {
		// The Glide target receives the cached File, not a decoded bitmap.
		ImageLoaderUtils.preloadFile(context, url, target);
	}

	/**
	 * Preloads at the given width and height without showing the image.
	 */
	public static void preload(Context context, String url, int width, int height) {
		ImageLoaderUtils.preloadFileSize(context, url, width, height);
	}
}
