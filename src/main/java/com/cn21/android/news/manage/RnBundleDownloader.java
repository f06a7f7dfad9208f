/*
 * Downloads a React Native bundle zip on a background thread, unpacks it in a temporary RN_tmp
 * folder, then renames that folder to RN under AppDirs.kanjianHotfixDir. execute takes the
 * download URL then the version. onPostExecute saves the version and the path of
 * index.android.bundle when a file comes back. Any failure returns null and leaves both saved
 * values unchanged. The old RN folder is removed only after a successful unzip.
 */
package com.cn21.android.news.manage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.cn21.android.news.utils.AppDirs;
import com.cn21.android.news.utils.FileCacheUtil;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * rnbundle下载器
 */
public class RnBundleDownloader extends AsyncTask<String, Void, File> {

    /**
     * Second execute argument, set on the background thread and read in onBundleDownloaded.
     */
    private String version;
    private Context context;

    /**
     * bundle下载器
     *
     * @param context
     */
    public RnBundleDownloader(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(String... params) {
        return runDownload(params);
    }

    @Override
    protected void onPostExecute(File file) {
        onBundleDownloaded(file);
    }

    /**
     * 开始下载
     *
     * @param params: 1：下载地址 2：版本号
     * @return
     */
    protected File runDownload(String... params) {
        // params[0] is the URL and params[1] the version; fewer than two arguments throws
        // ArrayIndexOutOfBoundsException on the worker thread.
        version = params[1];
        return downloadBundle(params[0]);
    }

    /**
     * 下载完成会回调
     *
     * @param file 成功（返回文件）失败（null）
     */
    protected void onBundleDownloaded(File file) {

        // Both values are saved whenever a file object is returned; the file itself is not checked
        // for existence here.
        if (file != null) {
            PrefsHelper.putString("rn_resource", version);
            PrefsHelper.putString("bundleFile", file.getAbsolutePath());
        }
    }

    private File downloadBundle(String downloadPath) {
        InputStream downloadInput = null;
        BufferedOutputStream downloadOutput = null;
        FileOutputStream fOutput = null;
        File file = null;
        Log.i("url", "---------------" + downloadPath);
        String state = Environment.getExternalStorageState();
        // 判断是否有 sdcard 并且可以正常读写
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // The zip takes its name from the last path segment: a URL ending in /rn/b12 saves
            // RN_tmp/b12.zip.
            String name = downloadPath.substring(downloadPath.lastIndexOf("/") + 1);
            // 设置下载保存地址
            file = new File(AppDirs.kanjianHotfixDir + File.separator + "RN_tmp" + File.separator + name
                    + ".zip");
            File file2 = new File(AppDirs.kanjianHotfixDir + File.separator + "RN_tmp");
            // RN_tmp is emptied first, so leftovers from an earlier attempt don't end up in the
            // folder that becomes RN.
            FileCacheUtil.deleteDirContents(file2.getAbsolutePath());
            if (!file2.exists()) {
                file2.mkdirs();
            }
            try {
                URL url = new URL(downloadPath);
                // 打开一个连接
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // 返回一个文件数据输入流
                downloadInput = new BufferedInputStream(
                        urlConnection.getInputStream(),
                        8192);
                // 设置输出文件的保存地址 和 读写方式
                // 创建文件
                fOutput = new FileOutputStream(file);
                // 输出流
                downloadOutput = new BufferedOutputStream(fOutput, 8192);
                // 读写文件
                byte[] buffer = new byte[8192];
                int readCount = 0;
                // 读取文件数据
                while ((readCount = downloadInput.read(buffer, 0, buffer.length)) != -1) {
                    downloadOutput.write(buffer, 0, readCount);
                }
                downloadOutput.flush();
                // Unzips next to the downloaded archive, so the zip itself also ends up in the
                // folder renamed to RN.
                ZipUtils.unzip(file,
                        file2.getAbsolutePath()
                );//调用解压zip功能类
                // The old RN folder is emptied and removed only here, after a successful unzip, so
                // that RN_tmp can take over the name.
                File rnDir = new File(AppDirs.kanjianHotfixDir + File.separator + "RN");
                FileCacheUtil.deleteDirContents(rnDir.getAbsolutePath());
                rnDir.delete();
                // A failed rename becomes an exception so the task reports null; by then the old
                // RN folder is already gone.
                if (!file2.renameTo(rnDir)) {
                    throw new IOException("rename failed");
                }
                PrefsHelper.putString("key_isdownload_res", "true");
                return new File(AppDirs.kanjianHotfixDir + File.separator + "RN" + File.separator + "index.android.bundle");
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in download, unzip or rename lands here, and the method returns
                // null.
                file = null;
            } finally {
                if (downloadInput != null) {
                    try {
                        downloadInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fOutput != null) {
                    try {
                        fOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (downloadOutput != null) {
                    try {
                        downloadOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return file;
    }

}
