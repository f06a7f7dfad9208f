/*
 * Shows a paged list of users for one of several relationship types, for either the signed-in user
 * or another user, with the type taken from an intent URI query or an extra. initData picks the
 * list type and builds a FriendsListLoader. setupViews then wires the toolbar, state view and
 * RecyclerView adapter before starting the first load. The loader reports back through
 * ListCallback, which forwards to onDataLoaded, onLoadError and onLoadStateChanged to update the
 * adapter, footer, state view and title count. Follow taps may first launch login, and
 * onActivityResult then finishes the follow for the remembered targetOpenId, while bus
 * FollowEvents patch a matching row in place.
 */
package com.cn21.android.news.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.adapter.FriendsAdapter;
import com.cn21.android.news.adapter.FriendsInfoAdapter;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.manage.FollowManager;
import com.cn21.android.news.manage.FriendsListLoader;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.FollowEvent;
import com.cn21.android.news.material.events.HomeEvent;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.ActivityNavigator;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ShareUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.decoration.SpacingDividerDecoration;
import com.cn21.ued.apm.util.UEDAgent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MyFollowActivity extends SwipeFinishRecyclerViewActivity {
    private String tag = MyFollowActivity.class.getSimpleName();

    /**
     * Only ever cleared in the shown code; when true, onResume sends the loader back to page 1 and
     * lets the title count be rewritten.
     */
    private boolean needRefresh = false;
    /**
     * Set in ListCallback.onLoadStart and cleared by every result path; onLoadMore and the footer
     * click check it so only one page request runs at a time.
     */
    private boolean isLoading = false;
    // list types: 1 my friends, 3 my follows, 5 my fans, 12 user's follows, 13 user's fans
    private int listType = 5;
    /**
     * Once the title shows a total from onDataLoaded, later pages leave it alone until this is
     * reset in onResume.
     */
    private boolean countShown = false;
    /**
     * Cached by checkContactsPermission, which only setupStateView calls for list type 1; while
     * false, showError rebuilds the state view so its button matches the current grant.
     */
    private boolean hasContactsPermission = false;

    /**
     * Guards requestFollowList so repeated taps send at most one follow request; both the response
     * and the failure callbacks clear it.
     */
    private boolean isFollowing = false;

    /**
     * Drives all paging: load starts the first request, loadPage fetches the next one, and setPage
     * and setOpenId reset what it fetches.
     */
    private FriendsListLoader followManager;

    private ToolBarView toolBar;
    private CommonStateView stateView;

    /**
     * Starts as the user whose list is shown, but a follow tap in the list overwrites it with the
     * tapped user, so onActivityResult follows that user.
     */
    private String targetOpenId;
    private String myOpenId;

    private Context context;

    private BaseCardAdapter adapter;
    /**
     * The same list object is handed to the adapter, so changes made here in onFollow or
     * onLoadError also change the adapter's data.
     */
    private ArrayList<FriendsInfoListEntity.UserItem> userItems;

    /**
     * The context is cast to Activity for the animated start, so callers must pass an Activity or
     * the cast throws ClassCastException.
     */
    static public void start(Context context, int type) {
        Intent intent = new Intent(context, MyFollowActivity.class);
        intent.putExtra("list_type", type);
        ActivityNavigator.startActivityWithAnim((Activity) context, intent);
    }

    @Override protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.my_follow_activity);
        context = this;

        tips = "\u8bfb\u53d6\u901a\u8baf\u5f55";

        // Registered before initData and setupViews so FollowEvents can reach onFollow for the
        // whole life of the screen; onDestroy undoes it.
        BusProvider.register(this);

        // initData must run first: setupViews reads listType to pick the title, state view and
        // adapter, and ends by calling followManager.load.
        initData();
        setupViews();
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        BusProvider.unregister(this);
    }

    @Override protected void onResume() {
        super.onResume();

        // Sends the loader back to page 1 and clears countShown, so the next onDataLoaded can
        // write a fresh total into the title.
        if (needRefresh) {
            followManager.setPage(1);
            countShown = false;
            needRefresh = false;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 200 with data counts as a login result; login_to tells which
        // action started the login (3 from a follow tap in the list, 10 from the state view
        // button) and login_state 1 means login succeeded.
        if (200 == resultCode && null != data) {
            int loginTo = data.getIntExtra("login_to", 0);
            int state = data.getIntExtra("login_state", -1);
            if (state == 1) {
                if (loginTo == 3) {
                    // Finishes the follow that a list tap could not do while logged out, using the
                    // targetOpenId stored by that tap.
                    FollowManager.getInstance()
                            .followUser(context, targetOpenId, 1, PAGE_FLAG,
                                    0, new ResponseCallback() {
                                        @Override public void onResponse(Object o) {
                                            handleFollowResult((BaseEntity) o);
                                        }

                                        private void handleFollowResult(BaseEntity baseEntity) {
                                            if (baseEntity != null && baseEntity.succeed()) {
                                                ToastUtils.showShortToast(MyFollowActivity.this,
                                                        getResources().getString(
                                                                R.string.friends_follow_ok));
                                            } else {
                                                ToastUtils.showShortToast(MyFollowActivity.this,
                                                        getResources().getString(
                                                                R.string.friends_follow_fail));
                                            }
                                            // Both outcomes point the loader at the now signed-in
                                            // user and reset it to page 1, because the list owner
                                            // may have changed with the login.
                                            followManager.setOpenId(UserInfoUtil.getOpenId());
                                            followManager.setPage(1);
                                        }

                                        @Override public void onFailure() {
                                            followManager.setOpenId(UserInfoUtil.getOpenId());
                                            followManager.setPage(1);
                                            ToastUtils.showShortToast(MyFollowActivity.this,
                                                    getResources().getString(
                                                            R.string.friends_follow_fail));
                                        }
                                    });
                } else if (loginTo == 10) {
                    // Same steps as refreshAfterFollow: reload for the new user, ask the home
                    // screen to reload its follow data, and send the refresh event.
                    followManager.setOpenId(UserInfoUtil.getOpenId());
                    followManager.setPage(1);
                    HomeEvent homeEvent = new HomeEvent();
                    homeEvent.isNeedToReloadFollow = true;
                    BusProvider.postHomeEvent(homeEvent);
                    AppApplication.instance.getEventSender().sendEvent("refreshHomeFromNet", null);
                }
            }
        }
    }

    @Subscribe public void onFollow(FollowEvent event) {
        // Events without a pageFlag, without a user id, or not marked isRefresh are ignored, as
        // are events that arrive before the first page has loaded.
        if (event == null || event.pageFlag == null) {
            return;
        }

        if (TextUtils.isEmpty(event.userOpenId) || userItems == null || !event.isRefresh) {
            return;
        }

        for (int i = 0; i < userItems.size(); i++) {
            // Only the first row whose openid matches is updated; the list is handed back to the
            // adapter and just that row is redrawn.
            if (event.userOpenId.equals(userItems.get(i).openid)) {
                userItems.get(i).isConcern = event.isFollow;

                // The adapter's concrete type follows listType exactly as in setupList, so these
                // casts stay valid only while both use the same test.
                if (listType == 1) {
                    ((FriendsAdapter) adapter).setUserItems(userItems);
                } else {
                    ((FriendsInfoAdapter) adapter).setUsers(userItems);
                }
                adapter.notifyItemChanged(i);

                return;
            }
        }
    }

    @Override protected void onLoadMore() {
        // Scroll-driven paging is skipped while a request is in flight; isLoading is cleared again
        // in onDataLoaded, onLoadError or onLoadStateChanged.
        if (!isLoading) {
            followManager.loadPage();
        }
    }

    private void initData() {
        myOpenId = UserInfoUtil.getOpenId();

        Intent intent = getIntent();
        if (null != intent) {
            Uri uri = intent.getData();
            // A listType query on the launch URI overrides the list_type extra; parseInt throws
            // NumberFormatException if the query is not a number.
            if (null != uri && !TextUtils.isEmpty(uri.getQueryParameter("listType"))) {
                listType = Integer.parseInt(uri.getQueryParameter("listType"));
            } else {
                listType =
                        getIntent().getIntExtra("list_type", 5);
            }
            // The extra key is read with this exact spelling; with no target id the list belongs
            // to the signed-in user.
            targetOpenId = intent.getStringExtra("traget_open_id");
        }

        // The two loader constructors take their arguments in different orders, one for another
        // user's list and one for the signed-in user's.
        if (!TextUtils.isEmpty(targetOpenId)) {
            followManager = new FriendsListLoader(this, listType, targetOpenId);
        } else {
            followManager = new FriendsListLoader(this, myOpenId, listType);
        }

        followManager.setCallback(new ListCallback());
    }

    private void setupViews() {
        // bar
        setupToolBar();
        // state view
        setupStateView();
        // list
        setupList();

        initScrollListener();

        // The first load comes only after the toolbar, state view and adapter exist, because the
        // loader callbacks touch all three.
        followManager.load();
    }

    private void setupToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.my_follow_header);
        setSupportActionBar(toolBar);

        // For types 1, 12 and 13 the title count comes from the traget_total extra; types 5 and 3
        // replace it with the stored counts, and any other type gets an empty title and zero.
        int totalNum = getIntent().getIntExtra("traget_total", 0);
        StringBuilder strBuilder;
        switch (listType) {
            case 5:
                strBuilder = new StringBuilder(getString(R.string.my_friends_fans));
                totalNum = UserInfoUtil.getMyFansNum();
                break;
            case 3:
                strBuilder = new StringBuilder(getString(R.string.my_friends_follow));
                totalNum = UserInfoUtil.getMyFollowNum();
                break;
            case 1:
                strBuilder = new StringBuilder(getString(R.string.my_friends));
                break;
            case 13:
                strBuilder = new StringBuilder(getString(R.string.others_fans));
                break;
            case 12:
                strBuilder = new StringBuilder(getString(R.string.others_follow));
                break;
            default:
                strBuilder = new StringBuilder();
                totalNum = 0;
                break;
        }

        // A total of zero leaves the count off the title; for example type 3 with a stored follow
        // count of 12 shows the follow title plus " ( 12 ) ".
        if (totalNum > 0) {
            strBuilder.append(" ( ").append(totalNum).append(" ) ");
        }

        toolBar.setCenterTitleTxt(strBuilder.toString());
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override public void onLeftClick() {
                finishActivity();
            }

            @Override public void onRightIconClick() {

            }

            @Override public void onRightTextClick() {

            }
        });
    }

    private void setupStateView() {
        // Looked up once; showError can call this method again, which then only resets the
        // listeners, the page source and the content state.
        if (stateView == null) {
            stateView = (CommonStateView) findViewById(R.id.my_follow_state_view);
        }

        if (stateView != null) {
            switch (listType) {
                case 1:
                    // For the friends list, the empty-state button shares an invite when contacts
                    // access is already granted, and otherwise asks for READ_CONTACTS.
                    if (checkContactsPermission()) {
                        stateView.setPageFrom(25);
                        stateView.setOnButtonClickListener(new CommonStateView.OnButtonClickListener() {
                            @Override public void onButtonClick() {
                                // 跳转分享
                                if (LoginManager.isLoggedIn()) {
                                    ShareUtils.showRecommendDialog(MyFollowActivity.this);
                                } else {
                                    // Login is launched with login_to 10, which onActivityResult
                                    // handles by reloading for the new user.
                                    LoginManager.launchLoginActivity(context,
                                            10, true);
                                }
                            }
                        });
                    } else {
                        stateView.setPageFrom(23);
                        stateView.setOnButtonClickListener(new CommonStateView.OnButtonClickListener() {
                            @Override public void onButtonClick() {
                                // On grant the list reloads through refreshAfterFollow; on denial
                                // a toast is shown.
                                requestPermission(2,
                                        Manifest.permission.READ_CONTACTS, new Runnable() {
                                            @Override public void run() {
                                                refreshAfterFollow();
                                            }
                                        }, new Runnable() {
                                            @Override public void run() {
                                                showContactDenied();
                                            }
                                        });
                            }
                        });
                    }
                    break;
                case 5:
                    stateView.setPageFrom(8);
                    break;
                case 3:
                    stateView.setPageFrom(4);
                    stateView.setOnButtonClickListener(
                            new CommonStateView.OnButtonClickListener() {
                                @Override public void onButtonClick() {
                                }
                            });
                    break;
                case 13:
                    stateView.setPageFrom(11);
                    stateView.setOnButtonClickListener(
                            new CommonStateView.OnButtonClickListener() {
                                @Override public void onButtonClick() {
                                    // For type 13 the state view button follows targetOpenId
                                    // through requestFollowList.
                                    requestFollowList();
                                }
                            });
                    break;
                case 12:
                    stateView.setPageFrom(10);
                    break;
                default:
                    break;
            }

            stateView.setErrorListener(new CommonStateView.OnErrorListener() {
                @Override public void onRetry() {
                    // Retry from the error state checks the network first and otherwise restarts
                    // from the first page with load, not loadPage.
                    if (!NetworkUtil.isNetworkAvailable(MyFollowActivity.this)) {
                        showShortToast(getString(R.string.net_not_available));
                    } else {
                        followManager.load();
                    }
                }
            });
            // State 0 is the value showContent uses, so the page starts with the list visible
            // until the loader reports progress.
            stateView.setPageState(0);
        }
    }

    private void refreshAfterFollow() {
        // Points the loader at the current signed-in user and resets it to page 1, then tells the
        // home screen to reload its follow data.
        followManager.setOpenId(UserInfoUtil.getOpenId());
        followManager.setPage(1);
        HomeEvent homeEvent = new HomeEvent();
        homeEvent.isNeedToReloadFollow = true;
        BusProvider.postHomeEvent(homeEvent);
        AppApplication.instance.getEventSender().sendEvent("refreshHomeFromNet", null);
    }

    private void showContactDenied() {
        ToastUtils.showShortToast(this, "Contact Denied");
    }

    private void setupList() {
        // Type 1 gets a FriendsAdapter and every other type a FriendsInfoAdapter; the casts in
        // onFollow, onDataLoaded and onLoadError rely on this split.
        if (listType == 1) {
            adapter = new FriendsAdapter(this, listType);
            ((FriendsAdapter) adapter).setFollowCallback(
                    new FriendsAdapter.FollowCallback() {
                        @Override public void onFollowSucceeded() {
                            // A follow or unfollow made from a row only sends the home refresh
                            // event; any exception from the sender is caught and printed.
                            try {
                                AppApplication.instance.getEventSender().sendEvent("refreshHomeFromNet", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override public void onUnfollowSucceeded() {
                            try {
                                AppApplication.instance.getEventSender().sendEvent("refreshHomeFromNet", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override public void onFollowClick(String targetOpenId) {
                            // Login is launched with login_to 3 and the tapped user is stored, so
                            // onActivityResult can follow that user once login returns.
                            LoginManager.launchLoginActivity(context,
                                    3, true);
                            MyFollowActivity.this.targetOpenId = targetOpenId;
                            MyFollowActivity.this.myOpenId = UserInfoUtil.getOpenId();
                        }
                    });
        } else {
            adapter = new FriendsInfoAdapter(this, listType);
            ((FriendsInfoAdapter) adapter).setListener(
                    new FriendsInfoAdapter.FriendsFollowListener() {
                        @Override public void onFollowSuccess() {
                            try {
                                AppApplication.instance.getEventSender().sendEvent("refreshHomeFromNet", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override public void onUnfollowSuccess() {
                            try {
                                AppApplication.instance.getEventSender().sendEvent("refreshHomeFromNet", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override public void onItemClick(String targetOpenId) {
                            LoginManager.launchLoginActivity(context,
                                    3, true);
                            MyFollowActivity.this.targetOpenId = targetOpenId;
                            MyFollowActivity.this.myOpenId = UserInfoUtil.getOpenId();
                        }
                    });
        }

        // footer states: 0 loading, 2 finished, 3 failed
        adapter.setFooterClickListener(new BaseCardAdapter.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // A footer tap only retries when the footer is in the failed state 3; it switches
                // the footer back to loading before requesting the next page.
                if (isLoading) {
                    return;
                }
                if (adapter.loadState == 3) {
                    if (!NetworkUtil.isNetworkAvailable(MyFollowActivity.this)) {
                        showShortToast(getString(R.string.net_not_available));
                    } else {
                        adapter.setFooterState(0);
                        followManager.loadPage();
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new BaseCardAdapter.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // Opens the tapped user's page from userItems, so the adapter position must match
                // the index in userItems.
                if (userItems != null) {
                    UEDAgent.trackCustomKVEvent(mContext, "home_follow_friends_click", null,
                            null);
                    RNFollowActivity.start(MyFollowActivity.this, userItems.get(position).openid);
                }
            }
        });
        // The layout manager and recycler view fields are assigned here, and initScrollListener in
        // setupViews runs after this and uses them.
        recyclerView = (RecyclerView) findViewById(R.id.my_follow_list_rv);

        recyclerView.addItemDecoration(
                new SpacingDividerDecoration(this, R.drawable.item_divider));
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void showContent() {
        stateView.setPageState(0);
    }

    public void showLoading() {
        stateView.setPageState(1);
    }

    private void showEmpty() {
        stateView.setPageState(3);
    }

    private void showError() {
        // For types other than 1 the flag is never set, so each first-page error rebuilds the
        // state view before the error state is shown.
        if (!hasContactsPermission) {
            setupStateView();
        }
        stateView.setPageState(2);
    }

    ///// callbacks from FriendsListLoader

    public void onDataLoaded(ArrayList<FriendsInfoListEntity.UserItem> items, int page,
            int totalPage, int total, StringBuilder strBuilder) {
        // The loader hands over the whole list so far, not just one page, which is why its size
        // drives the more-pages test below.
        userItems = items;
        isLoading = false;

        if (listType == 1) {
            ((FriendsAdapter) adapter).setUserItems(items);
        } else {
            ((FriendsInfoAdapter) adapter).setUsers(items);
        }
        // Neither setter redraws the rows; a reloaded first page must replace the ones shown.
        adapter.notifyDataSetChanged();
        showContent();
        // More pages are assumed when the size is a multiple of 20: 40 items keep paging, while 35
        // mark the end; an empty list also counts as a multiple.
        if (items.size() % 20 == 0) {
            setHasMore(true);
            adapter.setFooterState(0);
        } else {
            setHasMore(false);
            // When paging ends after the second page, the adapter is still told it has more, which
            // keeps its footer in use, while a short first or second page hides it.
            if (page > 2) {
                adapter.setHasMore(true);
            } else {
                adapter.setHasMore(false);
            }
            adapter.setFooterState(2);
        }

        // The title count is set once from the loader's total; type 12 falls into default with no
        // break, and any other type keeps the strBuilder passed in.
        if (!countShown && total > 0) {
            switch (listType) {
                case 5:
                    strBuilder = new StringBuilder(getString(R.string.my_friends_fans));
                    break;
                case 3:
                    strBuilder = new StringBuilder(getString(R.string.my_friends_follow));
                    break;
                case 1:
                    strBuilder = new StringBuilder(getString(R.string.my_friends));
                    break;
                case 13:
                    strBuilder = new StringBuilder(getString(R.string.others_fans));
                    break;
                case 12:
                    strBuilder = new StringBuilder(getString(R.string.others_follow));
                default:
                    break;
            }

            strBuilder.append(" ( ").append(total).append(" ) ");
            toolBar.setCenterTitleTxt(strBuilder.toString());
            countShown = true;
        }
    }

    public void onLoadError(int page) {
        // Reached through onLoadEmpty: on a later page paging stops with the finished footer,
        // while on page 1 the error state shows and the rows are cleared.
        showContent();
        isLoading = false;

        // showContent runs first to clear any loading state, then page 1 replaces it with the
        // error state.
        if (page != 1) {
            setHasMore(false);
            adapter.setFooterState(2);
        } else {
            setHasMore(false);
            showError();
            if (listType == 1) {
                // The shared list is cleared in place and handed back, or null is passed when no
                // page has loaded, then the whole list is redrawn.
                if (userItems != null) {
                    userItems.clear();
                    ((FriendsAdapter) adapter).setUserItems(userItems);
                } else {
                    ((FriendsAdapter) adapter).setUserItems((ArrayList) null);
                }
            } else {
                if (userItems != null) {
                    userItems.clear();
                    ((FriendsInfoAdapter) adapter).setUsers(userItems);
                } else {
                    ((FriendsInfoAdapter) adapter).setUsers((ArrayList) null);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reached through onLoadFailed: on page 1 the empty state shows only when nothing is loaded,
     * so earlier rows stay visible; a later page sets footer state 3, which the footer click
     * retries.
     */
    public void onLoadStateChanged(int page) {
        showContent();
        isLoading = false;

        if (page == 1) {
            if (ListUtils.isEmpty(userItems)) {
                showEmpty();
            }
        } else {
            adapter.setFooterState(3);
        }
    }

    /**
     * Adapts the loader's interface to the activity: onLoadEmpty goes to onLoadError and
     * onLoadFailed goes to onLoadStateChanged, so the handler names are crossed.
     */
    class ListCallback implements FriendsListLoader.FriendsListCallback {

        StringBuilder strBuilder;

        @Override public void onPageLoaded(ArrayList<FriendsInfoListEntity.UserItem> items,
                int page, int totalPage, int total) {
            onDataLoaded(items, page, totalPage, total, strBuilder);
        }

        @Override public void onLoadStart(int index) {
            isLoading = true;

            showContent();

            // The full-page loading state only shows for a first-page load with nothing on screen;
            // otherwise the rows stay put while paging.
            if (index == 1 && ListUtils.isEmpty(userItems)) {
                showLoading();
            }
        }

        @Override public void onLoadFailed(int index) {
            onLoadStateChanged(index);
        }

        @Override public void onLoadEmpty(int index) {
            onLoadError(index);
        }
    }

    public void requestFollowList() {
        // With no network a toast is shown and neither isFollowing nor the request is touched.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showNetFailToast();
            return;
        }

        if (isFollowing) {
            return;
        }
        isFollowing = true;
        FollowManager.getInstance()
                .followUser(context, targetOpenId, 1, ((PayBaseActivity) context).PAGE_FLAG, 0,
                        new ResponseCallback() {
                            @Override public void onResponse(Object o) {
                                handleFollowResult((BaseEntity) o);
                            }

                            private void handleFollowResult(BaseEntity result) {
                                isFollowing = false;
                                if (result != null) {
                                    if (result.succeed()) {
                                        // A successful follow resets the loader to page 1; a
                                        // refused one shows the server's message, and a null
                                        // result shows the generic failure text.
                                        followManager.setPage(1);
                                    } else {
                                        ToastUtils.showShortToast(context, result.msg);
                                    }
                                } else {
                                    ToastUtils.showShortToast(context, context.getResources()
                                            .getString(R.string.friends_follow_fail));
                                }
                            }

                            @Override public void onFailure() {
                                isFollowing = false;
                                ToastUtils.showShortToast(context,
                                        context.getResources().getString(R.string.friends_follow_fail));
                            }
                        });
    }

    private boolean checkContactsPermission() {
        // The result is also kept in hasContactsPermission, which showError reads.
        hasContactsPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED;
        return hasContactsPermission;
    }
}
