/*
 * Applies a finished subscribe or unsubscribe to BlackBoardActivity. On success it sets
 * isSubscribe from the stored action, adjusts the subscriber count and header, and rebuilds the
 * options menu. On failure it shows the message. Both paths do nothing once the activity is
 * finishing.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.manage.logic.SubscribeCallback;
import com.cn21.android.news.utils.ToastUtils;

class BlackBoardSubscribeCallback implements SubscribeCallback {
    final BlackBoardActivity activity;
    final int action;

    BlackBoardSubscribeCallback(BlackBoardActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onSuccess() {
        // Success is ignored if detail never loaded.
        if (!activity.isFinishing() && activity.boardDetail != null) {
            activity.boardDetail.isSubscribe = action == 1 ? 1 : 0;

            // 订阅和取消订阅根据状态刷新
            if (action == 1) {
                activity.boardDetail.subscriberCount++;
                activity.headerView.updateSubscriberInfo(activity.boardDetail);
            } else {
                // Managers, including the creator, go through onUnsubscribed, which does the
                // decrement itself. This check must come before that call, because onUnsubscribed
                // clears isManager.
                if (activity.isManager()) {
                    activity.onUnsubscribed();
                } else {
                    activity.boardDetail.subscriberCount--;
                    activity.headerView.updateSubscriberInfo(activity.boardDetail);
                }
            }

            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onFailure(String message) {
        if (!activity.isFinishing()) {
            ToastUtils.show(activity, message);
        }
    }
}
