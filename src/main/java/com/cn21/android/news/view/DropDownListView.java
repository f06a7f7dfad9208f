/*
 * Adds a status header to a ListView and calls onDropDown when scrolling stops at the top, unless
 * a load is in progress or no more data remains. The caller drives the state: finishDropDown marks
 * a load as started, finishLoad ends it, and showNoMoreData stops all further requests.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 聊天记录列表：滚到最上面时通知 onDropDown 加载更早的消息，头部显示加载状态；
 * showNoMoreData 之后头部提示没有更多，不再通知。
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnDropDownListener {
        void onDropDown();
    }

    private OnDropDownListener dropDownListener;
    private final TextView headerView;
    /**
     * While true, reaching the top does not call onDropDown again.
     */
    private boolean loading;
    /**
     * Once set by showNoMoreData, it is never cleared here.
     */
    private boolean noMoreData;
    /** 最近一次加到顶部的条数 */
    private int offset;

    public DropDownListView(Context context) {
        this(context, null);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        headerView.setPadding(0, padding, 0, padding);
        headerView.setText("下拉查看更多消息");
        // Added as a non-selectable header at position 0, so a first visible position of 0 means
        // the top of the list is showing.
        addHeaderView(headerView, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnDropDownListener(OnDropDownListener listener) {
        this.dropDownListener = listener;
    }

    /** 拉到顶部的动作已被接受，开始加载 */
    public void finishDropDown() {
        loading = true;
        headerView.setText("正在加载...");
    }

    /** 这一次加载结束 */
    public void finishLoad() {
        loading = false;
        // Keeps the "no more" text if showNoMoreData was called earlier.
        if (!noMoreData) {
            headerView.setText("下拉查看更多消息");
        }
    }

    public void showNoMoreData() {
        noMoreData = true;
        loading = false;
        headerView.setText("没有更多消息了");
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked only when scrolling comes to rest. Unless the listener calls finishDropDown,
        // each later stop at the top calls onDropDown again.
        if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() == 0 && !loading && !noMoreData
                && dropDownListener != null) {
            dropDownListener.onDropDown();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
