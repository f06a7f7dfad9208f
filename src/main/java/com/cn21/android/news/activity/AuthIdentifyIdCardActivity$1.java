package com.cn21.android.news.activity;

import android.graphics.Bitmap;

import com.cn21.android.news.utils.BitmapUtil;

/**
 * Re-decodes the camera output named by idCardPhotoPath on a separate thread, saves a new copy,
 * then posts the outcome.
 */
class AuthIdentifyIdCardActivity$1 extends Thread {

    final AuthIdentifyIdCardActivity activity;

    AuthIdentifyIdCardActivity$1(AuthIdentifyIdCardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        Bitmap tmpBitmap = BitmapUtil.decodeFile(activity.idCardPhotoPath, -1, 614400);
        boolean result = activity.saveBitmapToFile(tmpBitmap);
        AuthIdentifyIdCardActivity.handler.post(new AuthIdentifyIdCardActivity$1$1(this, result));
    }
}
