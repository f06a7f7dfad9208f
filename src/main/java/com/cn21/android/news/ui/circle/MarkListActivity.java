/*
 * Shows one list or circle as a paged feed of marks, with a header, a pay bar and a closed-state
 * panel chosen from the server response. onCreate reads listId, listType and cmd from the intent
 * and builds the toolbar and views. loadFirstPage then starts requestMarks, whose callback runs
 * onDataLoaded and bindEntity to pick the visible panel and fill the adapter. The page counter,
 * the latest response in data and adapter3 are shared by loading, clicks and bus events.
 * Subscribe, quit, cover and push changes go through the presenter, and bus events such as login,
 * publish or comment reload from page one via onRetry.
 */
package com.cn21.android.news.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.ArticleListAdapter;
import com.cn21.android.news.adapter.BaseArticleAdapter;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.adapter.CircleArticleAdapter;
import com.cn21.android.news.adapter.holder.MarkListHeaderViewHolder;
import com.cn21.android.news.dialog.ChoosePicDialog;
import com.cn21.android.news.dialog.ExitMarkDialog;
import com.cn21.android.news.dialog.PayDialog;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.manage.AvatarPicker;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.ChooseMarkEvent;
import com.cn21.android.news.material.events.CommentEvent;
import com.cn21.android.news.material.events.DeleteMarkListEvent;
import com.cn21.android.news.material.events.LikeEvent;
import com.cn21.android.news.material.events.LoginEvent;
import com.cn21.android.news.material.events.PayBackEvent;
import com.cn21.android.news.material.events.PublishEvent;
import com.cn21.android.news.material.events.UpdateMarkListEvent;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.ArticleMarkListEntity;
import com.cn21.android.news.model.StartAdEntity;
import com.cn21.android.news.ad.callback.StartAdCallback;
import com.cn21.android.news.markpresenter.MarkListPresenter;
import com.cn21.android.news.markpresenter.MarkListPresenterImpl;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.params.RequestParams;
import com.cn21.android.news.ui.RecyclerListFragment;
import com.cn21.android.news.ui.main.CommonShareActivity;
import com.cn21.android.news.ui.message.CommentActivity;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ShareHelper;
import com.cn21.android.news.utils.ShareUrls;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.decoration.SpacingDividerDecoration;
import com.cn21.ued.apm.util.UEDAgent;

import java.util.ArrayList;
import java.util.Map;

/**
 * 详情页
 */
public class MarkListActivity extends RecyclerListFragment implements View.OnClickListener, MarkListHeaderViewHolder.OnMarkListActionListener, BaseCardAdapter.OnItemClickListener
        , StartAdCallback, AvatarPicker.PhotoCallback, CommonStateView.OnErrorListener{

    private ToolBarView toolBar;
    /**
     * Created in onCreate with this activity passed twice; onStart there pairs with onStop in
     * onDestroy.
     */
    private MarkListPresenter presenter;

    /**
     * Assigned only in createAdapter: ArticleListAdapter for listType 0, CircleArticleAdapter for
     * 1. It holds the marks, the footer state and the header holder.
     */
    private BaseArticleAdapter adapter3;
    /**
     * Taken from the intent; requests and the subscribe, quit and renew presenter calls use this
     * field, while detail, share, push and cover actions use data.obj.listId from the response.
     */
    private String listId;
    /**
     * Selects the adapter class and the title strings; onDataLoaded closes the screen when the
     * response's listType differs from it.
     */
    private int listType;
    /**
     * Forwarded unchanged into every list request's params.
     */
    private int cmd;
    /**
     * Compared with the creator's openid in bindEntity and passed to presenter calls; read in
     * initData and read again after a successful login result.
     */
    private String openId;
    private CommonStateView stateView;

    private MarkListHeaderViewHolder headerView;
    private TextView priceView;
    private LinearLayout payLayout;
    private Button buyButton;
    private FrameLayout openedLayout;
    private LinearLayout closedLayout;
    private ImageView closedImage;
    private TextView closedText;
    private Button quitButton;

    /**
     * Latest bound response, replaced on every page load. Click handlers, dialogs and bus handlers
     * read its obj at the moment they run, not when they were set up.
     */
    private ArticleMarkListEntity data;
    /**
     * Uses this activity as its PhotoCallback, so a picked cover arrives in onSuccess;
     * onActivityResult forwards every result to it.
     */
    private AvatarPicker coverPicker;

    //标题栏
    private View toolBarLayout;
    // 返回
    private ImageView backImage;
    private ImageView grayBackImage;
    // 详情
    private ImageView detailImage;
    private ImageView grayDetailImage;
    // 分享
    private ImageView shareImage;
    private ImageView grayShareImage;
    // title
    private TextView titleView;

    /**
     * Running sum of every vertical scroll delta, compared against scrollThreshold to switch the
     * header bar style.
     */
    private int scrollOffset = 0;
    private int scrollThreshold;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_marklist);

        // Paired with unregister in onDestroy; the @Subscribe methods below receive events only
        // while registered.
        BusProvider.register(this);

        presenter = new MarkListPresenterImpl(this, this);
        presenter.onStart();

        // A VIEW intent reads listId, listType and cmd from the URI query. Any other intent reads
        // extras, with listType defaulting to 1 and cmd to 0. listType and cmd are parsed from the
        // URI only when present, so they otherwise stay 0.
        if (getIntent() != null) {
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    listId = uri.getQueryParameter("listId");
                    if (!TextUtils.isEmpty(uri.getQueryParameter("listType")))
                        listType = Integer.parseInt(uri.getQueryParameter("listType"));
                    if (!TextUtils.isEmpty(uri.getQueryParameter("cmd")))
                        cmd = Integer.parseInt("" + uri.getQueryParameter("cmd"));
                }
            } else {
                listId = getIntent().getStringExtra("listId");
                listType = getIntent().getIntExtra("listType", 1);
                cmd = getIntent().getIntExtra("cmd", 0);
            }
        }

        coverPicker = new AvatarPicker(this, "", 1, getResources().getDimensionPixelOffset(R.dimen.user_info_header_height), this, false, true);

        // 初始化标题栏
        initToolBar();

        // listType is read above before initViews, and createAdapter chooses the adapter class
        // from listType. initData comes last because it starts the first request, which uses the
        // views and adapter3 set up here.
        initViews();
        initData();
    }

    /**
     * bindEntity makes this toolbar visible for the audit and private closed states and hides it
     * for open views, where the header's own icons take over.
     */
    private void initToolBar() {

        toolBar = (ToolBarView) findViewById(R.id.tool_barView_mark_list);
        setSupportActionBar(toolBar);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setRightIvVisibility(View.VISIBLE);
        toolBar.setRightIvResource(R.mipmap.label_marklist);

        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishActivity();
            }

            @Override
            public void onRightIconClick() {
                // confirmQuit returns at once unless the loaded list is subscribed.
                confirmQuit();
            }

            @Override
            public void onRightTextClick() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit path as the toolbar back arrow, while the header back icons call
        // finish() directly.
        finishActivity();
    }

    private void initViews() {

        stateView = (CommonStateView) findViewById(R.id.stateView_mark_list);
        // refreshLayout and recyclerView are not declared here, so they come from
        // RecyclerListFragment and are shared with its loading helpers.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_mark_list);
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(R.color.common_f1);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_mark_list);
        // adapter3 is assigned only in createAdapter, and the next lines dereference it, so it
        // must already exist once this call returns.
        setupRecyclerView();

        View recyclerHeaderView =
                LayoutInflater.from(this).inflate(R.layout.activity_mark_list_recylerview_header, null);
        // Inflated without a parent; the adapter receives the holder and shows it as its header
        // row.
        headerView = new MarkListHeaderViewHolder(this, recyclerHeaderView);
        headerView.setActionListener(this);
        adapter3.setHeaderHolder(headerView);

        priceView = (TextView) findViewById(R.id.price_textView_mark_list);
        payLayout = (LinearLayout) findViewById(R.id.pay_layout_mark_list);
        buyButton = (Button) findViewById(R.id.buy_button_mark_list);
        // The buy button starts onIntroClick, the same entry used by the renewal dialog.
        buyButton.setOnClickListener(this);

        openedLayout = (FrameLayout) findViewById(R.id.opened_layout_mark_list);
        closedImage = (ImageView) findViewById(R.id.closed_imageView_mark_list);
        if (closedImage != null) {
            closedImage.setOnClickListener(this);
        }
        closedLayout = (LinearLayout) findViewById(R.id.closed_layout_mark_list);
        closedText = (TextView) findViewById(R.id.closed_textView_mark_list);
        quitButton = (Button) findViewById(R.id.quit_button_mark_list);
        if (quitButton != null) {
            quitButton.setOnClickListener(this);
        }

        // 上滑动效果
        // titleBar
        toolBarLayout = findViewById(R.id.tool_bar_layout_recylerView_header);
        // 返回键
        backImage = (ImageView) findViewById(R.id.back_imageView_recylerView_header);
        // Each header icon exists twice, a normal and a gray copy. onClick handles both copies
        // alike because setTitleStyle shows only one of each pair at a time.
        backImage.setOnClickListener(this);

        grayBackImage = (ImageView) findViewById(R.id.gray_back_imageView_recylerView_header);
        grayBackImage.setOnClickListener(this);
        // 分享键
        shareImage = (ImageView) findViewById(R.id.share_imageView_recylerView_header);
        shareImage.setOnClickListener(this);

        grayShareImage = (ImageView) findViewById(R.id.gray_share_imageView_recylerView_header);
        grayShareImage.setOnClickListener(this);
        // 跳转详情
        detailImage = (ImageView) findViewById(R.id.detail_imageView_recylerView_header);
        detailImage.setOnClickListener(this);

        grayDetailImage = (ImageView) findViewById(R.id.gray_detail_imageView_recylerView_header);
        grayDetailImage.setOnClickListener(this);
        // 头部title
        titleView = (TextView) findViewById(R.id.marklist_title);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only the idle state is matched, and it does nothing; the style switch happens in
                // onScrolled.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        break;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with a threshold of 714, scrolling down 500 then 300 gives 800, so the
                // bar turns white with gray icons and a title; scrolling back up 200 gives 600 and
                // restores the transparent style.
                scrollOffset = scrollOffset + dy;

                // The style is reapplied on every scroll callback, not just when the threshold is
                // crossed.
                if(scrollOffset > scrollThreshold) {
                    // 展示标题
                    toolBarLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    setTitleStyle(false);
                } else {
                    toolBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                    setTitleStyle(true);
                }

            }

        });

    }

    private void initData() {

        // If dpToPx returns 780 for 260dp, the threshold is 714 pixels of scrolling.
        scrollThreshold = AppUtils.dpToPx(this, 260.0F) - 66;
        stateView.setPageFrom(0);
        // State 1 is also what onRetry sets just before reloading.
        stateView.setPageState(1);
        stateView.setErrorListener(this);

        // Read once here; bindEntity uses this value to detect the creator until a login result
        // refreshes it.
        openId = UserInfoUtil.getOpenId();

        // Both hooks come from the base class and lead back to loadNextPage and loadFirstPage.
        addLoadMoreListener();
        setupRefresh();

        loadFirstPage();
    }

    @Override
    protected BaseCardAdapter createAdapter() {

        // listType is already set by onCreate; values other than 0 and 1 reach neither branch.
        if (listType == 0) {
            adapter3 = new ArticleListAdapter(this);
        } else if (1 == listType) {
            adapter3 = new CircleArticleAdapter(this);
        }
        adapter3.setOnItemClickListener(this);
        adapter3.setRetryListener(retryListener);

        // setExcludeFirstBottom and syncFirstInset treat the first row, the header, differently
        // from the mark rows.
        SpacingDividerDecoration divider = new SpacingDividerDecoration(mContext, R.drawable.item_divider);
        divider.setBottomOffset(mContext.getResources().getDimensionPixelOffset(R.dimen.dp_15));
        divider.setExcludeFirstBottom(true);
        divider.syncFirstInset();
        recyclerView.addItemDecoration(divider);

        return adapter3;
    }

    @Override
    public void loadFirstPage() {
        // reset the page to be the 1 before load.
        page = 1;
        // The spinner is stopped by onDataLoaded, onLoadFailed or the offline branch of
        // requestMarks.
        refreshLayout.setRefreshing(true);
        if(adapter3 != null) {
            // Clearing first means bindEntity's setMarks on page 1 replaces the list rather than
            // mixing old and new rows.
            adapter3.clearData();
        }
        // siteId 0, createTime 1 and page size 20 are fixed; the 20 matches bindEntity's test for
        // whether another page may exist.
        requestMarks(listId, 0, 1, page, 20);
    }

    @Override
    public void loadNextPage() {
        // The page is advanced before the request, and the offline and failure paths roll it back,
        // so a failed page 3 leaves page at 2 and the next attempt asks for 3 again.
        page++;
        requestMarks(listId, 0, 1, page, 20);
    }

    private void requestMarks(String listId, int siteId, int createTime, int page, int pageSize) {

        // Offline: page 1 stays 1, later pages roll back one. The empty state (3) appears only
        // when nothing is displayed, so already loaded marks stay visible.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (this.page > 1) {
                this.page--;
            }
            adapter3.setFooterState(1);
            if (adapter3.getDataCount() == 0) {
                stateView.setPageState(3);
            }
            setLoading(false);
            adapter3.setFooterState(1);

            refreshLayout.setRefreshing(false);
        } else {
            // The openId here is read fresh from UserInfoUtil rather than from the field; cmd from
            // the intent travels with each request, and the map is signed before sending.
            final Map<String, String> params = RequestParams.buildListDetailParams(UserInfoUtil.getOpenId(), listId, siteId, createTime, cmd, page, pageSize);

            ApiService specialHost = ApiClient.createService(ApiService.class);
            specialHost.getMarkList(SignUtil2.signParams(this, params)).enqueue(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    // The response is cast to ArticleMarkListEntity, the type getMarkList is
                    // expected to deliver.
                    handleEntity((ArticleMarkListEntity) response);
                }

                public void handleEntity(ArticleMarkListEntity entity) {
                    // A null entity skips onDataLoaded entirely, so neither the loading flag nor
                    // the spinner is reset on this path.
                    if (entity != null) {
                        onDataLoaded(entity);
                    }
                }

                @Override
                public void onFailure() {
                    onLoadFailed();
                }
            });
        }

    }

    public void onLoadFailed() {
        // Skipped once the activity is finishing, so a late callback does not touch its views.
        if (!isFinishing()) {
            setLoading(false);
            refreshLayout.setRefreshing(false);

            // A failed later page rolls page back one; a failed first page shows state 3 only when
            // the adapter holds no data.
            if (page > 1) {
                page--;
            } else {
                if (adapter3.getDataCount() == 0) {
                    stateView.setPageState(3);
                }
            }
        }
    }

    public void onDataLoaded(ArticleMarkListEntity entity) {

        // Same finishing guard as onLoadFailed.
        if (!isFinishing()) {

            setLoading(false);
            refreshLayout.setRefreshing(false);

            if (entity != null) {
                // The adapter class and strings were fixed from the intent's listType, so a
                // response of the other kind closes the screen instead of binding.
                if (entity.obj != null && entity.obj.listType != listType) {
                    finish();
                } else {
                    showEntity(entity);
                    if (entity.obj != null && !TextUtils.isEmpty(entity.obj.listId)) {
                        // The ad is requested per loaded page with the response's listId;
                        // showListAd later passes it to the header.
                        presenter.loadListAd(entity.obj.listId);
                    }
                }
            } else {
                stateView.setPageState(3);
            }

        }

    }

    /**
     * Thin guard before bindEntity; the pushState argument is always true from here.
     */
    private void showEntity(ArticleMarkListEntity data) {

        if (data != null) {
            bindEntity(data, true);
        }

    }

    /**
     * Both values are parsed as longs and compared directly. Example: expireDate 1000 and
     * timestamp 1500 give 1000 < 1500, so the dialog opens; equal values do not.
     */
    private void checkExpire(String expireDate, String timestamp) {

        if (!TextUtils.isEmpty(expireDate) && !TextUtils.isEmpty(timestamp)) {
            long currentTime = Long.parseLong(timestamp);
            long expireTime = Long.parseLong(expireDate);
            if (expireTime < currentTime) {
                String message = "";
                // listType 0 picks the list text, any other value the circle text.
                if (listType == 0) {
                    message = getString(R.string.tips_of_list_expire);
                } else {
                    message = getString(R.string.tips_of_circle_expire);
                }
                // The message, renewal label and cancel label fill the dialog; the three true
                // flags are passed as they are.
                final UnsubscribeDialog dialog = new UnsubscribeDialog(mContext, message, "", getString(R.string.renewal), "取消", true, true, true);
                dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        // Confirm goes through onIntroClick, which checks network and login first.
                        onIntroClick("", 0);
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                        // Cancel calls subscribeList, which delegates to presenter.quitList with
                        // the current listType.
                        subscribeList(listType);
                    }
                });

                dialog.show();
            }
        }

    }

    /**
     * Chooses one of these views: closed for ret 404; open for the creator; closed for audit
     * status 2 or 0; closed for a private list without access; open otherwise. Only open views go
     * on to the header, the pay bar and the adapter.
     */
    private void bindEntity(ArticleMarkListEntity data, boolean pushState) {

        if (data != null) {
            // Stored first, so even the closed branches leave data set for confirmQuit and the
            // click handlers.
            this.data = data;
            // A ret of 404 shows the closed panel without a quit button and uses data.msg as text
            // when present; nothing else in the method runs.
            if (404 == data.ret) {
                openedLayout.setVisibility(View.GONE);
                closedLayout.setVisibility(View.VISIBLE);
                closedImage.setBackgroundResource(R.mipmap.cirlce_closed);
                quitButton.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(data.msg)) {
                    closedText.setText(data.msg);
                }
                if (listType == 1) {
                    toolBar.setCenterTitleTxt(getString(R.string.circle));
                } else {
                    toolBar.setCenterTitleTxt(getString(R.string.list));
                }

            } else {

                // Only the first page prepends the sticky mark, flagged isStick, and marks
                // obj.hasStick so the adapter can tell a pinned row exists. this.data and data are
                // the same object here.
                if (page == 1) {
                    if (this.data.stickyMark != null) {
                        this.data.stickyMark.isStick = true;
                        // An empty or null marks list becomes a list holding only the sticky mark;
                        // otherwise it goes in at index 0.
                        if(data.marks == null || data.marks.size() == 0) {
                            if(data.marks == null) {
                                data.marks = new ArrayList<>();
                            }
                            data.marks.add(this.data.stickyMark);
                            if (data.obj != null) {
                                data.obj.hasStick = true;
                            }
                        } else {
                            data.marks.add(0, this.data.stickyMark);
                            if (data.obj != null) {
                                data.obj.hasStick = true;
                            }
                        }

                    }
                }

                // An empty first page gets one placeholder row styled empty_page, carrying the
                // list's permission. onItemClick ignores it, and marks on page 1 is never empty
                // below this point.
                if((data.marks == null || data.marks.size() == 0) && page == 1) {
                    data.marks = new ArrayList<>();
                    ArticleMarkList markList = new ArticleMarkList();
                    markList.style = "empty_page";
                    if(data.obj != null) {
                        markList.permission = data.obj.permission;
                    }
                    data.marks.add(markList);
                }

                // The creator always gets the open view, whatever the audit or private state.
                if (data.obj != null && data.obj.creator != null
                        && !TextUtils.isEmpty(data.obj.creator.openid) && data.obj.creator.openid.equals(this.openId)) {
                    openedLayout.setVisibility(View.VISIBLE);
                    closedLayout.setVisibility(View.GONE);
                    toolBar.setVisibility(View.GONE);

                } else if (data.obj != null && 2 == data.obj.auditStatus) {
                    openedLayout.setVisibility(View.GONE);
                    closedLayout.setVisibility(View.VISIBLE);
                    closedImage.setBackgroundResource(R.mipmap.cirlce_closed);

                    int isSubscribe = data.obj.isSubscribe;
                    if (1 == isSubscribe) {
                        quitButton.setVisibility(View.VISIBLE);
                        if (listType == 1) {
                            quitButton.setText(R.string.quit_circle);
                            closedText.setText(R.string.circle_closed);
                        } else {
                            quitButton.setText(R.string.quit_list);
                            closedText.setText(R.string.list_closed);
                        }
                    } else if (0 == isSubscribe) {
                        quitButton.setVisibility(View.GONE);
                        if (listType == 1) {
                            closedText.setText(R.string.circle_closed);
                        } else {
                            closedText.setText(R.string.list_closed);
                        }
                    }

                    toolBar.setVisibility(View.VISIBLE);
                    // data.obj is already known non-null in this branch; the toolbar title takes
                    // the list name only when it is non-empty.
                    if(data.obj != null && !TextUtils.isEmpty(data.obj.listName)) {
                        toolBar.setCenterTitleTxt(data.obj.listName);
                    }
                    // Returns before the header, pay bar and adapter are bound, so the list shows
                    // nothing new.
                    return;

                } else if (data.obj != null && 0 == data.obj.auditStatus) {
                    openedLayout.setVisibility(View.GONE);
                    closedLayout.setVisibility(View.VISIBLE);
                    closedImage.setBackgroundResource(R.mipmap.mark_list_auditing);

                    int isSubscribe = data.obj.isSubscribe;
                    if (1 == isSubscribe) {
                        quitButton.setVisibility(View.VISIBLE);
                        if (listType == 1) {
                            quitButton.setText(R.string.quit_circle);
                            closedText.setText(R.string.circle_auditing);
                        } else {
                            quitButton.setText(R.string.quit_list);
                            closedText.setText(R.string.list_auditing);
                        }
                    } else if (0 == isSubscribe) {
                        quitButton.setVisibility(View.GONE);
                        if (listType == 1) {
                            closedText.setText(R.string.circle_auditing);
                        } else {
                            closedText.setText(R.string.list_auditing);
                        }
                    }

                    toolBar.setVisibility(View.VISIBLE);
                    if(data.obj != null && !TextUtils.isEmpty(data.obj.listName)) {
                        toolBar.setCenterTitleTxt(data.obj.listName);
                    }
                    return;
                }
                else {
                    // A private list opens only when both isSubscribe and permission are 1;
                    // example: isSubscribe 1 with permission 0 shows the private closed panel,
                    // with a quit button because the user is subscribed.
                    if(data.obj != null && 1 == data.obj.isPrivate) {
                        // private list
                        if(1 != data.obj.isSubscribe || 1 != data.obj.permission) {
                            openedLayout.setVisibility(View.GONE);
                            closedLayout.setVisibility(View.VISIBLE);
                            closedImage.setBackgroundResource(R.mipmap.mark_list_private);

                            toolBar.setVisibility(View.VISIBLE);
                            if(!TextUtils.isEmpty(data.obj.listName)) {
                                toolBar.setCenterTitleTxt(data.obj.listName);
                            }

                            int isSubscribe = data.obj.isSubscribe;
                            if (1 == isSubscribe) {
                                quitButton.setVisibility(View.VISIBLE);
                                if (listType == 1) {
                                    quitButton.setText(R.string.quit_circle);
                                    closedText.setText(R.string.circle_private);
                                } else {
                                    quitButton.setText(R.string.quit_list);
                                    closedText.setText(R.string.list_private);
                                }
                            } else if (0 == isSubscribe) {
                                quitButton.setVisibility(View.GONE);
                                if (listType == 1) {
                                    closedText.setText(R.string.circle_private);
                                } else {
                                    closedText.setText(R.string.list_private);
                                }
                            }
                            // Same early return as the audit branches.
                            return;
                        }  else {
                            openedLayout.setVisibility(View.VISIBLE);
                            closedLayout.setVisibility(View.GONE);
                            toolBar.setVisibility(View.GONE);
                        }
                    } else {

                        openedLayout.setVisibility(View.VISIBLE);
                        closedLayout.setVisibility(View.GONE);
                        toolBar.setVisibility(View.GONE);
                    }
                }

                // Reached only for open views; the header is rebound on every page, not just the
                // first.
                headerView.bindData(data);

                if (data.obj != null) {

                    // Runs on every page load that reaches here, so an expired list shows the
                    // dialog again on each load.
                    checkExpire(data.obj.expireDate, data.timestamp);

                    int isSubscribe = data.obj.isSubscribe;

                    // Subscribed users see no pay bar; unsubscribed ones see it with a free or a
                    // priced label; other isSubscribe values leave it unchanged.
                    if (1 == isSubscribe) {
                        payLayout.setVisibility(View.GONE);
                    } else if (0 == isSubscribe) {
                        int payType = data.obj.payType;
                        if (0 == payType) {
                            payLayout.setVisibility(View.VISIBLE);
                            priceView.setText(R.string.free);
                            buyButton.setText(R.string.immediately_subscribe);
                        } else {
                            payLayout.setVisibility(View.VISIBLE);
                            buyButton.setText(R.string.immediately_buy);
                            buyButton.setBackgroundColor(getResources().getColor(R.color.common_ee));

                            // payType 1, 2 and 3 format payPrice with month, year or permanent;
                            // another nonzero payType shows the buy button but leaves the price
                            // text unchanged.
                            if (1 == payType) {
                                priceView.setText(getString(R.string.pay_price, String.valueOf(data.obj.payPrice), getString(R.string.month)));
                            } else if (2 == payType) {
                                priceView.setText(getString(R.string.pay_price, String.valueOf(data.obj.payPrice), getString(R.string.year)));
                            } else if (3 == payType) {
                                priceView.setText(getString(R.string.pay_price, String.valueOf(data.obj.payPrice), getString(R.string.permanent)));
                            }
                        }
                    }

                }

                // A full page of 20 marks suggests more may follow. Example: 20 marks on page 1
                // replace the adapter contents and keep load-more on; 13 marks on page 1 replace
                // them and turn it off.
                if(data.marks != null && data.marks.size() >= 20) {
                    stateView.setPageState(0);
                    adapter3.setListInfo(data.obj);
                    if (page == 1) {
                        adapter3.setMarks(data.marks);
                    } else {
                        adapter3.appendMarks(data.marks);
                    }
                    adapter3.setHasMore(true);
                    adapter3.setFooterState(0);
                } else if(data.marks != null && data.marks.size() > 0) {
                    stateView.setPageState(0);
                    adapter3.setListInfo(data.obj);
                    // On later pages a short page is appended, but hasMore stays true with footer
                    // state 2 instead of turning off.
                    if (page == 1) {
                        adapter3.setHasMore(false);
                        adapter3.setMarks(data.marks);
                    } else {
                        adapter3.appendMarks(data.marks);
                        adapter3.setHasMore(true);
                        adapter3.setFooterState(2);
                    }
                } else if(data.marks != null && data.marks.size() == 0) {
                    // Page 1 always has at least the placeholder by now, so this empty branch runs
                    // only for later pages, which keep hasMore with footer state 2.
                    if (page == 1) {
                        stateView.setPageState(2);
                        adapter3.setFooterState(2);
                    } else {
                        stateView.setPageState(0);
                        adapter3.setHasMore(true);
                        adapter3.setFooterState(2);
                    }
                } else {
                    // marks is non-null on page 1 after the placeholder step, so this path comes
                    // from later pages and rolls page back for a retry of the same page.
                    if (page == 1) {
                        stateView.setPageState(3);
                    } else {
                        page--;
                    }
                    adapter3.setHasMore(true);
                    adapter3.setFooterState(3);
                }

                // A connection lost while binding rolls page back once more and sets footer state
                // 1, the same state the offline request path uses.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    if (page > 1) {
                        page--;
                    }
                    adapter3.setFooterState(1);
                }
            }

        }
    }

    private void updateLike(int isLike, int point) {
        // The adapter finds the mark by the given point, the position from the LikeEvent.
        adapter3.updateLike(isLike, point);
    }

    @Override
    public void onClick(View v) {
        // Handles the pay bar, the closed panel and both copies of each header icon; ids not
        // listed do nothing.
        int id = v.getId();
        if (R.id.buy_button_mark_list == id) {
            // Custom analytics event, then the same flow as the renewal dialog's confirm.
            UEDAgent.trackCustomKVEvent(mContext, "listCircle_notSubscribed_buy_click", null, null);
            onIntroClick("", 0);
        } else if (R.id.closed_imageView_mark_list == id || R.id.quit_button_mark_list == id) {
            confirmQuit();
        } else if (R.id.back_imageView_recylerView_header == id || R.id.gray_back_imageView_recylerView_header == id) {
            // Unlike the toolbar arrow and onBackPressed, this calls finish() directly.
            finish();
        } else if(R.id.share_imageView_recylerView_header == id || R.id.gray_share_imageView_recylerView_header == id) {
            // 分享
            UEDAgent.trackCustomKVEvent(mContext, "listCircle_share_click", null, null);
            // Sharing needs a connection; offline it shows a toast and stops before shareList.
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                ToastUtils.showToastRes(mContext, R.string.net_not_available);
                return;
            }
            shareList();
        } else if(R.id.detail_imageView_recylerView_header == id || R.id.gray_detail_imageView_recylerView_header == id) {
            // 跳转到详情
            if(data != null && data.obj != null && !TextUtils.isEmpty(data.obj.listId)) {
                // Uses the response's listType, not the intent's, to choose the circle or the list
                // info screen.
                if (data.obj.listType == 1) {
                    RNCircleInfoActivity.start(mContext, data.obj.listId, null);
                } else {
                    RNListingInfoActivity.launch(mContext, data.obj.listId);
                }
            }
        }
    }

    private void confirmQuit() {

        // Returns when nothing is loaded or the user is not subscribed (isSubscribe 0).
        if (data == null || data.obj == null || 0 == data.obj.isSubscribe) {
            return;
        }

        final ExitMarkDialog dialog = new ExitMarkDialog(mContext);

        // The dialog title reuses the quit label matching listType.
        dialog.setTitle(1 == listType ? mContext.getString(R.string.quit_circle) : mContext.getString(R.string.quit_list));

        dialog.setListener(new ExitMarkDialog.OnExitMarkListener() {
            @Override
            public void onTitleClick() {
                dialog.dismissDialog();
                // Tapping the title closes this dialog and opens the PayDialog in
                // confirmSubscribe.
                confirmSubscribe();
            }
        });

    }


    @Override
    public void showMessage(String page) {
        // The parameter named page is the message text shown as a toast.
        showShortToast(page);
    }

    private void confirmSubscribe() {

        // Offline shows a toast and opens no dialog.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showShortToast(getString(R.string.net_not_available));
            return;
        }

        if (data != null && data.obj != null) {

            int payType = data.obj.payType;
            // This local listType, from the response, shadows the field and is what the confirm
            // callback passes on.
            final int listType = data.obj.listType;

            PayDialog dialog;
            // The second argument is false for a free list (payType 0) and true otherwise.
            if (payType == 0) {
                dialog = new PayDialog(mContext, false, listType);

            } else {
                dialog = new PayDialog(mContext, true, listType);
            }

            dialog.setListener(new PayDialog.PayDialogListener() {
                @Override
                public void onConfirm() {
                    // Read when confirm is tapped: permission 0 or 1 calls subscribeList, 2 calls
                    // renewList, any other value does nothing.
                    int permission = data.obj.permission;
                    if (permission == 0 || 1 == permission) {
                        subscribeList(listType);
                    } else if (2 == permission) {
                        renewList(listType);
                    }
                }

                @Override
                public void onCancel() {

                }
            });

            dialog.show();
        }
    }

    /**
     * Both parameters are ignored here; only network, login state and payType decide what happens.
     */
    public void onIntroClick(String type, int discount) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showShortToast(getString(R.string.net_not_available));
            return;
        }

        if (!LoginManager.isLoggedIn()) {
            // Request code 12 is matched in onActivityResult, where a result of 200 refreshes
            // openId and reloads.
            LoginManager.launchLoginForResult(this, 12);
        } else {
            if(data != null && data.obj != null) {
                // A free list subscribes at once through payOrder; a paid one only records the
                // introduction analytics event.
                if(data.obj.payType == 0) {
                    payOrder("", 0);
                } else {
                    UEDAgent.trackCustomKVEvent(mContext, "listCircle_contentIntroduction_display", null, null);
                }
            }
        }

    }

    /**
     * 文章喜欢或者不喜欢
     */
    @com.squareup.otto.Subscribe
    public void onLikeEvent(LikeEvent event) {
        // Only type 2 like events are applied to this list's adapter.
        if (event != null && 2 == event.type) {
            updateLike(event.isLiked, event.position);
        }
    }

    @com.squareup.otto.Subscribe
    public void onPayBackEvent(PayBackEvent event) {
        if (event != null && event.isSuccess) {
            // A successful payment re-enters onIntroClick with the event's card id and discount,
            // which this method does not use.
            onIntroClick(event.cardId, event.discount);
        }
    }

    @com.squareup.otto.Subscribe
    public void onCommentEvent(CommentEvent event) {
        // A comment with an article id reloads the whole list from page one.
        if (event != null && !TextUtils.isEmpty(event.articleId)) {
            onRetry();
        }
    }

    @com.squareup.otto.Subscribe
    public void onUpdateMarkListEvent(UpdateMarkListEvent event) {
        if (event == null) {
            return;
        }

        // A like update needs both a markId and loaded marks; otherwise control falls through to
        // the subscribe handling below, even when markId is set but data is null.
        if (!TextUtils.isEmpty(event.markId)) {
            if (data != null && data.marks != null) {
                for (int i = 0; i < data.marks.size(); i++) {
                    // Only the first mark with a matching id changes: likeNum goes up or down by
                    // one and isLiked becomes 1 or 0.
                    if (data.marks.get(i) != null && !TextUtils.isEmpty(data.marks.get(i).markId) && event.markId.equals(data.marks.get(i).markId)) {
                        if (event.isLike) {
                            data.marks.get(i).likeNum++;
                            data.marks.get(i).isLiked = 1;
                        } else {
                            data.marks.get(i).likeNum--;
                            data.marks.get(i).isLiked = 0;
                        }
                        break;
                    }
                }
                // Redraws the whole list, then returns without reloading.
                adapter3.notifyDataSetChanged();
                return;
            }
        }

        dismissLoadingProgress();
        // A subscribe result lowers the stored coin balance; any other result scrolls back to the
        // top.
        if (event.isSubscribe) {
            deductKcoin(event.discount);
        } else {
            recyclerView.smoothScrollToPosition(0);
        }

        // Success of either kind reloads from page one so the header and pay bar reflect the new
        // state.
        if (event.isSuccess) {
            onRetry();
        }
    }

    @com.squareup.otto.Subscribe
    public void onDeleteMarkListEvent(DeleteMarkListEvent event) {
        if (event == null) {
            return;
        }

        // A non-creator reloads; the creator leaves the screen only when the deletion succeeded.
        if (!event.isCreator) {
            onRetry();
        } else {
            if (event.isSuccess) {
                finish();
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onPublishEvent(PublishEvent event) {
        if (event == null) {
            return;
        }

        // A successful publish reloads so the new mark appears.
        if (event.publishSuccess) {
            onRetry();
        }
    }

    @com.squareup.otto.Subscribe
    public void onChooseMarkEvent(ChooseMarkEvent event) {
        if (event == null) {
            return;
        }

        if (TextUtils.isEmpty(event.markId)) {

        }
    }

    @com.squareup.otto.Subscribe
    public void onLoginEvent(LoginEvent event) {
        if (event == null) {
            return;
        }

        // A login state of 1 reloads, which also refreshes permissions shown in the panels.
        if (1 == event.loginState) {
            onRetry();
        }
    }

    @Override
    public void onSubscribeRequired() {
        // Same free subscribe path onIntroClick uses, with an empty type and zero discount.
        payOrder("", 0);
    }

    @Override
    public void onBackgroundClick() {
        UEDAgent.trackCustomKVEvent(mContext, "listCircle_changeCover_click", null, null);
        if (data != null && data.obj != null) {
            // Only permission 2 can change the cover; other values, or no loaded data, just record
            // the click event.
            if (2 == data.obj.permission) {
                //可以修改头图
                final ChoosePicDialog dialog = new ChoosePicDialog(mContext);
                dialog.setListener(new ChoosePicDialog.OnPicChooseListener() {

                    @Override
                    public void onCameraClick() {
                        dialog.dismissDialog();
                        // needPermissions and tips are inherited fields set before
                        // setNeedPermissions, then the camera opens.
                        needPermissions = new String[]{"android.permission.CAMERA"};
                        tips = "拍照";
                        setNeedPermissions();
                        if (coverPicker != null) {
                            coverPicker.openCamera();
                        }
                    }

                    @Override
                    public void onPicClick() {
                        dialog.dismissDialog();
                        if (coverPicker != null) {
                            coverPicker.openGallery();
                        }
                    }
                });

            }
        }
    }

    @Override
    public void onPushSwitchClick(int isPush) {
        if (data != null && data.obj != null) {
            presenter.updateListType(mContext, openId, data.obj.listId, isPush);
        }
    }

    /**
     * Cover picker callback: the new image path is sent with the list's current pay, type and
     * privacy values so they are resent unchanged.
     */
    @Override
    public void onSuccess(String path) {
        if (data != null && data.obj != null) {
            ArticleMarkList info = data.obj;
            presenter.updateMarkList(mContext, openId, info.listId, null, null, path, info.payType, info.payPrice, info.listType, info.isPrivate);
        }
    }

    @Override
    public void onFail(String error) {

    }

    @Override
    public void onEmpty() {

    }

    private void payOrder(String type, int discount) {
        // The free-subscribe path used by onIntroClick and onSubscribeRequired;
        // presenter.subscribeList receives the intent's listId.
        presenter.subscribeList(mContext, openId, listId, type, discount);
    }

    private void subscribeList(int listType) {
        // Called for the checkExpire cancel and the PayDialog confirm with permission 0 or 1; it
        // delegates to presenter.quitList.
        presenter.quitList(mContext, openId, listId, listType);
    }

    private void renewList(int listType) {
        // Called for the PayDialog confirm with permission 2; it delegates to
        // presenter.deleteList.
        presenter.deleteList(mContext, openId, listId, listType);
    }

    private void deductKcoin(int suggestKcoin) {

        if (data != null && data.obj != null) {
            int payPrice = data.obj.payPrice;
            // The cost is the price minus the discount, floored at zero. Example: price 30,
            // discount 10, balance 100 saves 80; a discount of 40 gives a cost of 0 and keeps 100.
            int priceDelta = payPrice - suggestKcoin;
            if (priceDelta < 0) {
                priceDelta = 0;
            }
            int currentKcoin = UserInfoUtil.getKcoin() - priceDelta;
            UserInfoUtil.saveKcoin(currentKcoin);
        }
    }

    @Override
    public void onRetry() {
        // Offline shows a toast and leaves the current list untouched.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showShortToast(getString(R.string.net_not_available));
            return;
        }
        // Puts the state view back into the loading state (1) before the first page is requested
        // again.
        stateView.setPageState(1);
        loadFirstPage();
    }

    @Override
    public void onItemClick(View view, int pos) {
        // The adapter is expected to tag each row view with its ArticleMarkList.
        ArticleMarkList mark = (ArticleMarkList) view.getTag();

        if (mark != null && mark.entity != null && !TextUtils.isEmpty(mark.entity.id) )  {
            // The empty_page placeholder added in bindEntity is skipped here, so tapping it does
            // nothing.
            if(TextUtils.isEmpty(mark.style) || !mark.style.equals("empty_page")) {
                // 上报
                if (mContext instanceof Activity) {
                    // Reports the open with fixed arguments for this screen, then opens the mark's
                    // detail page.
                    ShareHelper.reportShare((Activity) mContext, 10, mark.listId, "marklist", true);
                }
                CommentActivity.startMarkDetail(mContext, mark, mark.entity.title, mark.entity.id, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the cover picker first, so camera and gallery results reach
        // onSuccess.
        if (coverPicker != null) {
            coverPicker.onActivityResult(requestCode, resultCode, data);
        }
        // Matches the login launched with request code 12; openId is refreshed before reloading so
        // creator checks and presenter calls use the new user.
        if (requestCode == 12 && resultCode == 200) {
            openId = UserInfoUtil.getOpenId();
            onRetry();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate: the presenter stops and the bus registration ends.
        presenter.onStop();
        BusProvider.unregister(this);
    }

    @Override
    public void showListAd(StartAdEntity entity, String cid) {
        // The ad from loadListAd is drawn inside the header row.
        headerView.bindAd(entity, cid);
    }

    @Override
    public void onListTypeUpdated(int remain) {
        // Receives the presenter's result for onPushSwitchClick and updates the switch in the
        // header.
        headerView.setPushSwitch(remain);
    }


    private void shareList() {

        // Needs a loaded listId; the share URL is the markListUrl base with the listId appended.
        if(data != null && data.obj != null && !TextUtils.isEmpty(data.obj.listId)) {
            String shareTitle = mContext.getString(R.string.article_detail_share);
            String shareUrl = ShareUrls.markListUrl + data.obj.listId;
            CommonShareActivity.launch(mContext, shareTitle, shareUrl, 22, 10, data.obj.listId);
        }
    }

    // title 是否高亮
    public void setTitleStyle(boolean highlight) {
        // true shows the normal icons with no title, used while scrollOffset is at or below the
        // threshold; false shows the gray icons and a title.
        if(highlight) {
            // 高亮
            backImage.setVisibility(View.VISIBLE);
            shareImage.setVisibility(View.VISIBLE);
            detailImage.setVisibility(View.VISIBLE);

            grayBackImage.setVisibility(View.GONE);
            grayShareImage.setVisibility(View.GONE);
            grayDetailImage.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);

        } else {
            grayBackImage.setVisibility(View.VISIBLE);
            grayShareImage.setVisibility(View.VISIBLE);
            grayDetailImage.setVisibility(View.VISIBLE);

            backImage.setVisibility(View.GONE);
            shareImage.setVisibility(View.GONE);
            detailImage.setVisibility(View.GONE);
            // Only listType 0 or 1 sets the title text; other values keep whatever text the view
            // already had.
            if(listType == 0) {
                titleView.setText(R.string.list);
            } else if(1 == listType) {
                titleView.setText(R.string.circle);
            }
            titleView.setVisibility(View.VISIBLE);
        }
    }


}
