/*
 * Watches flings on the profile header and reloads the user on a mainly downward fling; returning
 * false for everything else leaves other gestures to other handlers.
 */
package com.cn21.android.news.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 个人主页头部手势：向下快速滑动时重新加载用户。点击不处理，交给点击监听。
 */
class HeaderGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final UserInfoActivity activity;

    HeaderGestureListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling from y=100 to y=300 with velocityY 900 and velocityX 200 counts; an upward or
        // mostly sideways fling does not.
        if (e1 != null && e2 != null && e2.getY() - e1.getY() > 0 && Math.abs(velocityY) > Math.abs(velocityX)) {
            activity.refresh();
            return true;
        }
        return false;
    }
}
