package com.cn21.android.news.activity;

import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.ToastUtils;

/**
 * Runs on handler's thread after the camera decode.
 */
class AuthIdentifyIdCardActivity$1$1 implements Runnable {

    final AuthIdentifyIdCardActivity$1 owner;
    final boolean success;

    AuthIdentifyIdCardActivity$1$1(AuthIdentifyIdCardActivity$1 owner, boolean success) {
        this.owner = owner;
        this.success = success;
    }

    @Override
    public void run() {
        // On success the re-saved path is kept in prefs and shown. On failure the stored and
        // current paths are cleared, so submit asks for a photo again.
        if (success) {
            PrefsUtils.putString("id_card_front_photo_path", owner.activity.idCardPhotoPath);
            owner.activity.showPhoto(owner.activity.idCardPhotoPath);
        } else {
            ToastUtils.show(owner.activity, "获取图片失败，请重新选择");
            PrefsUtils.remove("id_card_front_photo_path");
            owner.activity.idCardPhotoPath = null;
        }
    }
}
