package com.cn21.android.news.activity;

import android.graphics.Bitmap;

import com.cn21.android.news.utils.BitmapUtil;

/**
 * Re-decodes the camera output at the path it is given on a separate thread, saves a new copy,
 * then posts the outcome.
 */
class AuthIdentifyIdCardActivity$1 extends Thread {

    final AuthIdentifyIdCardActivity activity;

    final String photoPath;

    AuthIdentifyIdCardActivity$1(AuthIdentifyIdCardActivity activity, String photoPath) {
        super();
        this.activity = activity;
        this.photoPath = photoPath;
    }

    @Override
    public void run() {
        Bitmap tmpBitmap = BitmapUtil.decodeFile(photoPath, -1, 614400);
        boolean result = activity.saveBitmapToFile(tmpBitmap);
        AuthIdentifyIdCardActivity.handler.post(new AuthIdentifyIdCardActivity$1$1(this, result));
    }
}
