/*
 * Receives follow or fan list pages from FollowManager and passes them to MyFollowActivity. It
 * sets activity.loading when a page starts, routes failures and empty pages to the activity's
 * handlers, and builds the merged item list before calling onListLoaded.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.manage.FollowManager;
import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.utils.ListUtils;

import java.util.ArrayList;

/**
 * 关注 / 粉丝列表的加载结果交给 MyFollowActivity 显示
 */
public class FollowListCallback implements FollowManager.FollowListener {

    private final MyFollowActivity activity;

    public FollowListCallback(MyFollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadStart(int page) {
        // Set here, and cleared by the activity's handlers rather than by this callback.
        activity.loading = true;
        // The full loading view only shows for page 1 with nothing yet on screen; later pages and
        // refreshes over an existing list load without it.
        if (page == 1 && ListUtils.isEmpty(activity.userItems)) {
            activity.showLoading();
        }
    }

    @Override
    public void onLoaded(FriendsInfoListEntity res, int page) {
        if (activity.isFinishing()) {
            return;
        }
        // A null response and one that did not succeed are both treated as a failed load of that
        // page.
        if (res == null || !res.succeed()) {
            activity.handleRefreshError(page);
        } else if (ListUtils.isEmpty(res.users)) {
            // A successful page with no users goes to handleLoadResult, so the activity can mark
            // the end of the list.
            activity.handleLoadResult(page);
        } else {
            // 第一页替换列表，之后的页追加到已加载的列表后
            ArrayList<FriendsInfoListEntity.UserItem> items = new ArrayList<>();
            // E.g. with 20 items loaded, page 2 with 20 users yields a new list of 40; page 1
            // drops the old items and keeps only the new ones.
            if (page > 1 && activity.userItems != null) {
                items.addAll(activity.userItems);
            }
            items.addAll(res.users);
            // A new list is passed each time, so the activity never shares a list with this
            // callback.
            activity.onListLoaded(items, page, res.pageSize, res.total, new StringBuilder());
        }
    }

    @Override
    public void onLoadFailed(int page) {
        if (!activity.isFinishing()) {
            activity.handleRefreshError(page);
        }
    }
}
