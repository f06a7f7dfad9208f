/*
 * Small working replacement of the PLA multi-column pull-to-refresh list (com.huewu.pla, not
 * served). Called members only: a two-column grid with a refresh header line, the refresh and
 * load-more callbacks, and the scroll-stop callback. Pull gestures are not tracked: reaching the
 * list's end asks for more data.
 */
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Wraps a two-column GridView between a header TextView and a footer TextView. The scroll listener
 * calls onLoadMoreData once the last item is in view, and the loadingMore flag blocks repeat calls
 * until onLoadMoreDataComplete clears it; the REFRESHING state also blocks those calls. refresh()
 * and onRefreshComplete() only set the state and show or hide the header. Item clicks are passed
 * on through performItemClick. getHeaderViewsCount is fixed at 0, since the header sits outside
 * the grid rather than among its rows.
 */
public class MultiColumnPullRefreshListView extends PLA_AdapterView<ListAdapter> {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMoreData();
    }

    public interface OnScollStateListener {
        void onScollStop();
    }

    /** 头部状态：0 松开刷新，1 下拉刷新，2 正在刷新，3 完成 */
    public static final int RELEASE_To_REFRESH = 0;
    public static final int PULL_To_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int DONE = 3;

    private final GridView grid;
    private final TextView header;
    private final TextView footer;
    private ListAdapter adapter;
    private OnRefreshListener refreshListener;
    private OnScollStateListener scollStateListener;
    private int state = DONE;
    private boolean loadingMore;
    private boolean nightMode;

    public MultiColumnPullRefreshListView(Context context) {
        this(context, null);
    }

    public MultiColumnPullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("正在刷新...");
        header.setVisibility(View.GONE);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setVisibility(View.GONE);
        grid = new GridView(context);
        grid.setNumColumns(2);
        column.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        column.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performItemClick(view, position, id);
            }
        });
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && scollStateListener != null) {
                    scollStateListener.onScollStop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !loadingMore && state != REFRESHING && refreshListener != null) {
                    loadingMore = true;
                    footer.setText("正在加载...");
                    footer.setVisibility(View.VISIBLE);
                    refreshListener.onLoadMoreData();
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        grid.setAdapter(adapter);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnScollStateListener(OnScollStateListener listener) {
        scollStateListener = listener;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void changeHeaderViewByState() {
        header.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
    }

    /** 手动触发一次下拉刷新。 */
    public void refresh() {
        setState(REFRESHING);
        changeHeaderViewByState();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        setState(DONE);
        changeHeaderViewByState();
    }

    public void onLoadMoreDataComplete(boolean loadFail) {
        loadingMore = false;
        if (loadFail) {
            footer.setText("加载失败");
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    public int getHeaderViewsCount() {
        return 0;
    }

    /** 可见区中间一项的位置。 */
    public int getCenterVisible() {
        int first = grid.getFirstVisiblePosition();
        int last = grid.getLastVisiblePosition();
        return first + (last - first) / 2;
    }

    public boolean isStackFromBottom() {
        return grid.isStackFromBottom();
    }

    public void setStackFromBottom(boolean stackFromBottom) {
        grid.setStackFromBottom(stackFromBottom);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        int color = nightMode ? Color.LTGRAY : Color.DKGRAY;
        header.setTextColor(color);
        footer.setTextColor(color);
    }
}
