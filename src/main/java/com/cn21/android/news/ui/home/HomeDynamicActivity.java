/*
 * Shows a paged card feed in one of two modes picked from the "type" intent extra: 0 loads the
 * update feed through getFeedList, and 1 loads the friends-sharing list through getFeedContacts
 * and adds a follow header. loadFirstPage and loadNextPage set page and call requestData, which
 * signs the parameters and enqueues the shared responseCallback. Replies go to showData and then
 * appendList; failures go to onRequestFailed. Each of these paths updates the state view, the
 * adapter footer and the refresh spinner. Home-reload, publish and login bus events lead to
 * onRetry, while like and comment events patch rows already loaded; the bus registration made in
 * onCreate is undone in onDestroy.
 */
package com.cn21.android.news.ui.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.adapter.CardAdapter;
import com.cn21.android.news.adapter.holder2.FollowHeaderHolder;
import com.cn21.android.news.ad.callback.SimpleAdCallback;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.markpresenter.CirclePresenter;
import com.cn21.android.news.markpresenter.CirclePresenterImpl;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.params.RequestParams;
import com.cn21.android.news.router.UrlRouter;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.CommentEvent;
import com.cn21.android.news.material.events.HomeEvent;
import com.cn21.android.news.material.events.LikeEvent;
import com.cn21.android.news.material.events.LoginEvent;
import com.cn21.android.news.material.events.PublishEvent;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.Card;
import com.cn21.android.news.model.CardItem;
import com.cn21.android.news.model.InformationFlowEntity;
import com.cn21.android.news.ui.RecyclerListFragment;
import com.cn21.android.news.ui.circle.MarkListActivity;
import com.cn21.android.news.ui.message.CommentActivity;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.RapidClickChecker;
import com.cn21.android.news.utils.ShareHelper;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.decoration.SpacingDividerDecoration;
import com.cn21.ued.apm.util.UEDAgent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class HomeDynamicActivity extends RecyclerListFragment implements View.OnClickListener, FollowHeaderHolder.FollowHeaderListener, BaseCardAdapter.OnItemClickListener, SimpleAdCallback, CommonStateView.OnErrorListener {

    private ToolBarView toolBar;
    private CommonStateView stateView;
    private FrameLayout fullLayout;
    private LinearLayout emptyLayout;
    /**
     * Feed mode: 0 for the update feed, 1 for friends sharing. It stays 0 when the extra is
     * missing or empty, and it selects the title, the header, the divider setup and the endpoint.
     */
    private int listType;
    private String openId;
    private CardAdapter listAdapter;
    private FollowHeaderHolder headerAdapter;
    private CirclePresenter presenter;

    /**
     * Filled at the end of onCreate and read only by isAppInForeground when onStop runs.
     */
    private ActivityManager activityManager;
    private String packageName;
    /**
     * One callback serves both modes and both first-page and next-page requests, so page is what
     * tells showData and onRequestFailed which kind of request ended.
     */
    private ResponseCallback<InformationFlowEntity> responseCallback = new ResponseCallback<InformationFlowEntity>() {
        @Override
        public void onResponse(InformationFlowEntity response) {
            showData(response);
        }

        @Override
        public void onFailure() {
            onRequestFailed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_dynamic);

        BusProvider.register(this);
        isSwipeEnable = false;  // 左滑不可用

        // Started here and stopped in onDestroy, which keeps its lifetime matched to this screen.
        presenter = new CirclePresenterImpl(this, this);
        presenter.onStart();

        // listType has to be parsed before initToolBar and initViews, because both branch on it; a
        // non-numeric extra makes parseInt throw.
        if (getIntent() != null) {
            String type = getIntent().getStringExtra("type");
            if (!TextUtils.isEmpty(type)) {
                listType = Integer.parseInt(type);
            }
        }

        initToolBar();
        initViews();
        initData();

        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageName = getPackageName();
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.tool_barView_home_dynamic);
        setSupportActionBar(toolBar);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setRightIvVisibility(View.GONE);
        // Records an analytics event and sets the title for the current mode; any other mode gets
        // neither.
        if (listType == 0) {
            UEDAgent.trackCustomKVEvent(this, "home_updateDynamics_click", null, null);
            toolBar.setCenterTitleTxt(getString(R.string.update_dynamic));
        } else if (1 == listType) {
            UEDAgent.trackCustomKVEvent(this, "home_friendsSharing_click", null, null);
            toolBar.setCenterTitleTxt(getString(R.string.friend_dynamic));
        }
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                // Both the toolbar back button and onBackPressed close the screen through
                // finishActivity.
                finishActivity();
            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRightTextClick() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void initViews() {
        fullLayout = (FrameLayout) findViewById(R.id.full_layout_home_dynamic);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout_home_dynamic);
        stateView = (CommonStateView) findViewById(R.id.stateView_home_dynamic);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_home_dynamic);
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(R.color.common_f1);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_home_dynamic);
        setupRecyclerView();

        // The header is inflated in both modes but attached to the adapter only in friends mode,
        // so headerAdapter stays null in mode 0.
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_home_dynamic_recylerview_header, null);

        if (1 == listType) {
            headerAdapter = new FollowHeaderHolder(this, headerView);
            headerAdapter.setListener(this);
            listAdapter.setHeaderHolder(headerAdapter);
        }
    }

    private void initData() {
        stateView.setPageFrom(0);
        stateView.setPageState(1);
        stateView.setErrorListener(this);
        openId = UserInfoUtil.getOpenId();
        // The load-more and refresh listeners are set up before the first page is requested.
        addLoadMoreListener();
        setupRefresh();
        loadFirstPage();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected BaseCardAdapter createAdapter() {
        // Keeps the adapter in listAdapter, which the rest of the class reads; item clicks come
        // back through onItemClick.
        listAdapter = new CardAdapter(this);
        listAdapter.setItemClickListener(this);
        listAdapter.setSecondaryListener(retryListener);

        SpacingDividerDecoration itemDecoration = new SpacingDividerDecoration(mContext,
                R.drawable.item_divider);
        itemDecoration.setBottomOffset(mContext.getResources().getDimensionPixelOffset(R.dimen.dp_15));
        // The divider gets its first-row adjustments only in friends mode, the mode that also
        // attaches a header.
        if (1 == listType) {
            itemDecoration.setExcludeFirstBottom(true);
            itemDecoration.syncFirstInset();
        }
        recyclerView.addItemDecoration(itemDecoration);
        return listAdapter;
    }

    @Override
    public void loadFirstPage() {
        // 记录页号
        page = 1;
        // Clears the adapter's expand states and requests from the top, passing 1 and an empty
        // bound id.
        if (listAdapter != null) {
            listAdapter.clearExpandStates();
        }
        requestData(1, "");
    }

    @Override
    protected void loadNextPage() {
        // page is raised before the request is made, and the failure paths lower it again when it
        // is above 1; for example 2 becomes 3, and a failure puts it back to 2. The bound id is
        // the cardId of the last loaded card.
        page++;
        requestData(0, listAdapter.getLastCard().cardId);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The Card comes from the view tag, and RapidClickChecker drops repeated taps. Only four
        // cardType and cardStyle pairs are handled, and any other pair does nothing.
        Card card = (Card) view.getTag();
        if (card == null) {
            return;
        }

        if (RapidClickChecker.isQuickClick()) {
            return;
        }

        String cardType = card.cardType;
        String cardStyle = card.cardStyle;
        ArticleMarkList cardEntity = card.obj;

        // An "hlist@img#txt" business card only reports a share (type 11, source "index") and
        // opens nothing.
        if ("biz_card".equals(cardType) && "hlist@img#txt".equals(cardStyle)) {
            if (mContext instanceof Activity) {
                ShareHelper.reportShare((Activity) mContext, 11, card.cardId, "index", true);
            }
        } else if ("biz_card".equals(cardType) && "img@txt".equals(cardStyle)) {
            List<CardItem> items = card.list;
            // An "img@txt" card with no items returns before the share report. Otherwise the first
            // item's action URL is opened when it is non-empty.
            if (items == null || items.size() == 0) {
                return;
            }
            if (mContext instanceof Activity) {
                ShareHelper.reportShare((Activity) mContext, 11, card.cardId, "index", true);
            }
            CardItem item = items.get(0);
            if (item != null && !TextUtils.isEmpty(item.action)) {
                UrlRouter.getInstance().openUrl(mContext, item.action);
            }
        } else if ("marklist".equals(cardType) && "marklist".equals(cardStyle)) {
            if (cardEntity != null) {
                Intent intent = new Intent(mContext, MarkListActivity.class);
                intent.putExtra("listId", cardEntity.listId);
                intent.putExtra("listType", cardEntity.listType);
                // The cast to PayBaseActivity lets the slide-in transition run; it throws if
                // mContext is not one.
                mContext.startActivity(intent);
                ((PayBaseActivity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
            }
        } else if ("mark".equals(cardType) && "mark".equals(cardStyle)) {
            List<CardItem> cardItems = card.list;
            // A mark card opens its first item's action URL if it has one. Failing that, it opens
            // the mark detail when the entity has an id.
            if (cardItems != null && cardItems.size() != 0 && card.list.get(0) != null &&
                    !TextUtils.isEmpty(card.list.get(0).action)) {
                UrlRouter.getInstance().openUrl(mContext, card.list.get(0).action);
            } else if (cardEntity != null && cardEntity.entity != null && !TextUtils.isEmpty(cardEntity.entity.id)) {

                CommentActivity.startMarkDetail(mContext, cardEntity, cardEntity.entity.title, cardEntity.entity.id, false);
            }
        }
    }

    // 重新加载数据
    @Override
    public void onRetry() {
        // Offline, it only shows a toast and leaves the list and state untouched; otherwise it
        // resets the page state and reloads from page 1.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showShortToast(getString(R.string.net_not_available));
            return;
        }
        stateView.setPageState(1);
        loadFirstPage();
    }

    @Subscribe
    public void onHomeUpdateEvent(HomeEvent event) {
        if (event != null && event.isNeedToReloadUpdate) {
            onRetry();
        }
    }

    // like事件
    @Subscribe
    public void onLikeEvent(LikeEvent event) {
        if (event != null) {
            // Type 1 updates the like state at the given position, type 0 hands the whole event to
            // the adapter, and any other type is ignored.
            if (1 == event.type) {
                listAdapter.updateLikeState(event.isLiked, event.position);
            } else if (event.type == 0) {
                listAdapter.onLikeEvent(event);
            }
        }
    }

    @Subscribe
    public void onPublishEvent(PublishEvent event) {
        if (event != null && event.publishSuccess) {
            onRetry();
        }
    }

    @Subscribe
    public void onCommentEvent(CommentEvent event) {
        if (event != null && !TextUtils.isEmpty(event.markId)) {
            List<Card> cards = listAdapter.getCards();
            if (cards != null) {
                // Scans the rows linearly by markId and updates commentNum on the first match
                // only; all rows are redrawn even when nothing matched.
                for (int i = 0; i < cards.size(); i++) {
                    if (cards.get(i).obj != null && event.markId.equals(cards.get(i).obj.markId)) {
                        cards.get(i).obj.commentNum = event.commentNum;
                        break;
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        if (event != null && 1 == event.loginState) {
            onRetry();
        }
    }

    private void requestData(int isLoadMore, String boundId) {
        // Offline, it sets footer state 1 and sets page state 3 only when no cards are shown. It
        // then clears the loading flag and the spinner without sending anything.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            listAdapter.setFooterState(1);
            if (listAdapter.getCardCount() == 0) {
                stateView.setPageState(3);
            }
            setLoading(false);
            listAdapter.setFooterState(1);
            refreshLayout.setRefreshing(false);
            return;
        }

        // openId is read again for every request, so a login that happens after onCreate is picked
        // up.
        String openId = UserInfoUtil.getOpenId();

        final ApiService apiService = ApiClient.createService(ApiService.class);
        // 0：更新信息流  1好友分享列表
        if (listType == 0) {
            // The two modes use different parameter builders as well as different endpoints.
            apiService.getFeedList(SignUtil2.sign(this, RequestParams.buildCardTypeParams(openId, isLoadMore, boundId)))
                    .enqueue(responseCallback);
        } else if (1 == listType) {
            apiService.getFeedContacts(SignUtil2.sign(this, RequestParams.buildCardListParams(openId, isLoadMore, boundId)))
                    .enqueue(responseCallback);
        }
    }

    public void onRequestFailed() {
        setLoading(false);
        refreshLayout.setRefreshing(false);
        // Undoes the increment from loadNextPage, so a retry asks for the same page again; on page
        // 1 the count is left alone.
        if (page > 1) {
            page--;
        }
        listAdapter.setFooterState(3);
        // The full-page state 3 replaces the list only when there is nothing to show; otherwise
        // only the footer changes.
        if (listAdapter.getCardCount() == 0) {
            stateView.setPageState(3);
        }
    }

    public void showData(final InformationFlowEntity card) {
        // Replies that arrive after the screen has started finishing are dropped.
        if (isFinishing()) {
            return;
        }
        // A reply counts as success only when it is non-null and succeed() returns true; anything
        // else takes the same rollback as onRequestFailed.
        if (card != null && card.succeed()) {
            showEntity(card);
            stateView.setPageState(0);
            setLoading(false);
            refreshLayout.setRefreshing(false);
        } else {
            if (listAdapter.getCardCount() == 0) {
                stateView.setPageState(3);
            }
            if (page > 1) {
                listAdapter.setFooterState(3);
                page--;
            }
            if (page == 1 && card != null && !TextUtils.isEmpty(card.msg)) {
            }
            setLoading(false);
            refreshLayout.setRefreshing(false);
        }
    }

    private void showEntity(InformationFlowEntity card) {
        // isLast is always true on this path.
        appendList(card, true);
    }

    private void appendList(final InformationFlowEntity card, boolean isLast) {
        // A null list is swapped for an empty one so that the checks below can read its size.
        if (card.list == null) {
            card.list = new ArrayList<>();
        }
        if (card.list != null) {
            // 非登录用户，不加载列表
            if (!LoginManager.isLoggedIn()) {
                // A logged-out user gets an empty list, and on page 1 that turns into the
                // placeholder card below.
                card.list.clear();
            }
            // 无数据
            if ((card.list == null || card.list.size() == 0) && page == 1) {
                card.list = new ArrayList<>();
                Card defaultCard = new Card();
                defaultCard.cardStyle = "empty_page";
                card.list.add(defaultCard);
            }
            // Page 1 replaces the adapter contents, and later pages append to them.
            if (page == 1) {
                // 替换数据
                if (card.list.size() > 0) {
                    listAdapter.setCards(card.list);
                } else {
                    // 空页面
                    if (isLast) {
                        stateView.setPageState(2);
                    }
                }

                //好友分享列表
                if (1 == listType) {
                    if (headerAdapter != null) {
                        // The friends header is bound with the whole reply on every first-page
                        // load.
                        headerAdapter.bindCount(card);
                    }
                }
                // 数量不少于20，可以加载更多数据
                if (listAdapter.getCardCount() >= 20) {
                    listAdapter.setHasMore(true);
                    listAdapter.setFooterState(0);
                } else {
                    if (card.list != null && card.list.get(0) != null &&
                            card.list.get(0).cardStyle.equals("empty_page")) {
                        listAdapter.setHasMore(false);
                    } else {
                        // 如果小于20，提示加载完成
                        listAdapter.setHasMore(true);
                        listAdapter.setFooterState(2);
                    }
                }
            } else {
                // On later pages, a full page of 20 or more is appended and the footer is left
                // alone. 1 to 19 cards are appended and set footer 2 (for example, 7 cards), and
                // an empty page sets footer 2 only.
                if (card.list.size() >= 20) {
                    // 追加数据
                    listAdapter.appendCards(card.list);
                } else if (card.list.size() > 0) {
                    listAdapter.appendCards(card.list);
                    listAdapter.setFooterState(2);
                } else {
                    listAdapter.setFooterState(2);
                }
            }

            // Losing the network during a load overrides whatever footer state was set above with
            // 1.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                listAdapter.setFooterState(1);
            }
        }
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop and shows a toast only when the app process has left the
        // foreground, not when another screen of the app covers this one.
        if (!isAppInForeground()) {
            Toast.makeText(HomeDynamicActivity.this, "看荐已进入后台运行", Toast.LENGTH_SHORT).show();
        }
        super.onStop();
    }

    private boolean isAppInForeground() {
        // Looks for a running process with this package name and foreground importance. A null
        // list or no match returns false, which makes the toast appear.
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : list) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is stopped and the bus unregistered after super.onDestroy, so no events
        // reach this screen after that.
        presenter.onStop();
        BusProvider.unregister(this);
    }

    @Override
    public void onError(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

}
