/*
 * Adapts ImageUploader's asynchronous two-image upload to two caller-facing callback types. Each
 * overload wraps the caller's callback and forwards result code and both URLs unchanged. Results
 * arrive whenever ImageUploader reports them.
 */
package com.cn21.android.news.net;

/**
 * 图片上传入口，上传由 {@link ImageUploader} 完成。
 */
public class UploadHelper {

    /**
     * Nested callback type, distinct from net.UploadCallback; the overload is chosen by which one
     * the caller passes.
     */
    public interface UploadCallback {

        /**
         * @param errorCode   0 表示成功，1 表示失败
         * @param imgUrl      第一张图片的地址
         * @param largeImgUrl 第二张图片的地址
         */
        void onUploadComplete(int errorCode, String imgUrl, String largeImgUrl);
    }

    /**
     * Passes isSourceFrom through to ImageUploader unchanged.
     */
    public static void uploadImage(String path1, String path2, boolean isSourceFrom, final UploadCallback callback) {
        ImageUploader.uploadUserPicAsync(path1, path2, isSourceFrom, new ImageUploader.UploadCallback() {
            @Override
            public void onUploadResult(int resultCode, String url1, String url2) {
                callback.onUploadComplete(resultCode, url1, url2);
            }
        });
    }

    /**
     * Same upload, with isSourceFrom fixed to false, reporting through onResult.
     */
    public static void uploadImage(String path1, String path2, final com.cn21.android.news.net.UploadCallback callback) {
        ImageUploader.uploadUserPicAsync(path1, path2, false, new ImageUploader.UploadCallback() {
            @Override
            public void onUploadResult(int resultCode, String url1, String url2) {
                callback.onResult(resultCode, url1, url2);
            }
        });
    }
}
