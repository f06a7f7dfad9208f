/*
 * Shows a paged list of users in one of two modes chosen by the page_from extra. Mode 1 lists new
 * friends; mode 2 lists the users of a card given by card_item_id and titled by page_title.
 * onCreate reads the extras, builds the views, adapter and load-more, then calls onRefresh.
 * onRefresh and onLoadMore set pageNum and call loadUsers, whose callback goes to onUsersLoaded or
 * onRequestFailed, and from there to handleUsers, onEmptyResult or onLoadError to update the
 * adapter's tailer and the state view. Follow buttons in rows go through onFollowClick to the
 * static follow and unfollow helpers, which share the static requesting flag so only one follow
 * change runs at a time.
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
import com.cn21.android.news.adapter.user.UserListAdapter;
import com.cn21.android.news.manage.ArticleConverter;
import com.cn21.android.news.manage.FollowManager2;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.NewFriendFollowEvent;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.ActivityUtil;
import com.cn21.android.news.utils.ListUtil;
import com.cn21.android.news.utils.LoginUtil;
import com.cn21.android.news.utils.NetUtil;
import com.cn21.android.news.utils.ParamUtil;
import com.cn21.android.news.utils.SharedPrefUtil;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.FollowBtnView;
import com.cn21.android.news.view.OnStateButtonClickListener;
import com.cn21.android.news.view.OnStateErrorListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.BaseListAdapter;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.cn21.android.news.view.decoration.DividerItemDecoration2;

import java.util.HashMap;
import java.util.Map;

public class CommonUserListActivity extends BaseListActivity {

    /**
     * Set to this activity in initIntentExtras; the callbacks cast it to BaseActivity3 to read
     * isFinishing and requestTag.
     */
    private Context context;

    /**
     * 1 selects the new-friend list and 2 the card list; this value picks searchType, title, the
     * state view setup, the adapter mode and the extra request parameter.
     */
    private int pageFrom = 1;
    private int cardItemId;
    private String pageTitle;
    /**
     * Sent as the searchType request parameter: initIntentExtras sets it to 15 in mode 1 and 16 in
     * mode 2.
     */
    private int searchType;
    private String title;

    private ToolBarView toolBar;
    private CommonStateView stateView;

    private UserListAdapter adapter;

    /**
     * Static, so every instance of this activity shares it. follow and unfollow set it before
     * their request, each result or failure path clears it, and onFollowClick ignores taps while
     * it is true.
     */
    public static boolean requesting = false;
    /**
     * Holds the most recent user-list call started by loadUsers.
     */
    private retrofit2.Call<FriendsInfoListEntity> request;

    /**
     * 跳转新朋友列表
     *
     * @param fromContext
     */
    public static void start(Context fromContext, int pageFrom) {
        // The context is cast to Activity, so callers must pass an activity. Only page_from is
        // set, which is enough for mode 1, where the card id and title are not read.
        Intent intent = new Intent(fromContext, CommonUserListActivity.class);
        intent.putExtra("page_from", pageFrom);
        ActivityUtil.startActivity((Activity) fromContext, intent);
    }

    /**
     * 跳转朋友精选列表
     *
     * @param fromContext
     * @param pageFrom
     * @param cardItemId
     * @param pageTitle
     */
    public static void startWithCard(Context fromContext, int pageFrom, int cardItemId, String pageTitle) {
        // Mode 2 needs all three extras: cardItemId is sent with each request and pageTitle
        // becomes the toolbar title.
        Intent intent = new Intent(fromContext, CommonUserListActivity.class);
        intent.putExtra("page_from", pageFrom);
        intent.putExtra("card_item_id", cardItemId);
        intent.putExtra("page_title", pageTitle);
        ActivityUtil.startActivity((Activity) fromContext, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_user_list);
        // Extras are read first because initToolBar shows title, and initStateView and loadUsers
        // branch on pageFrom, all of which are set here.
        initIntentExtras();
        initRecyclerView();
        initToolBar();
        initStateView();

        initAdapter();
        initLoadMore();

        // The first page is requested at once; initStateView has already put the state view into
        // its loading state.
        onRefresh();
        onInitFinished();
    }

    /**
     * 处理Intent传递进来的变量
     */
    private void initIntentExtras() {
        context = this;
        pageFrom = getIntent().getIntExtra("page_from", 1);
        cardItemId = getIntent().getIntExtra("card_item_id", 0);
        pageTitle = getIntent().getStringExtra("page_title");

        switch (pageFrom) {
            case 1://新朋友列表
                searchType = 15;
                title = "新朋友";
                // Opening the new-friend list clears the new-friend marker before any data loads:
                // it posts an event of type 2 and resets the stored flag.
                NewFriendFollowEvent event = new NewFriendFollowEvent();
                event.type = 2;
                EventBusHelper.post(event);
                SharedPrefUtil.setHasNewFriend(false);
                break;
            case 2://精选用户列表
                searchType = 16;
                title = pageTitle;
                break;
            default:
                break;
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.user_list);
        recyclerView.addItemDecoration(new DividerItemDecoration2(this, R.drawable.recycleview_divider_light_half));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.common_f1);
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.user_list_toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(title);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.state_view);
        // In mode 1 the state view is given 16 and its button opens MyQRCodeActivity; any other
        // mode gets 0 and no button action.
        if (pageFrom == 1) {
            stateView.setPageFrom(16);
            stateView.setOnButtonClickListener(new OnStateButtonClickListener() {
                @Override
                public void onButtonClick() {
                    MyQRCodeActivity.start(CommonUserListActivity.this, 0);
                }
            });
        } else {
            stateView.setPageFrom(0);
        }
        //加载界面
        stateView.setPageState(1);
        stateView.setErrorListener(new OnStateErrorListener() {
            @Override
            public void onRetry() {
                // Retry checks the network first; it only refreshes when the network is up and
                // otherwise just shows a toast.
                if (!NetUtil.isNetworkAvailable(CommonUserListActivity.this)) {
                    showToast(getString(R.string.net_not_available));
                } else {
                    onRefresh();
                }
            }
        });
    }

    @Override
    protected BaseListAdapter newAdapter() {
        return createAdapter();
    }

    /**
     * Routes the follow button in each row to onFollowClick; a tap on the row itself goes to the
     * listener set in createAdapter instead.
     */
    private OnItemClickListener2 itemListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            onFollowClick(view, position);
        }
    };

    /**
     * 关注按钮点击
     *
     * @param view
     * @param position
     */
    public void onFollowClick(View view, int position) {
        // The row's UserItem is read from the view's tag; without one the tap does nothing. Checks
        // run in order: login, network, then the in-flight flag. isConcern then picks the action:
        // 1 means already followed and leads to unfollow, any other value leads to follow.
        final FriendsInfoListEntity.UserItem entity = (FriendsInfoListEntity.UserItem) view.getTag();
        if (entity != null) {
            if (!LoginUtil.isLogin()) {
                LoginUtil.toLogin(context);
                return;
            }
            if (!NetUtil.isNetworkAvailable(context)) {
                ToastUtil.show(context, context.getResources().getString(R.string.net_not_available));
                return;
            }
            if (requesting) return;
            if (entity.isConcern != 1) {
                follow(context, view, entity);
            } else {
                unfollow(context, view, entity);
            }
        }
    }

    /**
     * 处理获取记录结果
     *
     * @param bean
     */
    public void onUsersLoaded(FriendsInfoListEntity bean) {
        // Results that arrive after the activity began finishing are dropped. A success with a
        // non-empty users list sets state 0 and goes to handleUsers, a success with no users goes
        // to onEmptyResult, and a null or failed bean goes to onLoadError.
        if (((BaseActivity3) context).isFinishing()) return;

        isLoading = false;
        refreshLayout.setRefreshing(false);
        if (bean != null && bean.succeed()) {//成功
            if (!ListUtil.isEmpty(bean.users)) {//非空
                stateView.setPageState(0);
                handleUsers(bean);
            } else {
                onEmptyResult();
            }
        } else {//数据获取失败
            onLoadError();
        }
    }

    @Override
    protected void onRefresh() {
        // A refresh always restarts at page 1, so handleUsers replaces the list rather than
        // appending to it.
        pageNum = 1;
        refreshLayout.setRefreshing(true);
        loadUsers();
    }

    @Override
    protected void onLoadMore() {
        // pageNum is raised before the request. onEmptyResult and onLoadError lower it again when
        // that page yields nothing, so the next load-more asks for the same page.
        pageNum++;
        loadUsers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Refreshes only when the returning screen set resultCode 200 and a login_state extra of
        // 1, so the list and its follow states are reloaded after that result.
        if (resultCode == 200) {
            if (intent.getIntExtra("login_state", -1) == 1) {
                onRefresh();
            }
        }
    }

    protected UserListAdapter createAdapter() {
        // The mode passed to UserListAdapter mirrors pageFrom, 1 or 2.
        if (pageFrom == 1) {
            adapter = new UserListAdapter(this, 1);
        } else if (pageFrom == 2) {
            adapter = new UserListAdapter(this, 2);
        }
        adapter.setTailerEnabled(isHideFollowView);
        // Tapping a row opens that user's profile by openid; taps on the follow button go to
        // itemListener instead.
        adapter.setOnItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                FriendsInfoListEntity.UserItem entity = (FriendsInfoListEntity.UserItem) view.getTag();
                if (entity != null) {
                    UserInfoActivity.launch(CommonUserListActivity.this, entity.openid);
                }
            }
        });
        adapter.setOnFollowClickListener(itemListener);

        return adapter;
    }

    public void onRequestFailed() {
        // Failure path of the loadUsers callback: it is ignored once the activity is finishing,
        // and otherwise handled the same way as a failed bean.
        if (((BaseActivity3) context).isFinishing()) return;
        onLoadError();
    }

    private void loadUsers() {
        // Offline, no request is sent. The load flag and spinner are cleared and the tailer shows
        // state 1; the toast and the full-screen state 3 appear only while the list is empty, so
        // rows already shown stay.
        if (!NetUtil.isNetworkAvailable(context)) {
            setLoading(false);
            adapter.setTailerState(1);
            refreshLayout.setRefreshing(false);
            if (adapter.getDataCount() == 0) {
                ToastUtil.show(context, getResources().getString(R.string.net_not_available));
                stateView.setPageState(3);
            }
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("openid", SharedPrefUtil.getOpenId());
            params.put("searchType", String.valueOf(searchType));
            // A page size of 20 is the same threshold handleUsers uses to decide whether another
            // page may exist.
            params.put("pageSize", String.valueOf(20));
            params.put("pageNum", String.valueOf(pageNum));
            // Mode 1 adds isNew=0 and mode 2 adds the card id; any other mode sends neither.
            if (pageFrom == 1) {
                params.put("isNew", String.valueOf(0));
            } else if (pageFrom == 2) {
                params.put("cardItemId", cardItemId + "");
            }
            // The map actually sent is the one returned by ParamUtil.buildRequestParams, built
            // from these entries.
            Map<String, String> realParams = ParamUtil.buildRequestParams(context, params);

            request = getApiService().getUserList(realParams);
            request.enqueue(new ApiCallback<FriendsInfoListEntity>() {
                @Override
                public void onFailure() {
                    onRequestFailed();
                }

                @Override
                public void onSuccess(FriendsInfoListEntity bean) {
                    onUsersLoaded(bean);
                }
            });
        }
    }

    /**
     * 处理获取到的记录集合
     *
     * @param bean
     */
    private void handleUsers(final FriendsInfoListEntity bean) {
        // On page 1 the list is replaced: a full page of 20 or more sets tailer state 0 so more
        // can load, and a shorter page turns the tailer off. On later pages rows are appended, and
        // a page under 20 sets tailer state 2. For example, with 45 users, pages 1 and 2 bring 20
        // each, and page 3 brings 5 and sets state 2. Users pass through ArticleConverter before
        // they reach the adapter.
        if (bean.users != null) {
            if (pageNum == 1) {
                if (bean.users.size() > 0) {
                    ArticleConverter.getInstance().convertUsers(bean.users);
                    adapter.setData(bean.users);
                }

                if (bean.users.size() >= 20) {
                    adapter.setTailerState(0);
                } else {
                    adapter.setTailerEnabled(false);
                }
            } else {
                if (bean.users.size() >= 20) {
                    ArticleConverter.getInstance().convertUsers(bean.users);
                    adapter.addData(bean.users);
                } else if (bean.users.size() > 0) {
                    ArticleConverter.getInstance().convertUsers(bean.users);
                    adapter.addData(bean.users);
                    adapter.setTailerState(2);
                } else {
                    adapter.setTailerState(2);
                }
            }
            // A network loss seen after the data arrived overrides the tailer with state 1.
            if (!NetUtil.isNetworkAvailable(context)) {
                adapter.setTailerState(1);
            }
        }
    }

    /**
     * 获取记录为空时候的操作
     */
    public void onEmptyResult() {
        isLoading = false;
        refreshLayout.setRefreshing(false);

        // On page 1 the whole screen switches to state 2. On a later page the tailer shows state 2
        // and pageNum steps back; for example, an empty page 3 leaves pageNum at 2.
        if (pageNum == 1) {
            stateView.setPageState(2);
        }

        if (pageNum > 1) {
            adapter.setTailerState(2);
            pageNum--;
        }
    }

    public void onLoadError() {
        isLoading = false;
        refreshLayout.setRefreshing(false);

        // The tailer shows state 1 and a later page's number is undone so load-more retries it.
        // The full-screen state 3 appears only when nothing is listed yet, so a failed load-more
        // keeps the existing rows visible.
        adapter.setTailerState(1);
        if (pageNum > 1) {
            pageNum--;
        }
        if (adapter.getDataCount() == 0) {
            stateView.setPageState(3);
        }
    }

    /**
     * 添加关注
     *
     * @param activity
     * @param followBtnView
     * @param entity
     */
    private static void follow(final Context activity, final View followBtnView, final FriendsInfoListEntity.UserItem entity) {
        // 如果正在请求，则屏蔽点击事件
        requesting = true;

        // Sends a follow change with 1 through FollowManager2, tagged with the activity's
        // requestTag, so the context must be a BaseActivity3. On transport failure it clears the
        // flag and shows a toast, and the button is not touched.
        String openId = entity.openid;
        FollowManager2.getInstance().follow(activity, openId, 1, ((BaseActivity3) activity).requestTag, new ApiCallback<BaseEntity>() {
            @Override
            public void onFailure() {
                requesting = false;
                ToastUtil.show(activity, activity.getResources().getString(R.string.follow_request_failed));
            }

            @Override
            public void onSuccess(BaseEntity bean) {
                onFollowResult(activity, followBtnView, bean, entity);
            }
        });
    }

    /**
     * Clears the in-flight flag first, so every outcome re-enables follow taps. Success marks the
     * item as followed and shows the followed look; a refused request shows the server's msg and
     * the follow look; a null bean shows the generic failure text. followButtonView must be a
     * FollowBtnView.
     */
    public static void onFollowResult(final Context activity, final View followButtonView, BaseEntity bean, final FriendsInfoListEntity.UserItem entity) {
        requesting = false;
        if (bean != null) {
            if (bean.succeed()) {
                // 将关注状态改变
                entity.isConcern = 1;
                // 改变UI的背景
                FollowBtnView view = (FollowBtnView) followButtonView;
                view.showFollowed();
            } else {
                ToastUtil.show(activity, bean.msg);
                // 否则需要回到最开始没有关注的状态
                FollowBtnView view = (FollowBtnView) followButtonView;
                view.showFollow();
            }
        } else { // 数据获取失败
            ToastUtil.show(activity, activity.getResources().getString(R.string.follow_request_failed));
            FollowBtnView view = (FollowBtnView) followButtonView;
            view.showFollow();
        }
    }

    /**
     * 取消关注
     *
     * @param activity
     * @param followBtnView
     * @param entity
     */
    private static void unfollow(final Context activity, final View followBtnView, final FriendsInfoListEntity.UserItem entity) {
        requesting = true;

        String openId = entity.openid;
        // Same request as follow but with 0 instead of 1, and it shows the change-failed text when
        // the request fails.
        FollowManager2.getInstance().follow(activity, openId, 0, ((BaseActivity3) activity).requestTag, new ApiCallback<BaseEntity>() {
            @Override
            public void onFailure() {
                requesting = false;
                ToastUtil.show(activity, activity.getResources().getString(R.string.follow_change_failed));
            }

            @Override
            public void onSuccess(BaseEntity bean) {
                onUnfollowResult(activity, followBtnView, bean, entity);
            }
        });
    }

    /**
     * Mirror of onFollowResult: success sets isConcern to 0 and shows the follow look, and any
     * failure restores the followed look.
     */
    public static void onUnfollowResult(final Context activity, final View followButtonView, BaseEntity bean, final FriendsInfoListEntity.UserItem entity) {
        requesting = false;
        if (bean != null) {
            // 成功
            if (bean.succeed()) {
                // 将关注状态改变
                entity.isConcern = 0;
                // 改变UI的背景
                FollowBtnView view = (FollowBtnView) followButtonView;
                view.showFollow();
            } else {
                ToastUtil.show(activity, bean.msg);
                FollowBtnView view = (FollowBtnView) followButtonView;
                view.showFollowed();
            }
        } else {
            // 数据获取失败
            ToastUtil.show(activity, activity.getResources().getString(R.string.follow_change_failed));
            FollowBtnView view = (FollowBtnView) followButtonView;
            view.showFollowed();
        }
    }
}
