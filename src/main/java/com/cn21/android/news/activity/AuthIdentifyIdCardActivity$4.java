package com.cn21.android.news.activity;

import com.cn21.android.news.net.UploadCallback;

/**
 * Forwards the image upload result to the activity's step-two handler.
 */
class AuthIdentifyIdCardActivity$4 implements UploadCallback {

    final AuthIdentifyIdCardActivity activity;

    AuthIdentifyIdCardActivity$4(AuthIdentifyIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int result, String url, String tips) {
        activity.onUploadResult(result, url, tips);
    }
}
