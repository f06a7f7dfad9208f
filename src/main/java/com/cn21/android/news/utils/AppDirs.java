/*
 * Resolves the app's folders. A hotfix path under internal files storage is fixed when the class
 * loads, and a root folder on external storage holds subfolders for apks and images that the
 * getters create on demand. initKanjianDir sets that root once and must run before any getter.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.os.Environment;

import com.cn21.android.news.AppApplication;

import java.io.File;

/**
 * app的各个目录
 */

public final class AppDirs {

    /**
     * hotfix文件保存的根目录
     */
    public static final String kanjianHotfixDir = AppApplication.appContext.getFilesDir().getAbsolutePath() + File.separator + "Kanjian" + File.separator + ".hotfix";

    /**
     * Loading this class reads AppApplication.appContext for the hotfix path, so appContext must be
     * set before AppDirs is first touched.
     */
    private static File kanjianDir = null;

    public static boolean initKanjianDir(Context context) {
        if (kanjianDir == null) {
            // Set only on the first call; later calls keep the first path and always return true.
            kanjianDir = new File(Environment.getExternalStorageDirectory(), "Kanjian");
        }
        return true;
    }

    public static File getKanjianDir() {
        // null until initKanjianDir has run.
        return kanjianDir;
    }

    /**
     * 应用的apk目录
     */
    public static File getApkDir() {
        // If the root is still null, the File has no parent and resolves to a relative "apk" path.
        // The File is returned whether or not mkdirs succeeds.
        File file = new File(getKanjianDir(), "apk");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 看荐图片保存的目录
     */
    public static File getImageDir() {
        File file = new File(getKanjianDir(), "image");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 存储看见图片的目录
     */
    public static File getKanjianImgDir() {
        File file = new File(getKanjianDir(), "kanjian_img");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

}
