/*
 * Retry handler for the blackboard page's error state. Without a network it only shows a toast.
 * With a network it reloads the article list, which BlackBoardActivity exposes publicly for this
 * purpose.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ErrorRetryListener;

class BlackBoardErrorRetryListener implements ErrorRetryListener {
    final BlackBoardActivity activity;

    BlackBoardErrorRetryListener(BlackBoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, activity.getString(R.string.network_invalidate_message));
        } else {
            activity.articleListView.loadData();
        }
    }
}
