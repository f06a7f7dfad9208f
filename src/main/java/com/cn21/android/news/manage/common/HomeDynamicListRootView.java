/*
 * Root layout for a list screen that forwards page-state and pull-to-refresh calls to its public
 * stateView and refreshLayout fields. This class never assigns those fields, so they must be set
 * before any setter is called, or the call dereferences null.
 */
package com.cn21.android.news.manage.common;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cn21.android.news.view.CommonStateView;

public class HomeDynamicListRootView extends LinearLayout implements View.OnClickListener {

    private Context context;

    public SwipeRefreshLayout refreshLayout;

    public CommonStateView stateView;

    public HomeDynamicListRootView(Context context, AttributeSet attrs) {
        // Passes 0 as the default style attribute, so only the XML attributes style the view.
        super(context, attrs, 0);
        this.context = context;
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }


    public void setErrorListener(CommonStateView.OnErrorListener listener) {
        stateView.setErrorListener(listener);
    }

    public void setPageState(int pageState) {
        stateView.setPageState(pageState);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }
}
