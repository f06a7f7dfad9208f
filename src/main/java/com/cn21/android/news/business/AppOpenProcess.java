/*
 * Stores the Context passed to the constructor; calling execute performs no action.
 */
package com.cn21.android.news.business;

import android.content.Context;

public class AppOpenProcess {

    private Context context;

    public AppOpenProcess(Context context) {
        this.context = context;
    }

    public void execute() {
    }


}
