/*
 * Hosts the page for one blackboard, identified by tpid, which comes from an extra or from a VIEW
 * URI. A single BlackBoardDataLoader feeds the header, the top bar and three panels: the article
 * list, the submit panel and the contribution panel. BlackBoardTabController switches between
 * these panels. Detail data is handed in through setData, and onDataLoaded then refreshes the
 * header and top bar, while invalidateOptionsMenu rebuilds a menu chosen by role. Panel offsets
 * come from measured view heights, so the initial layout, a data load, an intro edit and an
 * unsubscribe each post refreshLayoutHeights through ViewUtils.postOnLayout on the root view.
 * Subscribe, login, edit and panel results come back through BlackBoardSubscribeCallback and
 * onActivityResult, which patch boardDetail in place or refresh the article list.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.logic.BlackBoardDataLoader;
import com.cn21.android.news.manage.logic.BlackBoardTabController;
import com.cn21.android.news.manage.logic.BlackBoardViews;
import com.cn21.android.news.manage.logic.SubscribeManager;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.BlackBoardDetailEntity;
import com.cn21.android.news.model.BlackBoardDetailEntityRes;
import com.cn21.android.news.model.BlackBoardEntity;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.ViewUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.article.BlackBoardArticleListView;
import com.cn21.android.news.view.article.BlackBoardContributionPanelView;
import com.cn21.android.news.view.article.BlackBoardHeaderView;
import com.cn21.android.news.view.article.BlackBoardSubmitPanelView;
import com.cn21.android.news.view.article.BlackBoardTopBarView;
import com.cn21.ued.apm.util.UEDAgent;

import java.util.ArrayList;

public class BlackBoardActivity extends BaseActivity implements View.OnClickListener {
    private View rootView;

    private View appBarView;
    private View headerContentView;
    private View headerFooterView;
    private View tabBarView;
    private View topBarContentView;

    /**
     * Heights cached by refreshLayoutHeights from getHeight. Header plus tab bar height is the
     * header offset given to every panel.
     */
    private int headerHeight;
    private int topBarHeight;
    private int tabBarHeight;

    // 页面来源
    private int fromSource = 0;
    /**
     * Set when a login comes back with login_to 19. onDataLoaded clears it and subscribes if the
     * board is still unsubscribed, which completes a subscribe that was interrupted by the login.
     */
    private boolean needRefreshAfterLogin = false;

    private Toolbar toolbar;
    private ImageView backButton;
    private CommonStateView stateView;

    /**
     * Read from the "tpid" extra or from the VIEW URI query. It is passed to the data loader, the
     * header view and every subscribe request, and it is null when neither source supplies it.
     */
    private String tpid;
    /**
     * Package-private so BlackBoardSubscribeCallback can write isSubscribe and subscriberCount
     * directly. Null until setData runs.
     */
    BlackBoardDetailEntity boardDetail;
    /**
     * Response wrapper whose isManager flag feeds isManager(). onUnsubscribed resets the flag to
     * 0.
     */
    private BlackBoardDetailEntityRes detailRes;

    /**
     * Package-private because BlackBoardSubscribeCallback updates the subscriber info on it.
     */
    BlackBoardHeaderView headerView;
    private BlackBoardTopBarView topBarView;
    /**
     * Public so that BlackBoardErrorRetryListener can call loadData on the article list.
     */
    public BlackBoardArticleListView articleListView;
    public BlackBoardSubmitPanelView submitPanelView;
    public BlackBoardContributionPanelView contributionPanelView;
    private BlackBoardTabController tabController;
    private BlackBoardDataLoader dataLoader;

    /**
     * Builds the top bar with type 1 and keeps its root view. That view goes to the tab
     * controller, and refreshLayoutHeights measures it.
     */
    private void initTopBarView() {
        topBarView = new BlackBoardTopBarView(this);
        topBarView.setType(1);
        topBarContentView = topBarView.getView();
    }

    /**
     * 取消订阅通知事件
     *
     */
    final void onUnsubscribed() {
        // 取消订阅之后 将自己从管理员列表中移除
        if (detailRes != null) {
            // Clears manager status first. From here on isManager() is true only for the creator.
            detailRes.isManager = 0;

            if (boardDetail != null) {
                // 取消订阅之后 将自己从管理员列表中移除
                if (!ListUtils.isEmpty(boardDetail.managers)) {
                    // Matches the current account by openid and removes only the first matching
                    // manager. The break also stops the index loop from skipping the element that
                    // shifts into slot i. With an empty openid nothing is removed, but the header
                    // is still redrawn.
                    String currentOpenId = AccountUtils.getOpenId();

                    for (int i = 0; i < boardDetail.managers.size(); i++) {
                        if (!TextUtils.isEmpty(currentOpenId) && currentOpenId.equals(boardDetail.managers.get(i).openid)) {
                            boardDetail.managers.remove(i);
                            break;
                        }
                    }

                    headerView.updateDetailInfo(boardDetail);
                }
                // Decrements unconditionally, because BlackBoardSubscribeCallback sends managers
                // here instead of doing its own decrement.
                boardDetail.subscriberCount --;
                headerView.updateSubscriberInfo(boardDetail);

                topBarView.setData(boardDetail);

                articleListView.onSubscribeStateChanged();

                // 如果当前激活为贡献中 则切换到详情
                if (tabController.getCurrentTab() == 3) {
                    tabController.showDetailTab();
                }

            }
        }

        // Header content may have changed size, so heights are re-measured. This is posted even
        // when detailRes is null.
        ViewUtils.postOnLayout(rootView, true, new UnsubscribeRefreshRunnable(this));
    }

    private void exitPage() {
        // A fromSource of 1 reopens MainActivity with CLEAR_TOP before finishing. Every other
        // source, including 0 and -1, only finishes. Both paths use the same slide-out animation.
        if (fromSource == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    private void handleLoginResult(int requestCode, int resultCode, Intent data) {
        // 19 matches the value that subscribe passes to LoginUtils.startLogin. Only that login
        // sets the pending-subscribe flag and reloads the article list.
        int from = data.getIntExtra("login_to", 0);
        if (from == 19) {
            needRefreshAfterLogin = true;
            articleListView.refresh();
        }
    }

    public static void start(Context context, String tpid) {
        // Opens the board with source 0.
        start(context, tpid, 0);
    }

    public static void start(Context context, String tpid, int from) {
        Intent intent = new Intent(context, BlackBoardActivity.class);
        intent.putExtra("tpid", tpid);
        intent.putExtra("from", from);

        // From an Activity the page slides in from the bottom. Any other Context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 更新订阅菜单项
     */
    private void updateSubscribeMenuItem(Menu menu) {
        // findItem returns null when the inflated menu lacks this item, and nothing is shown
        // before detail loads. An isSubscribe of 1 gets the unsubscribe title, and any other value
        // gets the subscribe title.
        MenuItem menuItem = menu.findItem(R.id.menu_item_subscribe);
        if (boardDetail != null && menuItem != null) {
            int titleResId = R.string.menu_item_unsubscribe;

            if (boardDetail.isSubscribe == 1) {
                titleResId = R.string.menu_item_unsubscribe;
            } else {
                titleResId = R.string.menu_item_subscribe;
            }
            menuItem.setTitle(titleResId);
        }
    }

    /**
     * 应用修改过的信息
     */
    private void applyEditedInfo(BlackBoardEntity blackBoardEntity) {
        // Copies an edit result into the loaded boardDetail and refreshes the header in place
        // instead of reloading. Nothing happens before detail has loaded.
        boolean introChanged = false;

        if (boardDetail != null) {
            // The logo is replaced only when the new one is non-empty and differs from the current
            // one.
            if (!TextUtils.isEmpty(blackBoardEntity.logoUrl) && !blackBoardEntity.logoUrl.equals(boardDetail.logoUrl)) {
                boardDetail.logoUrl = blackBoardEntity.logoUrl;
                headerView.updateLogo(boardDetail);
            }

            // Name and subscriber name are overwritten as given, with no empty check, unlike the
            // logo.
            boardDetail.topicName = blackBoardEntity.topicName;
            boardDetail.subscriberName = blackBoardEntity.subscriberName;
            // The intro counts as changed whenever old and new differ, including added or cleared.
            // Only that case triggers a height re-measure.
            if (!TextUtils.equals(boardDetail.introduce, blackBoardEntity.introduce)) {
                introChanged = true;
            }
            boardDetail.introduce = blackBoardEntity.introduce;

            headerView.updateDetailInfo(boardDetail);
            headerView.updateSubscriberInfo(boardDetail);

            boardDetail.submitPerm = blackBoardEntity.submitPerm;

            if (introChanged) {
                // Only an intro change re-measures, so the panels follow the header's new height.
                ViewUtils.postOnLayout(rootView, true, new EditRefreshRunnable(this));
            }
        }
    }

    /**
     * 订阅操作
     */
    private void subscribe(final int action) {
        // A login state of -1 starts login with marker 19 instead of subscribing, and
        // handleLoginResult and onDataLoaded finish the subscribe later. Otherwise the request
        // goes out under the inherited requestTag, and the callback keeps the action so it can
        // update state on success.
        if (AccountUtils.getLoginState() == -1) {
            LoginUtils.startLogin(this, 19, true);
        } else {
            SubscribeManager.getInstance().subscribe(this, tpid, action, requestTag, new BlackBoardSubscribeCallback(this, action));
        }
    }

    private void initPage() {
        // The order matters. parseIntent creates dataLoader with tpid, and initComponents hands
        // that loader to the header and panels. initTabController needs every view, and only then
        // does the article list start loading.
        parseIntent();
        initComponents();
        initTabController();

        articleListView.loadData();
    }

    private void initTabController() {
        // Bundles the views the tab controller works with. It must run after initComponents, or
        // these fields would still be null.
        BlackBoardViews blackBoardViews = new BlackBoardViews();
        blackBoardViews.backButton = backButton;
        blackBoardViews.appBarView = appBarView;
        blackBoardViews.toolbar = toolbar;
        blackBoardViews.headerView = headerView;
        blackBoardViews.headerContentView = headerContentView;
        blackBoardViews.headerFooterView = headerFooterView;
        blackBoardViews.tabBarView = tabBarView;
        blackBoardViews.topBarView = topBarView;
        blackBoardViews.topBarContentView = topBarContentView;
        blackBoardViews.articleListView = articleListView;
        blackBoardViews.submitPanelView = submitPanelView;
        blackBoardViews.contributionPanelView = contributionPanelView;
        blackBoardViews.stateView = stateView;

        tabController = new BlackBoardTabController(this, blackBoardViews);
    }

    /**
     * 解析传入参数
     */
    private void parseIntent() {
        // A VIEW intent reads tpid from the URI query, and a missing or 0 "from" becomes -1. A
        // VIEW intent without data leaves tpid null and fromSource at 0.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();

            if (uri != null) {
                tpid = uri.getQueryParameter("tpid");
                fromSource = getIntent().getIntExtra("from", 0);
                if (fromSource == 0) {
                    fromSource = -1;
                }
            }
        } else {
            tpid = getIntent().getStringExtra("tpid");
            fromSource = getIntent().getIntExtra("from", 0);
        }

        // The loader is created even when tpid is null.
        dataLoader = new BlackBoardDataLoader(this, tpid);
    }

    /**
     * 初始化视图 包括类似ListView的详情和贡献中
     */
    private void initComponents() {
        // rootView comes first, since the state view and the posted height refresh use it. The
        // header, top bar and panels that the refresh reads are created here too.
        initRootView();
        initToolbar();
        initHeaderViews();
        initTopBarView();
        initArticleViews();
        initStateView();
    }

    private void initStateView() {
        stateView = (CommonStateView) rootView.findViewById(R.id.page_state_view);
        stateView.setPageFrom(0);
        // Retry from the error state goes through BlackBoardErrorRetryListener. The page starts in
        // state 0.
        stateView.setErrorListener(new BlackBoardErrorRetryListener(this));
        stateView.setPageState(0);
    }

    private void initRootView() {
        rootView = findViewById(R.id.root_layout);

        // The posted HeaderLayoutRunnable reads headerView, topBarView, tabBarView and the panels,
        // all of which are created later in initComponents.
        ViewUtils.postOnLayout(rootView, true, new HeaderLayoutRunnable(this));
    }

    private void initToolbar() {
        backButton = (ImageView) findViewById(R.id.back_button);
        appBarView = findViewById(R.id.app_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Makes the toolbar host the options menu built in onCreateOptionsMenu.
        setSupportActionBar(toolbar);
        backButton.setOnClickListener(this);
    }

    /**
     * 包括详情和贡献中
     */
    private void initArticleViews() {
        // Only the article list (id 1) starts visible. The submit (2) and contribution (3) panels
        // stay INVISIBLE and load only when their tab is first clicked.
        articleListView = new BlackBoardArticleListView(this, 1, dataLoader);
        articleListView.setPanelVisibility(View.VISIBLE);
        submitPanelView = new BlackBoardSubmitPanelView(this, 2, dataLoader);
        submitPanelView.setPanelVisibility(View.INVISIBLE);
        contributionPanelView = new BlackBoardContributionPanelView(this, 3, dataLoader);
        contributionPanelView.setPanelVisibility(View.INVISIBLE);
    }

    /**
     * 黑板报头部的封面和标题
     */
    private void initHeaderViews() {
        headerView = new BlackBoardHeaderView(this, dataLoader, tpid);
        headerContentView = headerView.getContentView();
        headerFooterView = headerView.getFooterView();

        // The tab bar comes from the layout, and refreshLayoutHeights measures it.
        tabBarView = findViewById(R.id.layout_tab_bar);
    }

    public View getRootView() {
        return rootView;
    }

    public void setPageState(int pageState) {
        // With auditStatus 2, anyone but the creator gets state 4, with boardDetail.memo as the
        // tip, instead of the requested state. The creator, every other audit status, and any call
        // before detail loads get the requested state unchanged.
        if (boardDetail != null) {
            if (boardDetail.auditStatus != 2) {
                stateView.setPageState(pageState);
            } else {
                if (!isCreator()) {
                    stateView.setPageState(4);
                    stateView.setTipContent(boardDetail.memo);
                } else {
                    stateView.setPageState(pageState);
                }
            }
        } else {
            stateView.setPageState(pageState);
        }
    }

    /**
     * 添加新增的贡献
     */
    public void addArticle(ArticleItem articleItem) {
        articleListView.addArticle(articleItem);
    }

    public void setData(BlackBoardDetailEntity blackBoardDetailEntity, BlackBoardDetailEntityRes blackBoardDetailEntityres) {
        // Stores both entities and hands the response to the submit and contribution panels.
        // invalidateOptionsMenu makes onCreateOptionsMenu rebuild for the new role and subscribe
        // state.
        boardDetail = blackBoardDetailEntity;
        detailRes = blackBoardDetailEntityres;

        submitPanelView.setDetailRes(blackBoardDetailEntityres);
        contributionPanelView.setDetailRes(blackBoardDetailEntityres);

        invalidateOptionsMenu();
    }

    public void addArticles(ArrayList<ArticleItem> articleItems) {
        articleListView.addArticles(articleItems);
    }

    /**
     * 查看当前是否为管理员
     */
    public boolean isManager() {
        // True when the response has isManager 1 or the user is the creator. False while detailRes
        // is null, even for the creator.
        return detailRes != null ? (detailRes.isManager == 1 ? true : isCreator()) : false;
    }

    /**
     * 获取黑板报创建者名称
     */
    public String getCreatorName() {
        // Returns "" rather than null when detail or creator is missing.
        String name = "";
        if (boardDetail != null && boardDetail.creator != null) {
            name = boardDetail.creator.getName();
        }

        return name;
    }

    /**
     * 是否为创建者
     */
    public boolean isCreator() {
        String openid = AccountUtils.getOpenId();
        // Compares the account openid with the creator's openid. An empty openid, missing detail
        // or missing creator gives false.
        return !TextUtils.isEmpty(openid) && boardDetail != null && boardDetail.creator != null ? openid.equals(boardDetail.creator.openid) : false;
    }

    /**
     * 刷新高度
     */
    public void refreshLayoutHeights() {
        // Reads the current heights and gives every panel the same values: header offset = header
        // + tab bar, and scroll range = header + top bar + tab bar. For example, header 600, top
        // bar 120 and tab bar 90 give an offset of 690 and a range of 810. getHeight returns 0
        // before layout, which is why callers post this method.
        headerHeight = headerView.getContentView().getHeight();
        topBarHeight = topBarView.getView().getHeight();
        tabBarHeight = tabBarView.getHeight();

        // 刷新高度
        articleListView.setHeaderHeight(headerHeight + tabBarHeight);
        submitPanelView.setHeaderHeight(headerHeight + tabBarHeight);
        contributionPanelView.setHeaderHeight(headerHeight + tabBarHeight);
        articleListView.setScrollRange(headerHeight + topBarHeight + tabBarHeight);
        submitPanelView.setScrollRange(headerHeight + topBarHeight + tabBarHeight);
        contributionPanelView.setScrollRange(headerHeight + topBarHeight + tabBarHeight);
        articleListView.setTopBarHeight(topBarHeight);
        submitPanelView.setTopBarHeight(topBarHeight);
        contributionPanelView.setTopBarHeight(topBarHeight);

        // 标题栏偏移量
        int actionBarY = -toolbar.getHeight();
        articleListView.setToolbarOffset(actionBarY);
        submitPanelView.setToolbarOffset(actionBarY);
        contributionPanelView.setToolbarOffset(actionBarY);

        // updateLayout runs after every setter, so each panel applies all the new values at once.
        articleListView.updateLayout();
        contributionPanelView.updateLayout();
        submitPanelView.updateLayout();
    }

    /**
     * 刷新头部详情
     */
    public void refreshHeader() {
        // Re-renders the whole header from boardDetail, unlike the partial update* calls
        // elsewhere.
        headerView.setData(boardDetail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode alone and forwards requestCode unchanged. Every branch needs
        // non-null data before it acts.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 200) {
            // Only a login_state of 1 counts as a successful login.
            if (data != null && data.getIntExtra("login_state", -1) == 1) {
                handleLoginResult(requestCode, resultCode, data);
            }
        } else if (resultCode == 3000) {
            if (data != null && data.getBooleanExtra("key_has_audit", false)) {
                contributionPanelView.handleActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == 800) {
            // isManager() is also true for the creator, so only managers and the creator refresh
            // after a successful submit.
            if (data != null && isManager() && data.getBooleanExtra("black_board_submit_is_success", false)) {
                articleListView.refresh();
            }
        } else if (resultCode == 8209) {
            if (data != null && data.getIntExtra("modify_result", 0) == 1) {
                articleListView.refresh();
            }
        } else if (resultCode == 1) {
            // 修改
            if (data != null) {
                // A missing BlackBoardEntity under KEY_RESULT_DATA is ignored.
                BlackBoardEntity blackBoardEntity = (BlackBoardEntity) data.getSerializableExtra("KEY_RESULT_DATA");
                if (blackBoardEntity != null) {
                    applyEditedInfo(blackBoardEntity);
                }
            }
        } else if (resultCode == 2) {
            if (data != null) {
                // 2 is also the result code that BlackBoardCommentActivity returns on a successful
                // comment or reply.
                submitPanelView.handleActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == 4001) {
            if (data != null) {
                contributionPanelView.handleResult(data);
            }
        }
    }

    public void onBackPressed() {
        // Back takes the same exit path as the back button, so source 1 still returns to
        // MainActivity.
        exitPage();
    }

    @Override
    public void onClick(View v) {
        // A tab click is ignored while the controller is switching or its state is not 0, so a
        // second switch can't start.
        switch (v.getId()) {
            case R.id.back_button:
                exitPage();
                break;
            case R.id.tab_manage:
                if (!tabController.isSwitching()) {
                    if (tabController.getState() == 0) {
                        tabController.showDetailTab();
                    }
                }
                break;
            case R.id.tab_submit:
                if (!tabController.isSwitching()) {
                    if (tabController.getState() == 0) {
                        // Each panel loads once, on its first open. setLoaded comes before
                        // loadData, so a later click can't start a second load.
                        if (!submitPanelView.isLoaded()) {
                            submitPanelView.setLoaded(true);
                            submitPanelView.loadData();
                        }
                        tabController.showSubmitTab();
                    }
                }
                break;
            case R.id.tab_contribution:
                if (!tabController.isSwitching()) {
                    if (tabController.getState() == 0) {
                        if (!contributionPanelView.isLoaded()) {
                            contributionPanelView.setLoaded(true);
                            contributionPanelView.loadData();
                        }
                        // Logged every time the contribution tab is opened, not only on its first
                        // load.
                        UEDAgent.trackCustomKVEvent(this, "Contribution_list_show", null);
                        LogUtils.log(logTag, "--UED : Contribution_list_show");
                        tabController.showContributionTab();
                    }
                }
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_board);

        initPage();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated until detail has loaded. isManager() is also true for the creator,
        // so the creator test must come first to give the creator the manager menu.
        if (boardDetail != null) {
            if (isCreator()) {
                getMenuInflater().inflate(R.menu.menu_activity_black_board_manager, menu);
            } else {
                if (isManager()) {
                    getMenuInflater().inflate(R.menu.menu_activity_black_board_submitter, menu);
                } else {
                    getMenuInflater().inflate(R.menu.menu_activity_black_board, menu);
                }
            }

            updateSubscribeMenuItem(menu);
        }

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        int i = item.getItemId();

        if (i == R.id.menu_item_qr_code) {
            UEDAgent.trackCustomKVEvent(this, "blackboardQR code_click", null);
            LogUtils.log(logTag, "--UED : blackboardQR code_click");

            MyQRCodeActivity.startFromBlackboard(this, 1, boardDetail);

        } else if (i == R.id.menu_item_subscribe) {
            // Toggles subscription: isSubscribe 1 sends action 0, and any other value sends 1.
            int action = 1;
            if (boardDetail.isSubscribe == 1) {
                action = 0;
            } else {
                action = 1;
            }
            subscribe(action);
        } else if (i == R.id.menu_item_edit) {
            if (boardDetail != null) {
                // Copies the editable fields into a new entity, so the edit screen gets those
                // values without holding boardDetail itself.
                BlackBoardEntity blackBoardEntity = new BlackBoardEntity();
                blackBoardEntity.topicName = boardDetail.topicName;
                blackBoardEntity.tpid = boardDetail.tpid;
                blackBoardEntity.introduce = boardDetail.introduce;
                blackBoardEntity.subscriberName = boardDetail.subscriberName;
                blackBoardEntity.logoUrl = boardDetail.logoUrl;
                blackBoardEntity.submitPerm = boardDetail.submitPerm;

                BlackBoardCreateActivity.startForEdit(this, blackBoardEntity);
            }
        } else {
            // Items not handled here fall through to the base class.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public void refreshTopBar() {
        topBarView.setData(boardDetail);
    }

    public void onDataLoaded() {
        // 刷新头部
        refreshHeader();

        // 刷新顶部信息
        refreshTopBar();

        // 处理登录后的要执行的动作，目前只有订阅
        if (needRefreshAfterLogin) {
            needRefreshAfterLogin = false;
            // Subscribes only if the board is still unsubscribed. That way an account that already
            // subscribes doesn't send a second subscribe and bump subscriberCount again.
            if (boardDetail.isSubscribe == 0) {
                subscribe(1);
            }
        }

        // New header and top bar content can change their heights, so the panels are re-measured.
        ViewUtils.postOnLayout(rootView, true, new TabLayoutRunnable(this));
    }
}
