/*
 * Wraps AvatarPicker and passes its success, failure and empty callbacks one to one to
 * ImagePickerListener. The hosting activity must forward onActivityResult here so that picking and
 * upload can continue.
 */
package com.cn21.android.news.manage.image;

import android.app.Activity;
import android.content.Intent;

import com.cn21.android.news.manage.AvatarPicker;

/**
 * 选择图片并上传：创建后弹出"拍照 / 从相册选择"，选择、裁剪与上传由 {@link AvatarPicker} 完成。
 * 上传期间显示进度，页面处理完上传结果后调用 hideLoading / showError。
 */
public class ImagePicker {

    private final AvatarPicker picker;

    /**
     * @param type    图片用途（0 头像，2 黑板报标志）
     * @param outputX 裁剪宽度，小于等于 0 时不裁剪
     */
    public ImagePicker(Activity activity, int type, int outputX, final ImagePickerListener listener) {
        // The anonymous callback captures listener, which must be non-null.
        picker = new AvatarPicker(activity, type, outputX, new AvatarPicker.PhotoCallback() {
            @Override
            public void onSuccess(String url) {
                listener.onImagePicked(url);
            }

            @Override
            public void onFail(String error) {
                listener.onPickFailed(error);
            }

            @Override
            public void onEmpty() {
                listener.onNoPhotoSelected();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        picker.onActivityResult(requestCode, resultCode, data);
    }

    public void hideLoading() {
        picker.hideProgress();
    }

    /**
     * 关闭上传进度
     */
    public void dismiss() {
        // Same effect as hideLoading: both call hideProgress.
        picker.hideProgress();
    }

    public void showError(String msg) {
        picker.notifyFail(msg);
    }
}
