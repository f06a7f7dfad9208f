package com.cn21.android.news.activity;

import com.cn21.android.news.R;
import com.cn21.android.news.model.IDCardInfoV2Entity;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.utils.ToastUtils;

class AuthIdentifyIdCardActivity$5 extends ApiCallback<IDCardInfoV2Entity> {

    final AuthIdentifyIdCardActivity activity;

    AuthIdentifyIdCardActivity$5(AuthIdentifyIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        // Skipped once the activity is finishing, so no dialog or toast touches a closing screen.
        if (activity.isFinishing()) {
            return;
        } else {
            activity.dismissProgressDialog();
            ToastUtils.show(activity, activity.getResources().getString(R.string.request_failed_tips));
            return;
        }
    }

    @Override
    public void onSuccess(IDCardInfoV2Entity result) {
        activity.handleVerifyResult(result);
    }
}
