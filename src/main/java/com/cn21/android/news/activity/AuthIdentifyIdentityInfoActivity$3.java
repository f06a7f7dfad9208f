package com.cn21.android.news.activity;

import android.content.DialogInterface;

class AuthIdentifyIdentityInfoActivity$3
    implements android.content.DialogInterface.OnClickListener {

    final AuthIdentifyIdentityInfoActivity activity;
    final String name;
    final String idCardNum;

    AuthIdentifyIdentityInfoActivity$3(AuthIdentifyIdentityInfoActivity authidentifyinfoactivity, String s,
        String s1) {
        activity = authidentifyinfoactivity;
        name = s;
        idCardNum = s1;
    }

    /**
     * Closes the dialog first, then sends the confirmed values; the spinner shown by
     * submitIdentity takes its place.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        activity.submitIdentity(name, idCardNum);
    }
}
