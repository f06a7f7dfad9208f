/*
 * Handles the retry action of the error view: without a network it only shows the network-error
 * message; otherwise it calls reload, which shows the loading state and requests again.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.view.ErrorRetryListener;

class ProfitDetailErrorListener implements ErrorRetryListener {

    final ProfitDetailActivity activity;

    ProfitDetailErrorListener(ProfitDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        if(!NetworkUtils.isNetworkAvailable(activity.context)) {
            activity.showMessage(activity.getString(R.string.netException));
        } else {
            activity.reload();
        }
    }

}
