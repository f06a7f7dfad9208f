/*
 * Gives app directories: the image directory comes from AppDirs, and a photo subfolder under the
 * AppDirs kanjian directory is created when first asked for.
 */
package com.cn21.android.news.utils;

import java.io.File;

/**
 * 应用的图片目录，在 AppDirs 的看荐目录下。
 */
public class AppDirUtils {

	public static File getImageDir() {
		return AppDirs.getImageDir();
	}

	/** 拍照存放的目录 */
	public static File getPhotoDir() {
		File file = new File(AppDirs.getKanjianDir(), "photo");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
}
