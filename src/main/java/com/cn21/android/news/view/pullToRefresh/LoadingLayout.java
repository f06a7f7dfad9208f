/*
 * Builds the pull-to-refresh header or load-more footer as a vertical pair of text views whose
 * hint follows the State passed to setState. The owning container drives the state and reads
 * getContentSize to decide how tall the revealed area should be. The header starts with zero
 * minimum height so its container can collapse it, while the footer always keeps one content
 * height.
 */
package com.cn21.android.news.view.pullToRefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的头部、上拉加载的底部：一行提示文字和一行最后更新时间，文字随状态变化。
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private final boolean footer;
    private final TextView hintView;
    private final TextView timeView;
    private final int contentSize;
    private State state = State.NONE;

    public LoadingLayout(Context context, boolean footer) {
        super(context);
        this.footer = footer;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 60dp converted to pixels and rounded, e.g. density 1.5 gives (int)(90 + 0.5) = 90.
        contentSize = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
        setMinimumHeight(footer ? contentSize : 0);
        hintView = new TextView(context);
        timeView = new TextView(context);
        addView(hintView);
        addView(timeView);
        timeView.setVisibility(GONE);
        // state starts as NONE, so this call passes the equality check and sets the initial hint.
        setState(State.RESET);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        timeView.setText(label);
        timeView.setVisibility(footer ? GONE : VISIBLE);
    }

    @Override
    public void onPull(float scale) {
    }

    @Override
    public void setState(State aState) {
        // Repeated calls with the same state, as happen on every drag move, leave the text
        // untouched.
        if (state == aState) {
            return;
        }
        state = aState;
        switch (aState) {
            case PULL_TO_REFRESH:
                hintView.setText("下拉可以刷新");
                break;
            case RELEASE_TO_REFRESH:
                hintView.setText("松开后刷新");
                break;
            case REFRESHING:
            case LOADING:
                hintView.setText("正在加载...");
                break;
            case NO_MORE_DATA:
                hintView.setText("没有更多数据了");
                break;
            default:
                hintView.setText(footer ? "上拉加载更多" : "下拉可以刷新");
                break;
        }
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public int getContentSize() {
        return contentSize;
    }
}
