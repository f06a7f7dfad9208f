/*
 * Lists JPEG and PNG images from the device media store on a background thread and hands the
 * newest-first path list back on the main thread. It also uploads a set of local images and
 * reports their URLs in input order once every upload has succeeded. Scanning and uploading are
 * independent; the main-looper handler built in the constructor is what moves scan results onto
 * the UI thread.
 */
package com.cn21.android.news.manage.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cn21.android.news.manage.AsyncExecutor;
import com.cn21.android.news.net.ImageUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 扫描本地图片列表，上传图片
 */
public class LocalImageScanner {

    private Context context;
    private ArrayList<String> imagePaths;
    private Handler handler;

    public interface ScanCallback {
        public void onScanned(ArrayList<String> imagePaths);
    }

    public interface UploadListener {
        public void onUploadStart(final int start);

        public void onUploadFailed();

        public void onUploadComplete(final ArrayList<String> paths);
    }

    public LocalImageScanner(Context context) {
        this.context = context;
        imagePaths = new ArrayList<>();
        // Bound to the main looper, so scan callbacks run on the UI thread whichever thread
        // created the scanner.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 扫描本地图片
     */
    public void scanLocalImages(final ScanCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The query runs on the executor thread; the list is null when no content resolver
                // is available, and the callback receives it as is.
                final ArrayList<String> imagePaths = queryImagePaths();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanned(imagePaths);
                    }
                });
            }
        });
    }

    /**
     * Reads the DATA column of each matching row, newest added first, and normalises each path
     * through File.getAbsolutePath. Any exception is printed, and the rows read so far are still
     * returned.
     */
    private ArrayList<String> queryImagePaths() {
        Cursor cursor = null;
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ArrayList<String> list = new ArrayList<>();
        try {
            ContentResolver cr = context.getContentResolver();
            if (cr == null) {
                return null;
            }

            cursor = cr.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"},
                    MediaStore.Images.Media.DATE_ADDED + " desc");
            while (cursor != null && cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = cursor.getString(columnIndex);
                File file = new File(path);
                path = file.getAbsolutePath();
                list.add(path);
                // Stops at 1000 paths, so a large gallery yields at most 1000 entries.
                if (list.size() == 1000) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 图片上传
     */
    public void uploadImages(final ArrayList<String> paths, final UploadListener listener) {
        // Each path starts its own asynchronous upload in this loop; the start event fires once,
        // before the first upload, and always with index 0.
        final int count = paths.size();
        final ArrayList<String> results = new ArrayList<>();
        final HashMap<Integer, String> pathMap = new HashMap<>();
        for (int i = 0; i < count; i++) {
            if (listener != null && i == 0) {
                listener.onUploadStart(i);
            }
            final int index = i;
            ImageUploader.uploadUserPicAsync(paths.get(i), null, false, new ImageUploader.UploadCallback() {

                @Override
                public void onUploadResult(int code, String url, String msg) {
                    if (!TextUtils.isEmpty(url)) {
                        // Keying by original index lets results be rebuilt in input order
                        // whichever upload finishes first; with three paths finishing as 2, 0, 1,
                        // the complete callback still gets the URLs for 0, 1, 2.
                        pathMap.put(index, url);
                        // Completion fires only when every index has a URL; each upload returning
                        // an empty URL triggers its own onUploadFailed, and the complete callback
                        // is then never reached.
                        if (pathMap.size() == count) {
                            for (int j = 0; j < pathMap.size(); j++) {
                                results.add(j, pathMap.get(j));
                            }
                            if (listener != null) {
                                listener.onUploadComplete(results);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onUploadFailed();
                        }
                    }
                }
            });
        }
    }
}
