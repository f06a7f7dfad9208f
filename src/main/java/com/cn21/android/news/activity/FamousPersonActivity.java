/*
 * Shows a person's profile header above a paged list of the articles that person recommends.
 * onCreate reads the person's details from the intent extras, builds the state view, toolbar, list
 * and header, and then requests page 1. requestPage sends a signed request for pageNo, and its
 * callback feeds showResult, which replaces or extends the adapter data and sets the footer state.
 * loadMore and refresh set pageNo before calling requestPage, and failures step it back. The state
 * view covers the page when nothing is listed, and footer clicks retry paging.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityStarter;
import com.cn21.android.news.utils.DeviceUtil;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.RequestSigner;
import com.cn21.android.news.manage.ArticleListManager;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.FollowEvent;
import com.cn21.android.news.material.event.LoginEvent;
import com.cn21.android.news.model.DiscoveryFamousPersonRes;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.net.api.RestApiClient;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.FamousHeaderClickListener;
import com.cn21.android.news.view.FamousHeaderView;
import com.cn21.android.news.view.ToolBarClickListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.FamousArticleAdapter;
import com.cn21.android.news.view.adapter.ItemClickListener;
import com.cn21.android.news.view.decoration.ItemSpacingDecoration;
import com.squareup.otto.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.util.HashMap;
import java.util.Map;

public class FamousPersonActivity extends BaseActivity {
    CommonStateView stateView;
    Context context;
    private ToolBarView toolBar;
    private FamousHeaderView headerView;
    protected RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    FamousArticleAdapter adapter;
    private TextView titleView;
    String openid;
    private String name;
    private int isFollow;
    private String roles, iconUrl, backPicUrl;
    /**
     * Page number of the current or last request, starting at 1. loadMore raises it before
     * requesting, and the failure paths lower it again so that a retry asks for the same page.
     */
    int pageNo = 1;
    private final int pageSize = 20;
    /**
     * The footer retry checks this flag before requesting; setLoading(false) clears it when any
     * response arrives.
     */
    protected boolean loading;
    private ItemSpacingDecoration itemDecoration = null;
    /**
     * Number of items the server returned in the last page, counted before ArticleListManager
     * filtering. showResult compares it with pageSize to decide whether more pages exist.
     */
    private int rawListSize;

    /**
     * context is cast to Activity, so callers must pass an Activity. The extras written here fill
     * the header until the server's user data replaces them.
     */
    public static void start(Context context, String openid, String name, int isFollow, String roles, String iconUrl, String backPicUrl) {
        Intent intent = new Intent(context, FamousPersonActivity.class);
        intent.putExtra("openid", openid);
        intent.putExtra("name", name);
        intent.putExtra("isFollow", isFollow);
        intent.putExtra("roles", roles);
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("backPicUrl", backPicUrl);
        ActivityStarter.start((Activity) context, intent);
    }

    ItemClickListener articleClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            try {
                // The clicked view's tag holds the article entity; any exception, such as a
                // missing tag, is printed and the click is ignored. articleType 1 opens
                // ArticleDetailUrlActivity and any other type opens ArticleDetailActivity, both
                // with fromView 5 and the article's original URL.
                DiscoveryFamousPersonRes.FamousArticleEntity article = (DiscoveryFamousPersonRes.FamousArticleEntity) view.getTag();
                if (article.articleType != Integer.valueOf("1")) {
                    ArticleDetailActivity.startDetail(context, article.id, 5, position, article.weight, article.originalUrl);
                } else {
                    ArticleDetailUrlActivity.startDetail(context, article.id, 5, position, article.weight, article.originalUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    //脚布局点击事件
    public ItemClickListener footerClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            switch ((int) view.getTag()) {
                //网络错误或加载失败时点击重试
                case 1:
                case 3:
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        showToast(getString(R.string.toast_network_unavailable));
                    } else {
                        // Sets footer state 0 and then requests pageNo + 1; the retry does nothing
                        // while loading is set.
                        if (!loading) {
                            adapter.setFooterState(0);
                            loadMore();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills the header from the intent values through bindUser, so it shows before the first
     * response arrives. A user click opens UserInfoActivity for openid, and a follow click does
     * nothing here.
     */
    private void initHeader(View rootView) {
        headerView = (FamousHeaderView) rootView.findViewById(R.id.view_famous_header);
        UserEntity userEntity = new UserEntity();
        userEntity.nickName = name;
        userEntity.iconUrl = iconUrl;
        userEntity.bgImgUrl = backPicUrl;
        userEntity.isConcern = isFollow;
        userEntity.roles = roles;
        userEntity.openid = openid;
        bindUser(userEntity);
        headerView.setFamousHeaderClickListener(new FamousHeaderClickListener() {
            @Override
            public void onUserClick() {
                UserInfoActivity.launch(context, openid);
            }

            @Override
            public void onFollowClick() {

            }
        });
        titleView = (TextView) rootView.findViewById(R.id.textView_title);
        titleView.setText(name + "推荐的文章");
    }

    private void onResultLoaded(DiscoveryFamousPersonRes result) {
        showResult(result, true);
    }


    /**
     * Returns without changes when the response lacks a list or a user. Example with pageSize 20:
     * the server sends 20 items and filtering keeps 17, so rawListSize 20 keeps footer 0 and
     * paging continues; if the server sends 12, footer 2 ends paging.
     */
    private void showResult(DiscoveryFamousPersonRes result, boolean refresh) {
        if (result.list == null || result.user == null) return;
        bindUser(result.user);
        // On page 1 the adapter data is replaced, and an empty list on a refresh sets page state 2
        // instead. Later pages append, and a short or empty page ends paging with footer 2.
        if (pageNo == 1) {
            if (result.list.size() > 0) {
                adapter.setData(result.list);
            } else if (refresh) {
                stateView.setPageState(2);
            }
            if (rawListSize >= pageSize) {
                adapter.setFooterState(0);
            } else {
                adapter.setFooterState(2);
            }
        } else {
            if (rawListSize >= pageSize) {
                adapter.addData(result.list);
            } else if (result.list.size() > 0) {
                adapter.addData(result.list);
                adapter.setFooterState(2);
            } else {
                adapter.setFooterState(2);
            }
        }

        // Checked last, so a lost connection overrides the footer set above with state 1, which
        // the footer click retries.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            adapter.setFooterState(1);
        }
    }

    /**
     * Called first with the intent values and again with result.user on each successful response,
     * so server data overwrites the header.
     */
    private void bindUser(UserEntity result) {
        headerView.setFamousName(result.nickName);
        headerView.setFollowIcon(result.iconUrl);
        headerView.setFamousImg(result.bgImgUrl);
        headerView.setFollowIconView(result.isConcern);
        headerView.setFamousIdentity(result.roles);
        headerView.setOpenid(result.openid);
    }

    /**
     * The order is required: initRecyclerView creates the adapter and itemDecoration that
     * addHeaderView uses.
     */
    private void initLayout() {
        initToolbar();
        initRecyclerView();
        addHeaderView();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle_list);

        // 滚动条在停止滚动后淡出
        recyclerView.setScrollbarFadingEnabled(true);
        layoutManager = new LinearLayoutManager(this.context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(createAdapter());
        itemDecoration = new ItemSpacingDecoration(this);
        // The header count is set here and again after addHeaderView, so the decoration reflects
        // the header once it has been added.
        itemDecoration.setHeaderCount(adapter.getHeaderCount());
        recyclerView.addItemDecoration(itemDecoration);

    }

    private FamousArticleAdapter createAdapter() {
        adapter = new FamousArticleAdapter(this);
        adapter.setOnItemClickListener(articleClickListener);
        adapter.setOnFooterClickListener(footerClickListener);
        return adapter;
    }

    private void addHeaderView() {
        // Uses this.context, which onCreate assigns before initLayout. The header is inflated
        // without a parent and is attached only when the adapter wraps it.
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.header_famous_person, null, false);
        initHeader(rootView);
        adapter.addHeaderView(new HeaderWrapper(rootView));
        itemDecoration.setHeaderCount(adapter.getHeaderCount());
    }

    private void initToolbar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(name);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarClickListener() {
            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onCenterClick() {
            }
        });
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.famousState);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    showToast(getString(R.string.toast_network_unavailable));
                } else {
                    refresh();
                }
            }
        });
        stateView.setPageState(0);
    }


    private void startLoading() {
        showLoadingState();
    }

    private void showLoadingState() {
        stateView.setPageState(1);
        refresh();
    }


    /**
     * Without a network it sets footer 1; if the list is also empty, it shows a toast and page
     * state 3, then returns without sending a request. Otherwise the parameters carry the paging
     * values, the device id, the signed-in account's openid and otherOpenid for this person, and
     * RequestSigner signs the whole map.
     */
    private void requestPage() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            adapter.setFooterState(1);
            if (adapter.getDataCount() == 0) {
                showToast(getResources().getString(R.string.toast_network_unavailable));
                stateView.setPageState(3);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", pageSize + "");
        params.put("pageNo", pageNo + "");
        params.put("deviceId", DeviceUtil.getRequestDeviceId(context));
        params.put("openid", AccountUtils.getOpenid());
        params.put("otherOpenid", openid);
        RestApiClient.create().getFamousPersonArticles(RequestSigner.sign(context, params), new Callback<DiscoveryFamousPersonRes>() {
            @Override
            public void success(DiscoveryFamousPersonRes result, Response response) {
                setLoading(false);
                if (result != null && result.succeed()) {
                    stateView.setPageState(0);
                    if (pageNo == 1) {

                    }
                    // rawListSize is taken before filtering, so articles the filter removes do not
                    // end paging early. Filtering runs only on a non-empty list.
                    rawListSize = result.list != null ? result.list.size() : 0;
                    if (result.list != null && result.list.size() > 0) {
                        result.list = ArticleListManager.getInstance().filterList(result.list);
                    }
                    onResultLoaded(result);
                } else {
                    // A null or unsuccessful response sets page state 3 when nothing is listed.
                    // For later pages it also shows footer 3 and steps pageNo back.
                    if (adapter.getDataCount() == 0) {
                        stateView.setPageState(3);
                    }
                    if (pageNo > 1) {
                        adapter.setFooterState(3);
                        pageNo--;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                setLoading(false);
                // On a transport failure pageNo steps back only when it is above 1, so it never
                // drops to 0. The footer always shows 3, and an empty list also gets page state 3.
                if (pageNo > 1) {
                    pageNo--;
                }
                adapter.setFooterState(3);
                if (adapter.getDataCount() == 0) {
                    stateView.setPageState(3);
                }
            }
        });

    }

    //加载
    protected void refresh() {
        pageNo = 1;
        requestPage();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    protected void loadMore() {
        pageNo = pageNo + 1;
        requestPage();
    }

    /**
     * Bus registration follows window attach and detach, so onLogin and setFollowView receive
     * events only while the window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusHelper.register(this);
    }

    /**
     * context must be set before initLayout, because the layout manager and the header inflater
     * use it. initStateView comes first because startLoading sets its state, and startLoading
     * comes last because the request needs the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous_person);
        context = this;
        openid = getIntent().getStringExtra("openid");
        name = getIntent().getStringExtra("name");
        isFollow = getIntent().getIntExtra("isFollow", 0);
        roles = getIntent().getStringExtra("roles");
        iconUrl = getIntent().getStringExtra("iconUrl");
        backPicUrl = getIntent().getStringExtra("backPicUrl");
        initStateView();
        initLayout();
        startLoading();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    @Subscribe
    public void onLogin(LoginEvent loginEvent) {
        // Login type 1 reloads from page 1; other types are ignored.
        switch (loginEvent.type) {
            case 1:
                refresh();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void setFollowView(FollowEvent follow) {
        // Applies the follow state of any FollowEvent to the header icon; the event's openid is
        // not checked here.
        headerView.setFollowIconView(follow.isFollow);
    }

}
