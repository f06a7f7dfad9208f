/*
 * Lets the user take a photo or pick one from the gallery, optionally crops it to a square, then
 * uploads it or returns the local path. Each step starts another activity, and the page must
 * forward its onActivityResult here for the chain to continue: camera or gallery, then crop when
 * outputX > 0, then finish(). Cancelled or empty choices report onEmpty, a failed upload reports
 * onFail, and success reports onSuccess with the URL or path. After a successful upload the
 * progress dialog stays open until hideProgress or notifyFail closes it.
 */
package com.cn21.android.news.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.cn21.android.news.net.ImageUploader;

import java.io.File;

/**
 * 选择图片（拍照或相册），按需裁剪后上传，上传得到的图片地址经 PhotoCallback 返回。
 * 结果由所在页面的 onActivityResult 转给 {@link #onActivityResult(int, int, Intent)}。
 */
public class AvatarPicker {

    /**
     * Request codes that onActivityResult accepts; results with any other code are ignored.
     */
    public static final int REQUEST_CAMERA = 3021;
    public static final int REQUEST_GALLERY = 3022;
    public static final int REQUEST_CROP = 3023;

    public interface PhotoCallback {

        /**
         * @param url 上传后的图片地址
         */
        void onSuccess(String url);

        /**
         * @param error 失败提示，可能为空
         */
        void onFail(String error);

        /**
         * 没有选择图片
         */
        void onEmpty();
    }

    private final Activity activity;
    private final String title;
    private final int type;
    private final int outputX;
    private final PhotoCallback callback;
    private final boolean upload;
    /**
     * File names include the type, so images for different uses do not overwrite each other's
     * temporary files.
     */
    private final File cameraFile;
    private final File cropFile;
    private ProgressDialog progressDialog;

    /**
     * 创建后立即弹出"拍照 / 从相册选择"
     *
     * @param type    图片用途（0 头像，1 封面，2 黑板报标志）
     * @param outputX 裁剪输出的宽度（正方形），小于等于 0 时不裁剪
     */
    public AvatarPicker(Activity activity, int type, int outputX, PhotoCallback callback) {
        this(activity, "", type, outputX, callback, true, true);
    }

    /**
     * @param title       选择框标题
     * @param showChooser 是否立即弹出选择框；为 false 时由页面调用 openCamera / openGallery
     * @param upload      是否上传；为 false 时返回本地图片路径
     */
    public AvatarPicker(Activity activity, String title, int type, int outputX, PhotoCallback callback,
                        boolean showChooser, boolean upload) {
        this.activity = activity;
        this.title = title;
        this.type = type;
        this.outputX = outputX;
        this.callback = callback;
        this.upload = upload;
        // Falls back to the internal cache when there is no external cache dir.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        this.cameraFile = new File(dir, "picker_camera_" + type + ".jpg");
        this.cropFile = new File(dir, "picker_crop_" + type + ".jpg");
        if (showChooser) {
            showChooser();
        }
    }

    private void showChooser() {
        new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(title) ? null : title)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera; any other index opens the gallery.
                        if (which == 0) {
                            openCamera();
                        } else {
                            openGallery();
                        }
                    }
                })
                .show();
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to cameraFile through a FileProvider URI under this
        // authority.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.cn21.android.news.fileprovider", cameraFile));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY && requestCode != REQUEST_CROP) {
            return;
        }
        // A cancelled camera, gallery or crop step ends in onEmpty.
        if (resultCode != Activity.RESULT_OK) {
            callback.onEmpty();
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The content URI is used for cropping, and the file path when no crop is done.
            onImageReady(FileProvider.getUriForFile(activity, "com.cn21.android.news.fileprovider", cameraFile), cameraFile.getAbsolutePath());
        } else if (requestCode == REQUEST_GALLERY) {
            Uri uri = data != null ? data.getData() : null;
            if (uri == null) {
                callback.onEmpty();
                return;
            }
            // getPath may return null; that only matters when no crop follows.
            onImageReady(uri, getPath(uri));
        } else {
            // The crop activity wrote its output to cropFile.
            finish(cropFile.getAbsolutePath());
        }
    }

    private void onImageReady(Uri uri, String path) {
        // With outputX 200 the image goes to crop as 200x200; with 0 the path is used as is, and a
        // missing path reports onEmpty.
        if (outputX > 0) {
            crop(uri);
        } else if (TextUtils.isEmpty(path)) {
            callback.onEmpty();
        } else {
            finish(path);
        }
    }

    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop activity read a content URI such as the FileProvider one.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputX);
        // The result is written to cropFile instead of being returned in the intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    private String getPath(Uri uri) {
        // File URIs already carry the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Null when the provider returns no row; the finally block closes the cursor on every
            // path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private void finish(String path) {
        // Without upload, the local path is the result.
        if (!upload) {
            callback.onSuccess(path);
            return;
        }
        showProgress();
        ImageUploader.uploadUserPicAsync(path, null, false, new ImageUploader.UploadCallback() {
            @Override
            public void onUploadResult(int resultCode, String url1, String url2) {
                // Only result code 0 with a non-empty first URL counts as success; the progress
                // dialog is not closed on success.
                if (resultCode == 0 && !TextUtils.isEmpty(url1)) {
                    callback.onSuccess(url1);
                } else {
                    hideProgress();
                    callback.onFail(null);
                }
            }
        });
    }

    private void showProgress() {
        // No dialog is shown when the activity is finishing; hideProgress copes with a null
        // dialog.
        if (activity.isFinishing()) {
            return;
        }
        progressDialog = ProgressDialog.show(activity, null, "正在上传图片…", true, false);
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared so repeated calls are harmless.
        progressDialog = null;
    }

    /**
     * 上传成功后，后续处理失败时由页面通知（回调 onFail）
     */
    public void notifyFail(String error) {
        // Closes any open dialog before reporting, so the page can report a later failure with one
        // call.
        hideProgress();
        callback.onFail(error);
    }
}
