/*
 * Root layout of the home update list. After its children exist, initViews looks them up by id,
 * wires two click targets to this view, and sets initial values on the state view. Afterwards it
 * switches between a full layout and an empty layout, shows messages in a tips bar, and forwards
 * page-state and refresh calls to child views. The fields are filled only by initViews, so every
 * other method needs initViews to have run first. The two click targets either post a main-tab
 * event on the bus or open the follow screen, and each click first logs an analytics event.
 */
package com.cn21.android.news.manage.common;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.MainTabEvent;
import com.cn21.android.news.ui.mine.MyFollowActivity;
import com.cn21.android.news.utils.ErrorMessages;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.CommonTipsBar;
import com.cn21.android.news.view.OperatingCardView;
import com.cn21.ued.apm.util.UEDAgent;

public class HomeUpdateListRootView extends LinearLayout implements View.OnClickListener {

    private Context context;

    public SwipeRefreshLayout refreshLayout;
    private CommonTipsBar tipsBar;

    public RecyclerView recyclerView;
    private FrameLayout fullLayout;
    private LinearLayout emptyLayout;

    public OperatingCardView operatingCard;
    public CommonStateView stateView;


    public HomeUpdateListRootView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The context is kept for analytics calls, error-message lookup and starting an activity
        // from clicks.
        this.context = context;


    }

    /**
     * Call this once the layout's children are present. Before that, findViewById returns null and
     * the later casts and calls fail.
     */
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_home_update);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_home_update);
        refreshLayout.setColorSchemeResources(R.color.common_f1);

        tipsBar = (CommonTipsBar) findViewById(R.id.common_tip_bar);

        fullLayout = (FrameLayout) findViewById(R.id.full_layout_home_update);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout_home_update);
        // Clicks on these two layouts go to onClick.
        findViewById(R.id.subject_layout_home_update).setOnClickListener(this);
        findViewById(R.id.content_layout_home_update).setOnClickListener(this);

        stateView = (CommonStateView) findViewById(R.id.stateView_home_update);
        // Passes fixed source and state values to the state view; their meaning is defined in
        // CommonStateView.
        stateView.setPageFrom(1);
        stateView.setPageState(1);

        operatingCard = (OperatingCardView) findViewById(R.id.operating_home_update);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subject_layout_home_update:
                // Logs the click, then posts a MainTabEvent with tab 1 through BusProvider.
                UEDAgent.trackCustomKVEvent(context,"home_findTopicsofInterest_click",null,null);
                MainTabEvent event = new MainTabEvent();
                event.tab = 1;
                BusProvider.postMainTabEvent(event);
                break;
            case R.id.content_layout_home_update:
                UEDAgent.trackCustomKVEvent(context,"home_discoverFriendContent_click",null,null);
                // Logs the click, then starts MyFollowActivity with argument 1.
                MyFollowActivity.start(context,1);
                break;
        }

    }

    /**
     * Exactly one of the full and empty layouts is visible after each call.
     */
    public void showEmptyState(boolean showEmpty) {
        if (showEmpty) {
            fullLayout.setVisibility(GONE);
            emptyLayout.setVisibility(VISIBLE);
        } else {
            fullLayout.setVisibility(VISIBLE);
            emptyLayout.setVisibility(GONE);
        }
    }

    public void setErrorListener(CommonStateView.OnErrorListener listener) {
        stateView.setErrorListener(listener);
    }

    public void setPageState(int pageState) {
        stateView.setPageState(pageState);
    }

    public void showNetworkTips() {
        // Shows the network-unavailable message from ErrorMessages in the tips bar.
        tipsBar.showGthTip(ErrorMessages.getNetUnavailableMsg(context));
    }

    public void showTip(String text) {
        tipsBar.showArrowTip(text);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public void setRefreshMargins(int left, int top, int right, int bottom) {
        // The cast requires the parent to give refreshLayout MarginLayoutParams. requestLayout
        // makes the new margins take effect.
        ViewGroup.MarginLayoutParams margin = (MarginLayoutParams) refreshLayout.getLayoutParams();
        margin.setMargins(left, top, right, bottom);
        refreshLayout.requestLayout();
    }
}
