package com.cn21.android.news.net;

/**
 * 图片上传结果回调
 */
public interface UploadCallback {

    /**
     * @param result 0 表示成功，1 表示失败
     * @param url    第一张图片的地址
     * @param url2   第二张图片的地址
     */
    void onResult(int result, String url, String url2);
}
