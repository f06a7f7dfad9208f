package com.cn21.android.news.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cn21.android.news.utils.BitmapUtil;

/**
 * Decodes the picked image from its content Uri with the same limits as the camera path.
 */
class AuthIdentifyIdCardActivity$2 extends Thread {

    final AuthIdentifyIdCardActivity activity;

    final Intent intent;

    AuthIdentifyIdCardActivity$2(AuthIdentifyIdCardActivity activity, Intent intent) {
        super();
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        Uri origUri = intent.getData();
        Bitmap tmpBitmap = BitmapUtil.decodeUri(activity, origUri, -1, 614400);
        // Saves a copy in the photo directory, then posts whether that worked.
        boolean result = activity.saveBitmapToFile(tmpBitmap);
        AuthIdentifyIdCardActivity.handler.post(new AuthIdentifyIdCardActivity$2$1(this, result));
    }
}
