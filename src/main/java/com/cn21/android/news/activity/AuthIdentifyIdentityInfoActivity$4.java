package com.cn21.android.news.activity;

import com.cn21.android.news.model.IDCardInfoV2Entity;
import com.cn21.android.news.net.api.ApiCallback;

/**
 * Holds the submitted name and number, so the success handler forwards exactly what was sent, not
 * the fields' current text.
 */
class AuthIdentifyIdentityInfoActivity$4 extends ApiCallback<IDCardInfoV2Entity> {

    final AuthIdentifyIdentityInfoActivity activity;

    final String name;

    final String idCardNum;

    AuthIdentifyIdentityInfoActivity$4(AuthIdentifyIdentityInfoActivity authidentifyinfoactivity, String s,
        String s1) {
        activity = authidentifyinfoactivity;
        name = s;
        idCardNum = s1;
    }

    @Override
    public void onFailure() {
        activity.onRequestFailed();
    }

    @Override
    public void onSuccess(IDCardInfoV2Entity cardInfo) {
        activity.handleVerifyResult(cardInfo, name, idCardNum);
    }
}
