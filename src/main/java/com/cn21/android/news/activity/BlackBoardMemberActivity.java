/*
 * Shows the members of one topic, 20 per page, and lets the user make a member an admin or turn an
 * admin back into a member. refresh and loadMore set pageNo and call loadMembers. Its reply goes
 * through onMembersResponse or onMembersError and then to renderMembers, onEmptyResult or
 * onRequestFailed. When a later page fails or comes back empty, pageNo steps back so the next
 * loadMore asks for that page again. A follow-button click goes through FollowClickListener to
 * onItemClick, which calls toggleFollow or cancelFollow according to topicPerm; both send the
 * change with sendFollowRequest and, on success, move the row between the adapter's admin and
 * member lists. A successful change sets modifyResult, which exit hands back to the caller as a
 * result.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.list.BlackBoardMemberAdapter;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.BlackBoardMemberListRes;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.FollowBtnView;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.decoration.DividerItemDecoration2;
import com.cn21.android.news.view.recycler.ListAdapter;
import com.cn21.android.news.view.recycler.OnItemClickListener2;

import java.util.HashMap;
import java.util.Map;

public class BlackBoardMemberActivity
  extends BaseListActivity
{
  // true while a permission change request is in flight
  static boolean busy = false;
  private String topicId;
  /**
   * Read from the launch intent with a default of 1, and sent back in the result extras by exit.
   */
  private int listType;
  private retrofit2.Call<BlackBoardMemberListRes> memberCall;
  private retrofit2.Call<BaseEntity> opCall;
  private ToolBarView toolBar;
  private CommonStateView stateView;
  BlackBoardMemberAdapter adapter;
  private String title;
  /**
   * Stays 0 until a permission change succeeds, when sendFollowRequest sets it to 1; any nonzero
   * value makes exit return result code 8209 carrying this value.
   */
  public int modifyResult = 0;
  
  /**
   * Handles follow-button clicks; createAdapter2 sets it on the adapter apart from the row click,
   * which opens a profile.
   */
  private OnItemClickListener2 clickListener = new FollowClickListener(this);
  private Intent intent;
  private Context context;
  
  /**
   * Makes a member an admin with opType 1. busy is set first so onItemClick drops further clicks
   * until sendFollowRequest clears it. On success the entity's topicPerm becomes 1, it leaves
   * memberList and is inserted at index 1 of adminList, its row moves from position to adapter
   * position 2, and the button takes the selected style.
   */
  private void toggleFollow(final Context ctx, final View view, String topic, final BlackBoardMemberListRes.BlackBoardMemberEntity entity, final int position)
  {
    busy = true;
    sendFollowRequest(ctx, view, entity.openid, topic, 1, entity, new OperationCallback()
    {
      @Override
      public void onSuccess()
      {
        entity.topicPerm = 1;
        adapter.memberList.remove(entity);
        adapter.adminList.add(1, entity);
        adapter.notifyItemMoved(position, 2);
        ((FollowBtnView)view).setSelectedStyle(84, 26);
      }
      
      @Override
      public void onFailure()
      {
        ToastUtils.show(ctx, ctx.getResources().getString(R.string.black_board_set_admin_failed));
      }
    });
  }
  
  /**
   * type is stored as the listType extra and is also the request code; ctx is cast to Activity for
   * startForResult, so it must be one.
   */
  public static void start(Context ctx, String topic, String blackBoardTitle, int type)
  {
    Intent startIntent = new Intent(ctx, BlackBoardMemberActivity.class);
    startIntent.putExtra("tpid", topic);
    startIntent.putExtra("BlackBoardTitle", blackBoardTitle);
    startIntent.putExtra("listType", type);
    ActivityUtils.startForResult((Activity)ctx, startIntent, type);
  }
  
  /**
   * Page 1 replaces the adapter's data and later pages append to it. A page of 20 or more users
   * counts as full and sets footer state 0 so loading can continue. A shorter page hides the
   * footer on page 1 and sets footer state 2 on later pages; for example, page 3 returning 7 users
   * appends them and sets state 2. If the network is down at this point, the footer is set to
   * state 1 last, overriding the choice above.
   */
  private void renderMembers(BlackBoardMemberListRes res, boolean showContent)
  {
    if (res.users != null)
    {
      if (pageNo == 1)
      {
        if (res.users.size() > 0) {
          adapter.setMembers(res.topicPerm, res.users);
        } else if (showContent) {
          stateView.setPageState(0);
        }
        if (res.users.size() >= 20) {
          adapter.setFooterState(0);
        } else {
          adapter.showFooter(false);
        }
      }
      else if (res.users.size() >= 20)
      {
        adapter.addMembers(res.users);
      }
      else if (res.users.size() > 0)
      {
        adapter.addMembers(res.users);
        adapter.setFooterState(2);
      }
      else
      {
        adapter.setFooterState(2);
      }
      if (!NetworkUtils.isConnected(context)) {
        adapter.setFooterState(1);
      }
    }
  }
  
  /**
   * Turns an admin back into a member with opType 0. On success topicPerm becomes 2, the entity
   * leaves adminList and goes to the front of memberList, and its row moves to adminList.size() +
   * 1, counted after the removal; with three admins left, the row lands at position 4.
   */
  private void cancelFollow(final Context ctx, final View view, String topic, final BlackBoardMemberListRes.BlackBoardMemberEntity entity, final int position)
  {
    busy = true;
    sendFollowRequest(ctx, view, entity.openid, topic, 0, entity, new OperationCallback()
    {
      @Override
      public void onSuccess()
      {
        entity.topicPerm = 2;
        ((FollowBtnView)view).setNormalStyle(84, 26);
        adapter.adminList.remove(entity);
        adapter.memberList.add(0, entity);
        adapter.notifyItemMoved(position, adapter.adminList.size() + 1);
      }
      
      @Override
      public void onFailure()
      {
        ToastUtils.show(ctx, ctx.getResources().getString(R.string.black_board_cancel_admin_failed));
      }
    });
  }
  
  private void onMembersReady(BlackBoardMemberListRes res)
  {
    renderMembers(res, true);
  }
  
  /**
   * The title falls back to a fixed string when the extra is missing or empty.
   */
  private void readIntent()
  {
    intent = getIntent();
    title = TextUtils.isEmpty(intent.getStringExtra("BlackBoardTitle")) ? "粉丝"
        : intent.getStringExtra("BlackBoardTitle");
    topicId = intent.getStringExtra("tpid");
    listType = intent.getIntExtra("listType", 1);
  }
  
  private void initToolBar()
  {
    toolBar = ((ToolBarView)findViewById(R.id.user_list_toolbar));
    setSupportActionBar(toolBar);
    toolBar.setCenterTitleTxt(title);
    toolBar.setRightTxtVisibility(8);
    toolBar.setClickListener(new ToolBarListener()
    {
      @Override
      public void onLeftClick()
      {
        exit();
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
        if (!NetworkUtils.isConnected(BlackBoardMemberActivity.this))
        {
          showToast(getString(R.string.net_not_available));
          return;
        }
        refresh();
      }
    });
  }
  
  private void initRecyclerView()
  {
    recyclerView = ((RecyclerView)findViewById(R.id.black_board_recycler_view));
    recyclerView.addItemDecoration(new DividerItemDecoration2(this, R.drawable.recycleview_divider_light_half));
    refreshLayout = ((SwipeRefreshLayout)findViewById(R.id.black_board_refresh_layout));
    refreshLayout.setColorSchemeResources(new int[] { R.color.common_f1 });
  }
  
  /**
   * Offline, it stops the loading and refresh indicators, takes back the pageNo step that loadMore
   * made, and sets footer state 1. If the adapter holds two or fewer items, it also shows a toast
   * and switches the page to state 3. Online, it asks for page pageNo of 20 for topicId, and the
   * reply goes to onMembersResponse or onMembersError.
   */
  private void loadMembers()
  {
    if (!NetworkUtils.isConnected(context))
    {
      setLoading(false);
      if (pageNo > 1) {
        pageNo -= 1;
      }
      adapter.setFooterState(1);
      refreshLayout.setRefreshing(false);
      if (adapter.getDataCount() <= 2)
      {
        ToastUtils.show(context, getResources().getString(R.string.net_not_available));
        stateView.setPageState(3);
      }
      return;
    }
    Map params = new HashMap();
    params.put("openid", AccountUtils.getOpenId());
    params.put("tpid", topicId);
    params.put("pageSize", String.valueOf(20));
    params.put("pageNo", String.valueOf(pageNo));
    memberCall = getApiService().getTopicMembers(RequestParamUtils.buildParams(context, params));
    memberCall.enqueue(new ApiCallback<BlackBoardMemberListRes>()
    {
      @Override
      public void onFailure()
      {
        onMembersError();
      }
      
      @Override
      public void onSuccess(BlackBoardMemberListRes res)
      {
        onMembersResponse(res);
      }
    });
  }
  
  /**
   * On page 1 an empty list shows page state 2. On later pages the footer gets state 2 and pageNo
   * steps back, so a page past the end does not count as loaded.
   */
  private void onEmptyResult()
  {
    loading = false;
    refreshLayout.setRefreshing(false);
    if (pageNo == 1) {
      stateView.setPageState(2);
    }
    if (pageNo > 1)
    {
      adapter.setFooterState(2);
      pageNo -= 1;
    }
  }
  
  /**
   * Shared failure path: it sets footer state 1 and rolls pageNo back past the failed page. The
   * full-page error state 3 and the toast appear only when the adapter holds two or fewer items,
   * so a list that already shows data stays visible.
   */
  private void onRequestFailed()
  {
    loading = false;
    refreshLayout.setRefreshing(false);
    adapter.setFooterState(1);
    if (pageNo > 1) {
      pageNo -= 1;
    }
    if (adapter.getDataCount() <= 2)
    {
      ToastUtils.show(context, getResources().getString(R.string.net_not_available));
      stateView.setPageState(3);
    }
  }
  
  @Override
  protected ListAdapter createAdapter()
  {
    return createAdapter2();
  }
  
  /**
   * ctx is cast to BaseActivity3 to reach its API service. busy is cleared on every reply. A
   * transport failure or a null body calls callback.onFailure. A body the server rejected only
   * toasts its msg and calls neither callback, so the row stays as it was. Only a succeeded body
   * sets modifyResult and calls onSuccess.
   */
  public void sendFollowRequest(final Context ctx, View view, String otherOpenid, String topic, int opType, BlackBoardMemberListRes.BlackBoardMemberEntity entity, final OperationCallback callback)
  {
    Map params = new HashMap();
    params.put("openid", AccountUtils.getOpenId());
    params.put("tpid", topic);
    params.put("otherOpenid", otherOpenid);
    params.put("opType", String.valueOf(opType));
    opCall = ((BaseActivity3)ctx).getApiService().updateMemberPerm(RequestParamUtils.buildParams(ctx, params));
    opCall.enqueue(new ApiCallback<BaseEntity>()
    {
      @Override
      public void onFailure()
      {
        busy = false;
        callback.onFailure();
      }
      
      @Override
      public void onSuccess(BaseEntity result)
      {
        busy = false;
        if (result != null)
        {
          if (result.succeed())
          {
            modifyResult = 1;
            callback.onSuccess();
          }
          else
          {
            ToastUtils.show(ctx, result.msg);
          }
        }
        else
        {
          callback.onFailure();
        }
      }
    });
  }
  
  /**
   * The row's entity comes from the view's tag. Clicks are ignored while busy; topicPerm 2 leads
   * to toggleFollow, 1 to cancelFollow, and any other value does nothing.
   */
  public void onItemClick(View view, int position)
  {
    BlackBoardMemberListRes.BlackBoardMemberEntity entity = (BlackBoardMemberListRes.BlackBoardMemberEntity)view.getTag();
    if (entity != null)
    {
      if (NetworkUtils.isConnected(context))
      {
        if (!busy)
        {
          if (entity.topicPerm == 2) {
            toggleFollow(context, view, topicId, entity, position);
          } else if (entity.topicPerm == 1) {
            cancelFollow(context, view, topicId, entity, position);
          }
        }
      }
      else
      {
        ToastUtils.show(context, context.getResources().getString(R.string.net_not_available));
      }
    }
  }
  
  public void onMembersResponse(BlackBoardMemberListRes res)
  {
    // A reply that arrives after the activity has begun finishing is dropped, so no views are
    // touched.
    if (((BaseActivity3)context).isFinishing()) {
      return;
    }
    loading = false;
    refreshLayout.setRefreshing(false);
    // A succeeded response with an empty users list goes to onEmptyResult; a null or failed one
    // goes to onRequestFailed.
    if ((res != null) && (res.succeed()))
    {
      if (ListUtils.isEmpty(res.users))
      {
        onEmptyResult();
        return;
      }
      stateView.setPageState(0);
      if (pageNo == 1) {
        LogUtils.debug(logTag, "--ReadNetData:");
      }
      onMembersReady(res);
      return;
    }
    onRequestFailed();
  }
  
  @Override
  protected void refresh()
  {
    pageNo = 1;
    refreshLayout.setRefreshing(true);
    loadMembers();
  }
  
  @Override
  protected void loadMore()
  {
    pageNo += 1;
    loadMembers();
  }
  
  /**
   * Row clicks open the tapped user's profile by the openid in the row's tag, and follow-button
   * clicks go to clickListener. The adapter is built from topicId and title, so readIntent must
   * have run first.
   */
  protected BlackBoardMemberAdapter createAdapter2()
  {
    adapter = new BlackBoardMemberAdapter(this, topicId, title);
    adapter.setHeaderPadding(headerPadding);
    adapter.setOnItemClickListener(new OnItemClickListener2()
    {
      @Override
      public void onItemClick(View view, int position)
      {
        BlackBoardMemberListRes.BlackBoardMemberEntity entity = (BlackBoardMemberListRes.BlackBoardMemberEntity)view.getTag();
        UserInfoActivity.launch(BlackBoardMemberActivity.this, entity.openid);
      }
    });
    adapter.setOnFollowClickListener(clickListener);
    return adapter;
  }
  
  /**
   * When modifyResult is nonzero, it puts listType and modify_result on the activity's launch
   * intent and sets result 8209 before finishing; otherwise it finishes without setting a result.
   */
  @Override
  public void exit()
  {
    if (modifyResult != 0)
    {
      intent.putExtra("listType", listType);
      intent.putExtra("modify_result", modifyResult);
      setResult(8209, intent);
      finish();
      return;
    }
    finish();
  }
  
  public void onMembersError()
  {
    if (((BaseActivity3)context).isFinishing()) {
      return;
    }
    onRequestFailed();
  }
  
  @Override
  public void onBackPressed()
  {
    exit();
    super.onBackPressed();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_black_board_member);
    context = this;
    // readIntent runs before the views are set up because the toolbar title and the adapter read
    // the fields it fills; refresh then starts loading page 1.
    readIntent();
    initRecyclerView();
    initToolBar();
    initStateView();
    initList();
    initLoadMoreListener();
    refresh();
    initRefreshListener();
  }
  
  /**
   * Static holder that passes follow-button clicks on to the activity's onItemClick.
   */
  static class FollowClickListener
    implements OnItemClickListener2
  {
    final BlackBoardMemberActivity activity;
    
    FollowClickListener(BlackBoardMemberActivity memberActivity)
    {
      activity = memberActivity;
    }
    
    @Override
    public void onItemClick(View view, int position)
    {
      activity.onItemClick(view, position);
    }
  }
}
