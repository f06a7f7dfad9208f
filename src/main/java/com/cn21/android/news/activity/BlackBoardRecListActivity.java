/*
 * Lists topics 50 per page and opens one when it is tapped. When itemId is 0 it shows the
 * recommended list; otherwise it shows the topics of that item. refresh resets pageNo to 1 and
 * loadMore advances it; both call loadTopics, whose reply goes through onTopicsResponse into
 * renderTopics, or to onRequestFailed, where a failed later page rolls pageNo back. The activity
 * registers with the event bus in onCreate and unregisters in onDestroy, and a login event of type
 * 1 reloads from page 1.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.list.BlackBoardRecListAdapter;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.LoginEvent;
import com.cn21.android.news.model.BlackBoardEntity;
import com.cn21.android.news.model.TopicListRes;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.recycler.ListAdapter;
import com.cn21.android.news.view.recycler.OnItemClickListener2;
import com.cn21.ued.apm.util.UEDAgent;

import java.util.HashMap;
import java.util.Map;

public class BlackBoardRecListActivity
  extends BaseListActivity
{
  CommonStateView stateView;
  private ToolBarView toolBar;
  private BlackBoardRecListAdapter adapter;
  /**
   * 0 asks for request type 2; any other value asks for type 4 with this itemId, and the adapter
   * is built with true.
   */
  private int itemId;
  private String itemName;
  private retrofit2.Call<TopicListRes> recCall;
  public OnItemClickListener2 clickListener = new TopicClickListener(this);
  
  /**
   * Opens the list for itemId 0 with the default recommended title.
   */
  public static void start(Context ctx)
  {
    start(ctx, 0, ctx.getString(R.string.black_board_rec_title));
  }
  
  public static void start(Context ctx, int id, String name)
  {
    Intent startIntent = new Intent(ctx, BlackBoardRecListActivity.class);
    startIntent.putExtra("itemId", id);
    startIntent.putExtra("itemName", name);
    ActivityUtils.start((Activity)ctx, startIntent);
  }
  
  /**
   * The branch depends on the size of the list. With 50 or more topics the page is full: page 1
   * sets the data, later pages append, and the footer gets state 0. A shorter but nonempty list
   * sets the data and hides the footer on page 1, or appends and sets footer state 2 on later
   * pages; for example, page 2 with 12 topics appends them and shows footer state 2. An empty list
   * shows page state 2 on page 1 and footer state 2 later. A null list shows page state 3 on page
   * 1, or rolls pageNo back on later pages, with footer state 3. If the network is down
   * afterwards, a later page rolls pageNo back and the footer becomes state 1.
   */
  private void renderTopics(TopicListRes res)
  {
    if ((res.list != null) && (res.list.size() >= 50))
    {
      stateView.setPageState(0);
      if (pageNo == 1) {
        adapter.setTopics(res.list);
      } else {
        adapter.addTopics(res.list);
      }
      adapter.showFooter(true);
      adapter.setFooterState(0);
    }
    else if ((res.list != null) && (res.list.size() > 0))
    {
      stateView.setPageState(0);
      if (pageNo == 1)
      {
        adapter.showFooter(false);
        adapter.setTopics(res.list);
      }
      else
      {
        adapter.addTopics(res.list);
        adapter.showFooter(true);
        adapter.setFooterState(2);
      }
    }
    else if ((res.list != null) && (res.list.size() == 0))
    {
      stateView.setPageState(0);
      if (pageNo == 1)
      {
        stateView.setPageState(2);
        adapter.setFooterState(2);
      }
      else
      {
        adapter.showFooter(true);
        adapter.setFooterState(2);
      }
    }
    else
    {
      if (pageNo == 1) {
        stateView.setPageState(3);
      } else {
        pageNo -= 1;
      }
      adapter.showFooter(true);
      adapter.setFooterState(3);
    }
    if (!NetworkUtils.isConnected(this))
    {
      if (pageNo > 1) {
        pageNo -= 1;
      }
      adapter.setFooterState(1);
    }
  }
  
  private void initToolBar()
  {
    toolBar = ((ToolBarView)findViewById(R.id.black_board_rec_toolbar));
    setSupportActionBar(toolBar);
    toolBar.setCenterTitleTxt(itemName);
    toolBar.setRightTxtVisibility(8);
    toolBar.setClickListener(new ToolBarListener()
    {
      @Override
      public void onLeftClick()
      {
        BlackBoardRecListActivity.this.exit();
      }
      
      @Override
      public void onRightClick() {}
      
      @Override
      public void onCenterClick() {}
    });
  }
  
  private void initStateView()
  {
    stateView = ((CommonStateView)findViewById(R.id.black_board_state_view));
    stateView.setPageFrom(0);
    stateView.setPageState(1);
    stateView.setErrorListener(new ErrorRetryListener()
    {
      @Override
      public void onRetry()
      {
        if (!NetworkUtils.isConnected(BlackBoardRecListActivity.this))
        {
          showToast(getString(R.string.net_not_available));
          return;
        }
        // Puts the view back in state 1 before reloading.
        stateView.setPageState(1);
        refresh();
      }
    });
  }
  
  private void initRecyclerView()
  {
    recyclerView = ((RecyclerView)findViewById(R.id.black_board_recycler_view));
    refreshLayout = ((SwipeRefreshLayout)findViewById(R.id.black_board_refresh_layout));
    refreshLayout.setColorSchemeResources(new int[] { R.color.common_f1 });
  }
  
  /**
   * Offline, it shows page state 3 only when the adapter is empty, takes back loadMore's pageNo
   * step, sets footer state 1, and stops both indicators before returning.
   */
  private void loadTopics()
  {
    if (!NetworkUtils.isConnected(this))
    {
      if (adapter.getDataCount() == 0) {
        stateView.setPageState(3);
      }
      if (pageNo > 1) {
        pageNo -= 1;
      }
      setLoading(false);
      adapter.setFooterState(1);
      refreshLayout.setRefreshing(false);
      return;
    }
    Map params = new HashMap();
    params.put("openid", AccountUtils.getOpenId());
    params.put("pageSize", "50");
    params.put("pageNo", "" + pageNo);
    if (itemId == 0)
    {
      params.put("type", "2");
    }
    else
    {
      params.put("type", "4");
      params.put("itemId", "" + itemId);
    }
    recCall = apiService.getTopicList(RequestParamUtils.buildParams(this, params));
    recCall.enqueue(new ApiCallback<TopicListRes>()
    {
      @Override
      public void onFailure()
      {
        onRequestFailed();
      }
      
      @Override
      public void onSuccess(TopicListRes res)
      {
        onTopicsResponse(res);
      }
    });
  }
  
  @Override
  protected ListAdapter createAdapter()
  {
    adapter = new BlackBoardRecListAdapter(this, itemId != 0);
    adapter.setOnItemClickListener(clickListener);
    adapter.setHeaderPadding(headerPadding);
    return adapter;
  }
  
  /**
   * Dropped once the activity is finishing. Unlike onRequestFailed, a null or unsuccessful reply
   * sets page state 3 even when data is already on screen.
   */
  public void onTopicsResponse(TopicListRes res)
  {
    if (isFinishing()) {
      return;
    }
    setLoading(false);
    refreshLayout.setRefreshing(false);
    if ((res != null) && (res.succeed()))
    {
      renderTopics(res);
      return;
    }
    stateView.setPageState(3);
  }
  
  @Override
  public void refresh()
  {
    pageNo = 1;
    refreshLayout.setRefreshing(true);
    loadTopics();
  }
  
  @Override
  public void loadMore()
  {
    pageNo += 1;
    loadTopics();
  }
  
  /**
   * Transport failure: on a later page it only rolls pageNo back and leaves the shown data alone.
   * On page 1 it shows state 3 only when nothing has loaded.
   */
  public void onRequestFailed()
  {
    if (isFinishing()) {
      return;
    }
    setLoading(false);
    refreshLayout.setRefreshing(false);
    if (pageNo > 1)
    {
      pageNo -= 1;
      return;
    }
    if (adapter.getDataCount() == 0) {
      stateView.setPageState(3);
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_black_board_rec_list);
    // The extras are read before the toolbar, createAdapter and loadTopics use them.
    itemId = getIntent().getIntExtra("itemId", 0);
    itemName = getIntent().getStringExtra("itemName");
    initToolBar();
    initStateView();
    initRecyclerView();
    initList();
    initRefreshListener();
    initLoadMoreListener();
    refresh();
    EventBusHelper.register(this);
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    EventBusHelper.unregister(this);
  }
  
  /**
   * Otto calls this while the activity is registered; only events of type 1 trigger a reload.
   */
  @com.squareup.otto.Subscribe
  public void onLogon(LoginEvent event)
  {
    if ((event != null) && (event.type == 1)) {
      refresh();
    }
  }
  
  static class TopicClickListener
    implements OnItemClickListener2
  {
    final BlackBoardRecListActivity activity;
    
    TopicClickListener(BlackBoardRecListActivity recListActivity)
    {
      activity = recListActivity;
    }
    
    /**
     * Opens the topic whose tpid is on the BlackBoardEntity in the row's tag, then records a
     * custom analytics event for the click.
     */
    @Override
    public void onItemClick(View view, int position)
    {
      BlackBoardEntity entity = (BlackBoardEntity)view.getTag();
      BlackBoardActivity.start(activity, entity.tpid);
      UEDAgent.trackCustomKVEvent(activity, "blackboardlist_click", null);
      LogUtils.debug(activity.logTag, "--UED : blackboardlist_click");
    }
  }
}
