/*
 * Shows a paged list of users for one of four list kinds picked by the "list_type" extra (3, 5, 12
 * or 13), owned either by the signed-in account or by a target account passed in the intent.
 * onCreate reads the intent, builds a FollowManager for that owner with a FollowListCallback as
 * its listener, then sets up the toolbar, state view and RecyclerView, and only after that calls
 * load(). The public methods onListLoaded, handleLoadResult and handleRefreshError update the
 * adapter, its footer state, paging and the page state. Follow events seen on the event bus
 * between onStart and onStop set a flag, and onResume uses it to reload from page one.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.FollowManager;
import com.cn21.android.news.manage.FollowManager2;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.FollowEvent;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.StateButtonListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.FollowAdapter;
import com.cn21.android.news.view.adapter.ItemSelectListener;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.cn21.android.news.view.decoration.SpacingDividerDecoration;

import java.util.ArrayList;

public class MyFollowActivity extends BaseActivity2 {
    private String tag = MyFollowActivity.class.getSimpleName();

    /**
     * Set by onFollow when a follow event for the current account arrives; onResume reloads page 1
     * and then clears it.
     */
    private boolean followChanged;

    FollowAdapter adapter;

    /**
     * The list last given to onListLoaded. Item clicks index into it by adapter position, so it
     * has to be the same list the adapter shows.
     */
    ArrayList<FriendsInfoListEntity.UserItem> userItems;

    /**
     * Overwritten by initFromIntent with the same default of 3. It picks the title text, the state
     * view's page-from value and the adapter mode.
     */
    private int listType = 3;
    String openId;
    /**
     * The list owner when started with a target id. It is also the account that requestFollow
     * follows, and onLoginRequired overwrites it with the user to follow after login.
     */
    String targetOpenId;
    FollowManager followManager;
    /**
     * Checked before loadMore and before the footer retry; each result handler sets it back to
     * false.
     */
    boolean loading = false;
    Context context;
    /**
     * Blocks a second follow request while one is pending; both callbacks of requestFollow clear
     * it.
     */
    boolean requesting;
    /**
     * Once onListLoaded writes a title with a positive count, later pages leave the title alone
     * until onResume clears this after a follow change.
     */
    private boolean titleSet;
    private ToolBarView toolBar;
    private CommonStateView stateView;


    /**
     * Opens the list for the signed-in account. The context is cast to Activity, so it must be
     * one.
     */
    public static void start(Context context, int listType) {
        Intent intent = new Intent(context, MyFollowActivity.class);
        intent.putExtra("list_type", listType);
        ActivityUtils.startActivity((Activity) context, intent);
    }

    /**
     * The extra keys written here must match the ones read in initFromIntent and setupToolBar.
     * targetTotal only reaches the title for types 12 and 13, because 3 and 5 take their counts
     * from AccountUtils and any other type resets it to 0.
     */
    public static void start(Context context, String targetOpenId, int targetTotal, int listType) {
        Intent intent = new Intent(context, MyFollowActivity.class);
        intent.putExtra("traget_open_id", targetOpenId);
        intent.putExtra("traget_total", targetTotal);
        intent.putExtra("list_type", listType);
        ActivityUtils.startActivity((Activity) context, intent);
    }


    /**
     * A non-empty target id picks the FollowManager constructor that takes listType first;
     * otherwise the list belongs to the signed-in openId. This has to run before initViews, which
     * reads listType and calls followManager.load().
     */
    private void initFromIntent() {
        openId = AccountUtils.getOpenId();
        listType = getIntent().getIntExtra("list_type", 3);
        targetOpenId = getIntent().getStringExtra("traget_open_id");
        if (!TextUtils.isEmpty(targetOpenId)) {
            followManager = new FollowManager(this, listType, targetOpenId);
        } else {
            followManager = new FollowManager(this, openId, listType);
        }
        followManager.setListener(new FollowListCallback(this));
    }

    /**
     * Views are set up before load() so that the adapter and the state view exist when results
     * arrive.
     */
    private void initViews() {
        setupToolBar();
        setupStateView();
        setupRecyclerView();
        setupLoadMore();
        followManager.load();
    }

    private void setupToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.followToolBar);
        setSupportActionBar(toolBar);

        // Example: type 12 started with targetTotal 7 gives the known_friends text followed by " (
        // 7 ) ". With a total of 0, or any type outside the switch, no count is appended.
        int total = getIntent().getIntExtra("traget_total", 0);
        StringBuilder builder;
        switch (listType) {
            case 3:
                total = AccountUtils.getFollowCount();
                builder = new StringBuilder(getString(R.string.other_followers));
                break;
            case 5:
                total = AccountUtils.getFansCount();
                builder = new StringBuilder(getString(R.string.other_follow));
                break;
            case 12:
                builder = new StringBuilder(getString(R.string.known_friends));
                break;
            case 13:
                builder = new StringBuilder(getString(R.string.maybe_known));
                break;
            default:
                builder = new StringBuilder();
                total = 0;
                break;
        }

        if (total > 0) {
            builder.append(" ( ");
            builder.append(total);
            builder.append(" ) ");
        }
        toolBar.setCenterTitleTxt(builder.toString());

        // The right slot is hidden and its click does nothing; only the left button acts, going
        // back.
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

    /**
     * Each list type gets its own page-from value. Only types 3 and 13 get a button action: 3
     * opens AddFollowActivity, and 13 runs requestFollow for targetOpenId. Retry reloads the first
     * page only when the network is up.
     */
    private void setupStateView() {
        stateView = (CommonStateView) findViewById(R.id.my_follow_state);
        switch (listType) {
            case 3:
                stateView.setPageFrom(4);
                stateView.setOnButtonClickListener(new StateButtonListener() {
                    @Override
                    public void onButtonClick() {
                        AddFollowActivity.start(context, false);
                    }
                });
                break;
            case 5:
                stateView.setPageFrom(8);
                break;
            case 12:
                stateView.setPageFrom(10);
                break;
            case 13:
                stateView.setPageFrom(11);
                stateView.setOnButtonClickListener(new StateButtonListener() {
                    @Override
                    public void onButtonClick() {
                        requestFollow();
                    }
                });
                break;
            default:
                break;
        }
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isNetworkAvailable(MyFollowActivity.this)) {
                    showToast(getString(R.string.no_network));
                } else {
                    followManager.load();
                }
            }
        });
        // State 0 is the content state, the same one showContent sets.
        stateView.setPageState(0);
    }

    private void setupRecyclerView() {
        adapter = new FollowAdapter(this, listType);
        // Footer taps act only in the failed state 3 and only while no load is running. The footer
        // goes back to state 0 before loadMore is called.
        adapter.setOnFooterClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                // footer state 3: loading the next page failed, tap to retry
                if (!loading && adapter.loadState == 3) {
                    if (!NetworkUtils.isNetworkAvailable(MyFollowActivity.this)) {
                        showToast(getString(R.string.no_network));
                    } else {
                        adapter.setFooterState(0);
                        followManager.loadMore();
                    }
                }
            }
        });
        // Taps before the first onListLoaded do nothing, because userItems is still null.
        adapter.setOnItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                if (userItems != null) {
                    UserInfoActivity.launch(MyFollowActivity.this, userItems.get(position).openid);
                }
            }
        });

        adapter.setItemSelectListener(new ItemSelectListener() {
            @Override
            public void onFollowStart() {
            }

            // Starts login with source 5 and remembers the tapped user in targetOpenId.
            // onActivityResult checks for login_to 5 to finish the follow for that user.
            @Override
            public void onLoginRequired(String openId) {
                LoginUtils.login(context, 5, true);
                targetOpenId = openId;
                MyFollowActivity.this.openId = AccountUtils.getOpenId();
            }

            @Override
            public void onFollowEnd() {
            }
        });

        // recyclerView and layoutManager are inherited fields that the base class's paging can
        // use.
        recyclerView = (RecyclerView) findViewById(R.id.followRecyclerView);
        recyclerView.addItemDecoration(
                new SpacingDividerDecoration(this, R.drawable.recycleview_divider_light_half));
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Page states used in this file: 0 content, 1 loading, 2 empty, 3 error.
     */
    final void showContent() {
        stateView.setPageState(0);
    }

    protected final void showLoading() {
        stateView.setPageState(1);
    }

    private void showError() {
        stateView.setPageState(3);
    }

    private void showEmpty() {
        stateView.setPageState(2);
    }

    /**
     * Ignored while a load is flagged as running.
     */
    @Override
    protected void onLoadMore() {
        if (!loading) {
            followManager.loadMore();
        }
    }

    /**
     * A totalPage of 1 is handled as an empty result: paging stops, the empty state replaces the
     * content state set first, and the adapter is cleared. Any other value just ends paging and
     * sets the footer to state 2.
     */
    public void handleLoadResult(int totalPage) {
        showContent();
        loading = false;
        if (totalPage == 1) {
            setHasMore(false);
            showEmpty();
            if (userItems != null) {
                userItems.clear();
                adapter.setItems(userItems);
            } else {
                adapter.setItems(null);
            }
            adapter.notifyDataSetChanged();
        } else {
            setHasMore(false);
            adapter.setFooterState(2);
        }
    }

    /**
     * Paging is decided from the size of the whole list. For example, 45 items gives 45 % 20 = 5,
     * so paging stops and the footer shows state 2 only when currentPage is above 2. With 40 items
     * paging stays on with footer state 0. An empty list gives 0 % 20 == 0 and is treated as
     * having more.
     */
    public void onListLoaded(ArrayList<FriendsInfoListEntity.UserItem> items,
                             int currentPage, int pageSize, int totalCount, StringBuilder builder) {
        userItems = items;
        loading = false;
        adapter.setItems(items);
        showContent();
        // a partly filled page of 20 means there is nothing more to load
        if (items.size() % 20 != 0) {
            setHasMore(false);
            if (currentPage <= 2) {
                adapter.setFooterVisible(false);
            } else {
                adapter.setFooterVisible(true);
            }
            adapter.setFooterState(2);
        } else {
            setHasMore(true);
            adapter.setFooterState(0);
        }
        // The title changes only once per load cycle and only when totalCount > 0. For a type
        // outside the switch, the caller's builder is kept and the count is appended to it.
        if (!titleSet) {
            if (totalCount > 0) {
                switch (listType) {
                    case 3:
                        builder = new StringBuilder(getString(R.string.other_followers));
                        break;
                    case 5:
                        builder = new StringBuilder(getString(R.string.other_follow));
                        break;
                    case 12:
                        builder = new StringBuilder(getString(R.string.known_friends));
                        break;
                    case 13:
                        builder = new StringBuilder(getString(R.string.maybe_known));
                        break;
                    default:
                        break;
                }
                builder.append(" ( ");
                builder.append(totalCount);
                builder.append(" ) ");
                toolBar.setCenterTitleTxt(builder.toString());
                titleSet = true;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);
        // Set before init because listeners and requestFollow use this field as their Context.
        context = this;

        initFromIntent();
        initViews();
    }

    /**
     * Follows targetOpenId with action 1 and the followSource of the context cast to
     * BaseActivity3. A successful reply reloads page 1. An unsuccessful reply shows its msg, and a
     * null reply or a failure shows the generic failure toast.
     */
    public void requestFollow() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showNoNetwork();
        } else if (!requesting) {
            requesting = true;
            FollowManager2.getInstance()
                    .follow(context, targetOpenId, 1,
                            ((BaseActivity3) context).followSource, new ApiCallback<BaseEntity>() {

                        @Override
                        public void onSuccess(BaseEntity data) {
                            requesting = false;
                            if (data != null) {
                                if (data.succeed()) {
                                    followManager.reload(1);
                                } else {
                                    ToastUtils.show(context, data.msg);
                                }
                            } else {
                                ToastUtils.show(context, context.getResources().getString(R.string.toast_follow_failed));
                            }
                        }

                        @Override
                        public void onFailure() {
                            requesting = false;
                            ToastUtils.show(context, context.getResources().getString(R.string.toast_follow_failed));
                        }
                    });
        }
    }

    /**
     * Type 1 is treated as a first-page failure: the error page shows only if no items are
     * displayed. Any other type marks the footer as failed (state 3), which the footer click
     * handler retries.
     */
    public void handleRefreshError(int type) {
        showContent();
        loading = false;
        if (type == 1) {
            if (ListUtils.isEmpty(userItems)) {
                showError();
            }
        } else {
            adapter.setFooterState(3);
        }
    }

    /**
     * A result code of 200 with login_state 1 and login_to 5 means the login started by
     * onLoginRequired succeeded. The pending follow then runs. On success or failure, the manager
     * is pointed at the newly signed-in openId and reloads page 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200) {
            if (data != null) {
                int loginFrom = data.getIntExtra("login_to", 0);
                int loginState = data.getIntExtra("login_state", -1);
                if (loginState == 1 && loginFrom == 5) {
                    FollowManager2.getInstance()
                            .follow(context, targetOpenId, 1,
                                    followSource, new ApiCallback<BaseEntity>() {
                                @Override
                                public void onSuccess(BaseEntity data) {
                                    ToastUtils.show(MyFollowActivity.this, getResources().getString(R.string.toast_follow_success));
                                    followManager.setOpenId(AccountUtils.getOpenId());
                                    followManager.reload(1);
                                }

                                @Override
                                public void onFailure() {
                                    followManager.setOpenId(AccountUtils.getOpenId());
                                    followManager.reload(1);
                                    ToastUtils.show(MyFollowActivity.this, getResources().getString(R.string.toast_follow_failed));
                                }
                            });
                }
            }
        }
    }

    /**
     * Only sets a flag for events about the current account that have a non-empty followType; the
     * reload happens in onResume.
     */
    @com.squareup.otto.Subscribe
    public void onFollow(FollowEvent event) {
        if (event != null && event.openId != null && event.openId.equals(getCurrentOpenId())
                && !TextUtils.isEmpty(event.followType)) {
            followChanged = true;
        }
    }

    /**
     * titleSet is cleared so that the next onListLoaded writes the title with the new count.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (followChanged) {
            followManager.reload(1);
            titleSet = false;
            followChanged = false;
        }
    }

    /**
     * Registered only while started, so events posted after onStop are not seen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBusHelper.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusHelper.unregister(this);
    }
}
