/*
 * Turns a choice in the gender dialog into a profile update: index 0 sends sex=1 and index 1 sends
 * sex=2, the codes initViews shows as male and female. The dialog is closed first, and any other
 * index sends nothing.
 */
package com.cn21.android.news.activity;

import android.content.DialogInterface;

class PersonalInfoGenderListener implements DialogInterface.OnClickListener {

    final PersonalInfoClickListener listener;

    PersonalInfoGenderListener(PersonalInfoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        switch (which) {
            case 0:
                listener.activity.updateInfo("sex","1");
                break;
            case 1:
                listener.activity.updateInfo("sex","2");
                break;
            default:
                break;
        }
    }

}
