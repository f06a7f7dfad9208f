/*
 * Receives ImagePicker outcomes for the profile screen: a picked path is passed to uploadPortrait,
 * while no selection or a failure only shows a toast.
 */
package com.cn21.android.news.activity;

import android.text.TextUtils;

import com.cn21.android.news.manage.image.ImagePickerListener;
import com.cn21.android.news.utils.ToastUtils;

class PersonalInfoImagePickerListener implements ImagePickerListener {

    final PersonalInfoActivity activity;

    PersonalInfoImagePickerListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoPhotoSelected() {
        ToastUtils.showToast(activity.context, "请选择相片");
    }

    @Override
    public void onImagePicked(String imagePath) {
        activity.uploadPortrait(imagePath);
    }

    @Override
    public void onPickFailed(String msg) {
        // Falls back to a fixed failure message when the picker gives no text.
        if(TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(activity.context,"头像更换失败");
        } else {
            ToastUtils.showToast(activity.context,msg);
        }
    }

}
