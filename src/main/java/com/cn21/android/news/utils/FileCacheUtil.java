/*
 * Works with the app's on-disk files: it checks whether downloaded hotfix bundles under
 * AppDirs.kanjianHotfixDir are new enough, and chooses between those files and packaged assets
 * when loading HTML. It also measures and clears cache folders, and reads, copies and deletes
 * files. The HTML loaders rely on isHtmlResourceUpToDate, and clearing relies on the mutual
 * recursion between deleteFileOrDir and deleteDirContents. Every method is static and catches its
 * own exceptions, returning 0, false, null or an empty string instead of throwing.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.cn21.android.news.database.DbOperations;
import com.cn21.android.news.model.RNResourceBean;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;

public class FileCacheUtil {
    private static final String tag = FileCacheUtil.class.getSimpleName();

    /**
     * Returns true only when the RN manifest exists and its resourceVersion, with the dots
     * removed, is at least 117. For example, "1.2.0" becomes 120, which is at least 117, so the
     * result is true. A missing file, empty JSON, a null bean or an empty version gives false. A
     * non-numeric version throws NumberFormatException, which the catch also turns into false.
     */
    public static boolean isRnResourceUpToDate() {
        BufferedReader read = null;
        try {
            File file = new File(AppDirs.kanjianHotfixDir + File.separator + "RN" + File.separator + "manifest.json");
            if (file.exists()) {
                read = new BufferedReader(new FileReader(file));
                String line;
                String json = "";
                // Lines are joined without separators, which is harmless for JSON.
                while ((line = read.readLine()) != null) {
                    json += line;
                }
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    RNResourceBean bean = gson.fromJson(json, RNResourceBean.class);
                    if (bean != null) {
                        String bundleVersion = bean.resourceVersion;
                        if (!TextUtils.isEmpty(bundleVersion)) {
                            int localVersionNum = Integer.valueOf(bundleVersion.replace(".", ""));
                            int serverVersionNum = Integer.valueOf("1.1.7".replace(".", ""));
                            if (localVersionNum >= serverVersionNum)
                                return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (read != null) {
                try {
                    read.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 检查html资源包的version是否不低于1.2.2
    public static boolean isHtmlResourceUpToDate() {
        BufferedReader read = null;
        try {
            File file = new File(AppDirs.kanjianHotfixDir + File.separator + "html" + File.separator + "manifest.json");
            if (file.exists()) {
                read = new BufferedReader(new FileReader(file));
                String line;
                String json = "";
                while ((line = read.readLine()) != null) {
                    json += line;
                }
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    RNResourceBean bean = gson.fromJson(json, RNResourceBean.class);
                    if (bean != null) {
                        String bundleVersion = bean.resourceVersion;
                        if (!TextUtils.isEmpty(bundleVersion)) {
                            int localVersionNum = Integer.valueOf(bundleVersion.replace(".", ""));
                            int serverVersionNum = Integer.valueOf("1.2.2".replace(".", ""));
                            if (localVersionNum >= serverVersionNum)
                                return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (read != null) {
                try {
                    read.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds up the image, Glide, APK and private "database" folders and formats the total as
     * megabytes.
     */
    public static String getCacheSize(Context context) {
        Long size = 0L;
        size += getFileOrDirSizeRecursive(AppDirs.getImageDir());
        size += getFileOrDirSizeRecursive(Glide.getPhotoCacheDir(context));
        // 获取缓存的安装包总大小
        size += getFileOrDirSizeRecursive(AppDirs.getApkDir());

        // Context.getDir creates the folder if it is missing, so this term is 0 rather than an
        // error.
        size += getFileOrDirSizeRecursive(context.getDir("database", Context.MODE_PRIVATE));
        // Worked example: 1572864 bytes gives d = 1.5, so t1 = 1 and t2 = 0.5. The BigDecimal step
        // rounds half-up to two places. Because the string comes from a double, trailing zeros are
        // dropped, giving "1.5" rather than "1.50".
        double d = size / (1024.0 * 1024.0);
        int t1 = (int) d;
        double t2 = Math.rint((d - t1) * 100.0) / 100.0;
        double result = t1 + t2;
        String str = "" + (new BigDecimal(result)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return str;
    }

    public static long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                // Opening the stream throws FileNotFoundException, an IOException, when the file
                // exists but cannot be read, so the length is never taken and the size stays 0.
                fis = new FileInputStream(file);
                // The size is the file's length. A missing file or an I/O error yields 0.
                size = file.length();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            DebugLog.debug("FileUtil", "get file size:file not exist!");
        }
        return size;
    }

    /**
     * For a directory, the size is the sum of every file beneath it; for anything else, it is the
     * file's length. A null file, or any exception during the walk, makes the whole result 0, not
     * a partial sum. A directory whose listing returns null adds nothing.
     */
    public static long getFileOrDirSizeRecursive(File file) {
        long size = 0;
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (null != files) {
                    for (File file2 : files) {
                        size += getFileOrDirSizeRecursive(file2);
                    }
                }
            } else {
                size = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            size = 0;
        }
        return size;
    }

    /**
     * Clears the "popUp" and "startUp" preference strings and deletes the external Kanjian/image
     * folder, which is built from a literal path here rather than through AppDirs. It then deletes
     * the Glide cache and lets the database, AppUtils and UserInfoUtil clear their own stored
     * data.
     */
    public static void clearAllCache(Context context) {
        PrefsHelper.putString2("popUp", "");
        PrefsHelper.putString2("startUp", "");
        deleteFileOrDir(Environment.getExternalStorageDirectory()
                + File.separator + "Kanjian" + File.separator + "image");
        deleteFileOrDir(Glide.getPhotoCacheDir(context).getAbsolutePath());
        DbOperations.clearSearchHistory();
        AppUtils.clearCachedData();
        UserInfoUtil.clearUserCache();
    }

    /**
     * File.delete fails on a non-empty directory, so the contents are removed first. For a plain
     * file, deleteDirContents does nothing and the file itself is deleted. The result of delete is
     * ignored, so failures pass silently.
     */
    public static void deleteFileOrDir(String fileName) {
        try {
            deleteDirContents(fileName);
            File file = new File(fileName);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes everything inside dir but not dir itself. It returns true only if at least one
     * subdirectory was found. A folder that holds only files, or a path that is not a directory,
     * returns false.
     */
    public static boolean deleteDirContents(String dir) {
        boolean flag = false;
        File dirFile = new File(dir);
        if (dirFile.exists() && dirFile.isDirectory()) {
            String[] files = dirFile.list();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = null;
                    // Avoids a doubled separator when the caller's path already ends with one.
                    if (dir.endsWith(File.separator)) {
                        file = new File(dir + files[i]);
                    } else {
                        file = new File(dir + File.separator + files[i]);
                    }
                    if (file.isFile()) {
                        file.delete();
                    }

                    if (file.isDirectory()) {
                        // Each subdirectory is emptied here, and deleteFileOrDir then empties it
                        // again (finding nothing) and deletes it. The recursion goes as deep as
                        // the directory tree.
                        deleteDirContents(dir + "/" + files[i]);
                        deleteFileOrDir(dir + "/" + files[i]);
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Sizes the buffer from available(), fills it with a single read and decodes it as UTF-8. Any
     * exception, such as a missing file, leaves the result null.
     */
    public static String readFileToString(File file) {
        String fileContent = null;
        {
            DebugLog.info("msg", "----file1--" + file.getAbsolutePath() + "--");
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(file);
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                fileContent = new String(buffer, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fin != null)
                        fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileContent;
    }

    // 读取assets or 本地文件目录 html 内容
    public static String readHtmlContent(Context context, String url) {
        String fileContent = "";
        String htmlPath = AppDirs.kanjianHotfixDir + File.separator + "html" + File.separator + url;
        File file = new File(htmlPath);
        if (file.exists() && FileCacheUtil.isHtmlResourceUpToDate()) {
            fileContent = FileCacheUtil.readFileToString(file);
        } else {
            fileContent = readAssetText(context, url);
        }
        return fileContent;
    }

    // 本地webview加载的html资源地址，本地资源不可用时使用assets里面的
    public static String getLocalHtmlUrl(Context context, String url) {
        String htmlPath = AppDirs.kanjianHotfixDir + File.separator + "html" + File.separator + url;
        File file = new File(htmlPath);
        if (file.exists() && FileCacheUtil.isHtmlResourceUpToDate()) {
            return "file://" + htmlPath + "?userOpenid=";
        } else {
            return "file:///android_asset/HtmlTemplate/discovery/index.html?userOpenid=";
        }
    }

    // 本地webview加载的帖子资讯资源地址，本地资源不可用时使用assets里面的
    public static String getLocalTopicContentUrl(Context context, String url) {
        String htmlPath = AppDirs.kanjianHotfixDir + File.separator + "html" + File.separator + url;
        File file = new File(htmlPath);
        if (file.exists() && FileCacheUtil.isHtmlResourceUpToDate()) {
            return "file://" + htmlPath + "#/topicContent";
        } else {
            return "file:///android_asset/HtmlTemplate/discovery/index.html#/topicContent";
        }
    }

    /**
     * Line terminators are stripped by readLine and not restored, so a multi-line asset comes back
     * as one line. A missing asset or a read error returns "".
     */
    public static String readAssetText(Context context, String fileName) {
        BufferedReader bufReader = null;
        InputStreamReader isr = null;
        String fileContent = "";
        try {
            isr = new InputStreamReader(context.getResources().getAssets()
                    .open(fileName));
            bufReader = new BufferedReader(isr);
            String line = "";
            fileContent = "";
            while ((line = bufReader.readLine()) != null)
                fileContent += line;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing isr also closes the stream under bufReader, so the second close acts on an
            // already-closed chain and only prints if it throws.
            if (isr != null)
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (bufReader != null)
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return fileContent;
    }

    /**
     * 返回图片共享目录下的文件，已存在则先删除
     */
    public static File getExternalCacheFile(String fileName) {
        String state = Environment.getExternalStorageState();
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File cacheDir = AppDirs.getKanjianImgDir();
            if (cacheDir != null) {
                file = new File(cacheDir, fileName);
                if (file.exists()) {
                    file.delete();
                }
                return file;
            }
        }

        return file;
    }

    /**
     * 流复制文件
     *
     * @param srcFilePath  源文件路径
     * @param destFilePath 目标文件路径
     */
    public static void copyFile(String srcFilePath, String destFilePath) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            File srcFile = new File(srcFilePath);
            if (!srcFile.exists()) {
                return;
            }
            input = new FileInputStream(srcFile);
            output = new FileOutputStream(new File(destFilePath));
            // Copies in 1 KB chunks until read returns -1. If an error occurs partway, the partly
            // written destination is left in place.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
