package com.cn21.android.news.activity;

import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.ToastUtils;

/**
 * Runs on handler's thread after the album decode.
 */
class AuthIdentifyIdCardActivity$2$1 implements Runnable {

    final AuthIdentifyIdCardActivity$2 owner;
    final boolean success;

    AuthIdentifyIdCardActivity$2$1(AuthIdentifyIdCardActivity$2 owner, boolean s) {
        success = s;
        this.owner = owner;
    }

    @Override
    public void run() {
        // On success the saved copy's path is kept in prefs and shown. On failure both paths are
        // cleared so submit asks again.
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
