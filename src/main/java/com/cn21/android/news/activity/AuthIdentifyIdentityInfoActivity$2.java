package com.cn21.android.news.activity;

import android.content.DialogInterface;

/**
 * The modify button just closes the dialog so the user can edit the fields.
 */
class AuthIdentifyIdentityInfoActivity$2
    implements android.content.DialogInterface.OnClickListener {

    final AuthIdentifyIdentityInfoActivity activity;

    AuthIdentifyIdentityInfoActivity$2(AuthIdentifyIdentityInfoActivity authidentifyinfoactivity) {
        activity = authidentifyinfoactivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null)
            dialog.dismiss();
    }
}
