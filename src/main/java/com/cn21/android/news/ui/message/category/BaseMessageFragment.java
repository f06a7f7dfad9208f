package com.cn21.android.news.ui.message.category;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.RedPointEvent;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.ui.main.base.BaseListFragment;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PrefsHelper;

/**
 * Base for message lists. It holds the API service, the current page, and one refreshing flag that
 * pull-to-refresh, load-more and footer retry all check before loading.
 */
public abstract class BaseMessageFragment extends BaseListFragment {

    protected static final  String TAG = BaseMessageFragment.class.getSimpleName();

    protected Context context;
    protected ApiService apiService;

    private BaseCardAdapter adapter;

    public RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Subclasses must clear this on every completion path, or all later loads are ignored.
     */
    protected boolean refreshing;

    /**
     * Starts at 1. Footer retry reloads the first page when it is 1 and the next page otherwise.
     */
    protected int pageNum = 1;



    protected abstract BaseCardAdapter createAdapter();

    @Override
    protected abstract void loadFirstPageData();

    protected abstract void loadMoreData2();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned only here, so subclasses that need context earlier set it themselves.
        context = getActivity();
        apiService = ApiClient.createService(ApiService.class);
        // Attached only if the subclass set recyclerView before this point.
        adapter = createAdapter();
        /** 注释：实例化 LinearLayoutManager */
        if(recyclerView != null){
            recyclerView.setScrollbarFadingEnabled(true);
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        }
    }

    public boolean isRefreshing() { return refreshing;}

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Must run after onActivityCreated has created the adapter; it throws otherwise.
     */
    @Override
    protected void setLoadMoreListener(){
        if (recyclerView == null) {
            throw new IllegalArgumentException("RecyclerView uninitialized");
        }
        if (adapter == null) {
            throw new IllegalArgumentException("The adapter did not create");
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,int dx,int dy){
                super.onScrolled(recyclerView , dx , dy);
                // Only downward scrolls trigger loading.
                if(dy > 0){
                    boolean canLoadMore;
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    int itemCountAll = layoutManager.getItemCount();
                    // Fires once the last adapter position is visible. Example: with 21 items,
                    // position 20 must be on screen.
                    canLoadMore = adapter.hasMore() && lastVisiblePosition >= itemCountAll - 1;
                    if (canLoadMore) {
                        // Offline: footer 1 and no request.
                        if (!NetworkUtil.isNetworkAvailable(context)) {
                            //设置 footer 状态为 network error 状态
                            adapter.setFooterState(1);
                            return;
                        } else {
                            if (!isRefreshing()) {
                                //loading. more
                                refreshing = true;
                                // The flag is set before the call, so further scroll events cannot
                                // start a parallel page load.
                                loadMoreData2();
                            } else {
                                Log.d(TAG, "ignore manually update!");
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) { super.onScrollStateChanged(recyclerView, newState); }
        });
    }

    @Override
    public void setOnRefreshListener(){
        if (mSwipeRefreshLayout == null) {
            throw new IllegalArgumentException("SwipeRefreshLayout uninitialized");
        }
        if (adapter == null) {
            throw new IllegalArgumentException("The adapter did not create");
        }
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() { /**注释：下拉刷新的 Listener */
                // Pull gestures during any load are ignored.
                if(!refreshing){
                    //loading. first page
                    refreshing = true;
                    loadFirstPageData();
                }else{
                    Log.d(TAG, "ignore manually update!");
                }
            }
        });
    }

    /**
     * 列表中是否还有未读消息（status 0 为未读）
     */
    protected boolean hasUnread(java.util.List<com.cn21.android.news.model.MessageEntity> msgs) {
        if (msgs == null) {
            return false;
        }
        for (com.cn21.android.news.model.MessageEntity msg : msgs) {
            if (msg != null && msg.status == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清除红点：type 0 私信，1 评论消息，2 通知（与 MessageReceiver 记数的键和位置相同）
     */
    protected void clearRedPoint(int type) {
        RedPointEvent event = new RedPointEvent();
        event.showType = RedPointEvent.HIDE_RED_POINT;
        if (type == 1) {
            PrefsHelper.putInt("key_msg_comment_amount", 0);
            event.location = RedPointEvent.MESSAGE_COMMENT_POINT;
        } else if (type == 2) {
            PrefsHelper.putInt("key_msg_notification_amount", 0);
            event.location = RedPointEvent.MESSAGE_NOTIFICATION_POINT;
        } else {
            PrefsHelper.putInt("key_msg_chat_amount", 0);
            event.location = RedPointEvent.MESSAGE_CHAT_POINT;
        }
        BusProvider.setRedPoint(event);
    }

    /**
     * 底部 footer 点击时重新加载
     */
    public BaseCardAdapter.OnItemClickListener itemClickListener = new BaseCardAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The footer tag is an Integer state. States 1 (network error) and 3 (failure) retry;
            // other states do nothing.
            int type = (Integer) view.getTag();
            switch (type) {
                case 1:
                case 3:{
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        showShortToast(getString(R.string.net_not_available));
                    }else if (refreshing){
                        showShortToast("请稍后重试");
                    }else{
                        // The footer is reset to 0 before reloading. Past page one, loadMoreData2
                        // increments pageNum again and so re-requests the failed page.
                        adapter.setFooterState(0);
                        if (pageNum == 1) {
                            loadFirstPageData();
                        } else {
                            loadMoreData2();
                        }
                    }
                }
                break;
            }
        }
    };


}
