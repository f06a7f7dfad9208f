package com.cn21.android.news.manage.image;

/**
 * 选择图片的回调
 */
public interface ImagePickerListener {

    /**
     * 没有选择图片
     */
    void onNoPhotoSelected();

    /**
     * @param imagePath 上传后的图片地址
     */
    void onImagePicked(String imagePath);

    /**
     * @param msg 失败提示，可能为空
     */
    void onPickFailed(String msg);
}
