/*
 * Subclasses assign recyclerView and layoutManager, then call initScrollListener. Every downward
 * scroll event that leaves the last item visible calls onLoadMore while hasMore is true. It can
 * therefore be called again on later scroll events before a page arrives.
 */
package com.cn21.android.news.ui.mine;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;

/**
 * 带列表的页面基类：子类给出 recyclerView 与 layoutManager，调用 initScrollListener 后，
 * 向上滑到最后一项时调用 onLoadMore 加载下一页；左滑返回可由 setSwipeFinishEnabled 开关。
 */
public class SwipeFinishRecyclerViewActivity extends BaseActivity {

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /** 是否还有下一页；为 false 时滑到底部不再加载 */
    protected boolean hasMore = true;

    /**
     * 滑到列表底部时调用，子类在此加载下一页
     */
    protected void onLoadMore() {
    }

    /**
     * recyclerView must already be set, or this call fails.
     */
    protected void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 means scrolling toward the end; e.g. with 20 items, a last visible
                // position of 19 >= 19 triggers a load.
                if (dy > 0 && hasMore && layoutManager != null
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    onLoadMore();
                }
            }
        });
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setSwipeFinishEnabled(boolean enabled) {
        // isSwipeEnable comes from BaseActivity.
        isSwipeEnable = enabled;
    }

    public void showNetFailToast() {
        showShortToast(getString(R.string.net_not_available));
    }
}
