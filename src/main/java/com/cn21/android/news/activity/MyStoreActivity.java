/*
 * Shows the user's stored articles as a paged list and lets the user select and delete them.
 * onCreate sets up the toolbar and list, then loadData asks StoreRepository for pages of 20. Each
 * page is converted off the main thread by ArticleConverter and appended to the adapter; pageNum
 * and loading are shared between the request and its callbacks. A broadcast receiver fills a set
 * of ids that other screens have unstored, and onResume drops those rows. In delete mode the
 * toolbar action shows a delete count, and a confirmed deletion goes to the server before the rows
 * are removed.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.ArticleConverter;
import com.cn21.android.news.manage.store.DeleteCallback;
import com.cn21.android.news.manage.store.ListCallback;
import com.cn21.android.news.manage.store.StoreRepository;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.StoreArticleListEntity;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.StoreToolBarView;
import com.cn21.android.news.view.ToolBarClickListener;
import com.cn21.android.news.view.adapter.ArticleActionListener;
import com.cn21.android.news.view.adapter.ArticleListAdapter2;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.cn21.android.news.view.decoration.SpacingDividerDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyStoreActivity extends BaseActivity2 implements View.OnClickListener, ArticleActionListener {

    /**
     * Holds the loaded articles, the footer state and the delete-mode selection. Most state checks
     * in this class ask it whether the data is empty.
     */
    ArticleListAdapter2 adapter;

    /**
     * Number of pages appended so far, 0 until the first page is converted. The next request asks
     * for pageNum + 1, and the value grows only after a page's conversion succeeds.
     */
    int pageNum;

    /**
     * Guards loadData against a second request. It is true while the server call runs and again
     * while a page is converted in the background.
     */
    boolean loading = false;

    /**
     * Assigned in onCreate before initList and loadData, which both use it.
     */
    Context context;

    private TextView actionText;

    private View backView, cancelView;

    CommonStateView stateView;

    private BroadcastReceiver storeReceiver;

    private ProgressDialog progressDialog;

    /**
     * Ids reported as unstored while this screen was in the background, applied and emptied in
     * onResume.
     */
    Set<String> unstoredIds;

    /**
     * The cast means the caller must be an Activity; any other Context throws ClassCastException.
     */
    public static void start(Context who) {
        Intent intent = new Intent(who, MyStoreActivity.class);
        ActivityUtils.startActivity((Activity) who, intent);
    }

    /**
     * Must run before registerStoreReceiver, because the receiver writes into this set as soon as
     * it is registered.
     */
    private void initUnstoredIds() {
        unstoredIds = new HashSet<>();
    }

    private void registerStoreReceiver() {
        storeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "isStored" extra counts as stored, so only an explicit false marks the
                // id for removal. A later stored event for the same id cancels a pending removal.
                String id = intent.getStringExtra("articleId");
                boolean isStored = intent.getBooleanExtra("isStored", true);
                if (isStored) {
                    if (unstoredIds.contains(id)) {
                        unstoredIds.remove(id);
                    }
                } else {
                    unstoredIds.add(id);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addCategory("interActivity");
        intentFilter.addAction("syncStoreState");
        // Registered in onCreate and unregistered in onDestroy, so events still arrive while
        // another screen, such as the article detail, is in front.
        registerReceiver(storeReceiver, intentFilter);
    }

    private void initToolbar() {
        StoreToolBarView toolBarView = (StoreToolBarView) findViewById(R.id.my_store_toolbar);
        setSupportActionBar(toolBarView);
        toolBarView.setCenterTitleTxt(getResources().getString(R.string.title_account_store));
        toolBarView.setClickListener(new ToolBarClickListener() {
            @Override
            public void onBack() {
                close();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onMenuClick() {

            }
        });
        // These three views are the targets of onClick and are toggled by showDeleteMode and
        // showNormalMode.
        backView = toolBarView.findViewById(R.id.exit_menu_layout);
        backView.setOnClickListener(this);
        cancelView = toolBarView.findViewById(R.id.cancel_text);
        cancelView.setOnClickListener(this);
        actionText = (TextView) toolBarView.findViewById(R.id.action_text);
        actionText.setOnClickListener(this);
    }

    private void initList() {
        stateView = (CommonStateView) findViewById(R.id.my_store_state_view);
        stateView.setPageFrom(6);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                int state = stateView.getPageState();
                switch (state) {
                    // Retries only in page state 3, which showError and showLoadError set while
                    // the list is empty. With no network it shows a toast instead of calling
                    // loadData.
                    case 3:
                        if (!NetworkUtils.isNetworkAvailable(MyStoreActivity.this)) { //无网络
                            showToast(getString(R.string.networkError));
                        } else {                    //有网络
                            loadData();
                        }
                        break;
                    default:
                }
            }
        });
        recyclerView = (android.support.v7.widget.RecyclerView) findViewById(R.id.my_store_rv);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingDividerDecoration(
                this, R.drawable.rv_dashed_line_divider));
        adapter = new ArticleListAdapter2(context, new ArrayList<ArticleItem>());
        adapter.setFooterState(0);
        adapter.setOnFooterClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                // Footer state 1 comes from showLoadError and state 3 from showError or a failed
                // later page, so tapping the footer retries only after those failures.
                if (adapter.footerState == 3 || adapter.footerState == 1) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        showToast(getString(R.string.networkError));
                    } else {
                        loadData();
                    }
                }
            }
        });
        adapter.setArticleActionListener(this);
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is attached, so load-more has a list to act on.
        initLoadMore();
    }

    private void showDeleteMode() {
        adapter.enterDeleteMode();
        cancelView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.INVISIBLE);
        // The count starts at 0, and updateDeleteCount changes the label as the selection changes.
        actionText.setText("删除 0");
    }

    private void showNormalMode() {
        adapter.exitDeleteMode();
        cancelView.setVisibility(View.INVISIBLE);
        backView.setVisibility(View.VISIBLE);
        actionText.setText("编辑");
    }

    /**
     * Reuses one dialog instance and sets its style and message on every call. Being cancelable
     * lets the user dismiss it before the delete request answers.
     */
    protected void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.str_commit_dot));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Used when there is no network. With rows on screen, only the footer switches to state 1; the
     * page state is left as it was.
     */
    private void showLoadError() {
        // An empty list shows the full-page state and hides the edit action, since there is
        // nothing to edit. The other state helpers below follow the same split.
        if (adapter.isDataEmpty()) {
            stateView.setPageState(3);
            actionText.setVisibility(View.INVISIBLE);
        } else {
            adapter.setFooterState(1);
            actionText.setVisibility(View.VISIBLE);
        }
    }

    protected final void showLoading() {
        if (adapter.isDataEmpty()) {
            stateView.setPageState(1);
            actionText.setVisibility(View.INVISIBLE);
        } else {
            stateView.setPageState(0);
            adapter.setFooterState(0);
            actionText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadData() {
        // A visitor gets the empty page without any request. With no network, showLoadError is
        // used. A call made while loading is true is dropped.
        if (!isLogin()) {    //是游客
            showEmpty();
        } else if (!NetworkUtils.isNetworkAvailable(context)) {     //无网络
            showLoadError();
        } else if (!loading) {
            loading = true;
            showLoading();
            // Example: with pageNum 0 this asks for page 1 with 20 items per page.
            StoreRepository.getInstance().getStoreList(context, AccountUtils.getOpenId(), 20, pageNum + 1,
                    new ListCallback() {
                        @Override
                        public void onListFailed() {
                            loading = false;
                            // A failure on the first page gets the full-page error. After that,
                            // only the footer changes to state 3, so the loaded rows stay visible.
                            if (pageNum == 0) {         //第一页出错，全屏显示加载错误页
                                showError();
                            } else {
                                adapter.setFooterState(3);
                            }
                        }

                        @Override
                        public void onListLoaded(final StoreArticleListEntity entity) {
                            // Cleared as soon as the server answers, and set again while a
                            // page is converted in the background.
                            loading = false;
                            if (entity == null) {
                                showError();
                            } else if (entity.succeed()) {
                                // An empty page means there are no more items, so load-more stops
                                // and the end state is shown.
                                if (ListUtils.isEmpty(entity.list)) {  //没有收藏数据
                                    setLoadMoreEnabled(false);
                                    showEmpty();
                                } else {
                                    // 在后台线程转换收藏列表
                                    loading = true;
                                    new AsyncTask<Object, Object, Object>() {
                                        @Override
                                        protected Object doInBackground(Object... params) {
                                            return ArticleConverter.getInstance().convert(entity.list);
                                        }

                                        @Override
                                        protected void onPostExecute(Object o) {
                                            loading = false;
                                            // A null conversion result is treated the same as an
                                            // empty page.
                                            if (o == null) {
                                                setLoadMoreEnabled(false);
                                                showEmpty();
                                            } else {
                                                @SuppressWarnings("unchecked")
                                                List<ArticleItem> articleItems = (List<ArticleItem>) o;
                                                adapter.addItems(articleItems);
                                                pageNum++;
                                                // A short page is the last page. Example: 20 items
                                                // then 7 gives pageNum 2, the footer stays enabled
                                                // and shows state 2 via showEmpty. If the first page
                                                // has only 5 items, pageNum is 1 and the footer is
                                                // hidden.
                                                if (articleItems.size() < 20) {
                                                    LogUtils.log(logTag, "--pageNum:" + pageNum);
                                                    if (pageNum == 1) {
                                                        //第一页没加载满，屏蔽上拉加载
                                                        adapter.setFooterEnabled(false);
                                                    } else {
                                                        adapter.setFooterEnabled(true);
                                                    }
                                                    setLoadMoreEnabled(false);
                                                    showEmpty();
                                                } else {
                                                    //否则开启上拉加载，加载状态显示
                                                    setLoadMoreEnabled(true);
                                                    // A full page of 20 keeps load-more on, and
                                                    // showLoading resets the footer to state 0 for the
                                                    // next request.
                                                    showLoading();
                                                }
                                            }
                                        }
                                    }.execute();
                                }
                            } else {
                                // The server's message is shown, and then the same error display
                                // as a null response.
                                showToast(entity.msg);
                                showError();
                            }
                        }
                    });
        }
    }

    /**
     * 更新删除数量显示
     */
    @Override
    public void updateDeleteCount(int count) {
        actionText.setText(String.format("删除 %d", count));
    }


    /**
     * 打开文章回调
     *
     * @param item     被点击的文章
     * @param position 点击位置
     */
    @Override
    public void openArticle(ArticleItem item, int position) {
        if (item != null) {
            try {
                // Any exception thrown while starting the detail screen is caught and printed, so
                // a bad item cannot crash the list.
                ArticleDetailActivity.start(context, item.id, item.originalUrl,
                        11, position, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 删除文章响应
     */
    public void onDeleteResult(BaseEntity entity, int[] positions) {
        // Skipped if the screen is finishing, so no dialog is dismissed and no view is updated
        // after finish.
        if (!this.isFinishing()) {
            hideProgress();
            if (entity != null) {
                if (entity.succeed()) {
                    //1.通知删除成功
                    showNormalMode();
                    // Delete mode is left first, and then the rows at the positions captured when
                    // the user confirmed are removed.
                    adapter.removeItems(positions);
                    showToast(entity.msg);
                    //2.修改StateView状态
                    if (adapter.isDataEmpty()) {
                        // Deleting the last row shows the same empty state as showEmpty and hides
                        // the edit action.
                        stateView.setPageState(2);
                        actionText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    showToast(entity.msg);
                }

            } else {
                showToast("删除失败");
            }
        }
    }

    /**
     * 通知服务端删除
     */
    public void deleteArticles(final int[] positions, String docIds) {
        showProgress();
        // The false flag asks the server to unstore every id in docIds in one call. Both callbacks
        // dismiss the progress dialog, through onDeleteResult or showNetworkError.
        StoreRepository.getInstance().updateStoreState(context, AccountUtils.getOpenId(), docIds, false,
                new DeleteCallback() {
                    @Override
                    public void onDeleteError() {
                        showNetworkError();
                    }

                    @Override
                    public void onDeleteSuccess(BaseEntity entity) {
                        onDeleteResult(entity, positions);
                    }
                });
    }

    /**
     * 显示网络错误
     */
    public void showNetworkError() {
        // Same finishing guard as onDeleteResult.
        if (!this.isFinishing()) {
            hideProgress();
            showToast(getString(R.string.networkError));
        }
    }

    /**
     * 打开个人主页回调
     *
     * @param item 被点击的文章
     */
    @Override
    public void openAuthor(ArticleItem item, int position) {
        // Both the item and its user are needed to get the openid; otherwise a toast is shown.
        if (item != null && item.user != null) {
            String openid = item.user.openid;
            UserInfoActivity.launch(context, openid);
        } else {
            showToast("找不到用户");
        }
    }

    /**
     * 进入删除模式
     */
    @Override
    public void startDeleteMode() {
        showDeleteMode();
    }

    @Override
    public void setSelectAll(int select) {
        // The footer is enabled only when select is 0.
        adapter.setFooterEnabled(select == 0);
    }

    /**
     * 显示收藏为空
     */
    public void showEmpty() {
        // With rows present this marks the end of the list through footer state 2 and keeps the
        // edit action visible.
        if (adapter.isDataEmpty()) {
            stateView.setPageState(2);
            actionText.setVisibility(View.INVISIBLE);
        } else {
            stateView.setPageState(0);
            adapter.setFooterState(2);
            actionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示数据错误
     */
    public void showError() {
        // The full-page error appears only when nothing is loaded. Otherwise footer state 3 lets
        // the user retry through the footer.
        if (adapter.isDataEmpty()) {
            stateView.setPageState(3);
            actionText.setVisibility(View.INVISIBLE);
        } else {
            stateView.setPageState(0);
            adapter.setFooterState(3);
            actionText.setVisibility(View.VISIBLE);
        }
    }

    public void close() {
        // The transition must be set right after finish so it applies to this closing screen.
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // In delete mode, back only leaves delete mode and keeps the screen open.
        if (adapter.isDeleteMode()) {
            showNormalMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_menu_layout:
                close();
                break;
            case R.id.action_text:
                // The same action text means "edit" in normal mode and "delete" in delete mode, so
                // the branch depends on the adapter's mode.
                if (adapter.isDataEmpty()) {
                    showToast("没有内容，无法编辑");
                } else {
                    if (!adapter.isDeleteMode()) {
                        showDeleteMode();
                    } else {
                        // Positions are read when the button is tapped, while the doc ids are read
                        // only when the dialog is confirmed.
                        final int[] positions = adapter.getSelectedPositions();
                        if (positions != null && positions.length != 0) {
                            new AlertDialog.Builder(context, R.style.AlertDialog)
                                    .setMessage("确定删除这" + positions.length + "项吗？")
                                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String docIds = adapter.getSelectedDocIds();
                                            deleteArticles(positions, docIds);
                                        }
                                    })
                                    .setNegativeButton("取消", null).show();
                        } else {
                            showToast("请至少选择一项");
                        }
                    }
                }
                break;
            case R.id.cancel_text:
                showNormalMode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the id set exists before the receiver, and context, toolbar and adapter
        // exist before loadData touches them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystore_new);
        context = this;
        initUnstoredIds();
        registerStoreReceiver();
        initToolbar();
        initList();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(storeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the unstore events gathered while away, then clears the set so the same ids are
        // not applied twice. An emptied list shows the empty page state.
        if (!unstoredIds.isEmpty()) {
            adapter.removeItemsByIds(unstoredIds);
            unstoredIds.clear();
            if (adapter.isDataEmpty()) {
                stateView.setPageState(2);
                actionText.setVisibility(View.INVISIBLE);
            }
        }
    }
}
