/*
 * addFooter arms the list, and when a scroll stops with the last row, the footer, visible,
 * onLoadMoreData is called once. The loading flag then blocks further calls until the page calls
 * addFooter or removeFooter again, so after each page loads the caller re-arms with addFooter or
 * ends with removeFooter.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;

/**
 * 底部加载更多的列表：addFooter 后显示“正在加载…”底部，列表滚动停在最后一项时通知
 * onLoadMoreData（每次加底部后只通知一次）；没有更多数据时由页面 removeFooter。
 */
public class FooterRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onLoadMoreData();
    }

    private OnRefreshListener refreshListener;
    private final TextView footerView;
    /**
     * Set when onLoadMoreData is sent; only addFooter and removeFooter clear it.
     */
    private boolean loading;

    public FooterRefreshListView(Context context) {
        this(context, null);
    }

    public FooterRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(0, padding, 0, padding);
        footerView.setText(R.string.common_list_footer_loading_more);
        // The list listens to its own scroll events through the base class.
        super.setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void addFooter() {
        loading = false;
        // Checks the count of all footers, so the loading footer is not added a second time, nor
        // while another footer is present.
        if (getFooterViewsCount() == 0) {
            addFooterView(footerView, null, false);
        }
    }

    public void removeFooter() {
        loading = false;
        removeFooterView(footerView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so this holds when the footer row is the last visible one.
        if (scrollState == SCROLL_STATE_IDLE && !loading && getFooterViewsCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            loading = true;
            if (refreshListener != null) {
                refreshListener.onLoadMoreData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
