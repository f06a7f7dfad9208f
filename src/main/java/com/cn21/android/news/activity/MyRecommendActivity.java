/*
 * Shows the signed-in user's recommended articles in a paged list, where each row can be opened,
 * checked for its audit note, or deleted. An ArticleManager built for the account's open id does
 * the loading and deleting. Load results come back through the public callbacks onRefreshStart,
 * onArticlesLoaded, onLoadFailed and onLoadComplete, which set the footer, the page state and the
 * adapter data. The isLoading flag is set when a load starts and cleared when it ends, and it
 * blocks a second next-page request. onCreate must run initManager before initViews, because
 * initViews starts the first page load through manager.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.ArticleManager;
import com.cn21.android.news.manage.ArticleManagerListener;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.PublishResultEntity;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.StateButtonListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.OnDeleteListener;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.cn21.android.news.view.adapter.RecommendAdapter;
import com.cn21.android.news.view.decoration.DividerItemDecoration;

import java.util.ArrayList;

public class MyRecommendActivity extends BaseRecyclerActivity {

    /**
     * Set in initViews. The load callbacks use it for the footer state and the data.
     */
    RecommendAdapter adapter;
    private ToolBarView toolBar;
    private String simpleName = MyRecommendActivity.class.getSimpleName();
    ArticleManager manager;
    /**
     * The last list given to onArticlesLoaded. Item clicks and delete confirmation look up rows by
     * position in this list, so it must match what the adapter shows.
     */
    ArrayList<ArticleItem> articles;
    /**
     * Replaced on every showProgress call, so hideProgress only reaches the most recent dialog.
     */
    private ProgressDialog loadingDialog;
    private String userId;
    private CommonStateView stateView;

    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyRecommendActivity.class);
        ActivityUtils.startActivity((Activity) context, intent);
    }

    private void initManager() {
        userId = AccountUtils.getOpenId();
        // The manager is tied to the open id read here. It must exist before initViews, which
        // starts the first load at once.
        manager = new ArticleManager(this, userId);
        manager.setLoadListener(new RecommendLoadListener(this));
        manager.setDeleteListener(new ArticleManagerListener() {

            @Override
            public void onDeleteStart(int articleType) {
                showProgress();
            }

            // The value passed to onArticleDeleted is used there as the position of the row to
            // remove from both manager and adapter.
            @Override
            public void onDeleteSuccess(int articleType) {
                hideProgress();
                onArticleDeleted(articleType);
            }

            @Override
            public void onDeleteFailed(int articleType, int requestType, String msg) {
                hideProgress();
                // Server-side errors show the message the server returned. Every other failure
                // shows the fixed delete-failed string.
                if (requestType == ArticleManager.ERROR_TYPE_SERVER) {
                    ToastUtils.show(MyRecommendActivity.this, msg);
                } else {
                    ToastUtils.show(MyRecommendActivity.this, getResources().getString(R.string.my_recommend_delete_failed));
                }
            }
        });
    }

    private void initViews() {
        initToolBar();
        recyclerView = (RecyclerView) findViewById(R.id.my_article_list);
        adapter = new RecommendAdapter(this);
        adapter.setOnItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                if (articles != null) {
                    // Status 0 to 3 opens the article detail. Status 4 and 5 only show the audit
                    // dialog. Any other value does nothing.
                    switch (articles.get(position).auditStatus) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            ArticleDetailActivity.start(MyRecommendActivity.this, articles.get(position).id, articles.get(position).originalUrl);
                            break;
                        case 4:
                            showAuditDialog(articles.get(position).memo, articles.get(position).auditStatus);
                            break;
                        case 5:
                            // For status 5, showAuditDialog replaces the memo with the fixed
                            // deleted text, so the item's own memo is not shown.
                            showAuditDialog(articles.get(position).memo, articles.get(position).auditStatus);
                            break;
                    }
                }
            }
        });
        adapter.setOnDeleteListener(new OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                confirmDelete(position);
            }
        });
        adapter.setOnFooterClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                // 底部加载失败时点击重试
                if (adapter.footerState == 3) {
                    // Resets the footer before the retry, so a second tap while the request is
                    // running does not pass the state check.
                    adapter.setFooterState(0);
                    if (!isLoading) {
                        manager.loadNextPage();
                    }
                }
            }
        });
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        // The state view must be ready before loadFirstPage, because the load callbacks change its
        // page state.
        initStateView();
        adapter.setFooterState(0);
        manager.loadFirstPage();
        initLoadMore();

    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.base_toolBar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getString(R.string.my_recommend_title));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                onBack();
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
        stateView = (CommonStateView) findViewById(R.id.common_state_view);
        // setPageState takes the same values as the show*State helpers below: 0 is content, 1 is
        // empty, 2 is the net-error helper, 3 is the error helper.
        stateView.setPageFrom(14);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                // Without a connection the retry only shows a toast and sends no request.
                if (!NetworkUtils.isConnected(MyRecommendActivity.this)) {
                    MyRecommendActivity.this.showToast(MyRecommendActivity.this.getString(R.string.net_not_available));
                } else {
                    manager.loadFirstPage();
                }

            }
        });
        stateView.setOnButtonClickListener(new StateButtonListener() {
            @Override
            public void onButtonClick() {
                // Opens the publish screen. A successful publish comes back through onPublish,
                // which reloads the list.
                PublishDetailActivity.start(MyRecommendActivity.this);
            }
        });
        stateView.setPageState(0);
    }

    private void showContentState() {
        stateView.setPageState(0);
    }

    private void showEmptyState() {
        stateView.setPageState(1);
    }

    private void showErrorState() {
        stateView.setPageState(3);
    }

    private void showNetErrorState() {
        stateView.setPageState(2);
    }

    /**
     * This refresh hook loads the next page, not the first one, and does nothing while isLoading
     * is true.
     */
    @Override
    protected void refresh() {
        if (!isLoading) {
            manager.loadNextPage();
        }
    }

    /**
     * The position is checked again when the user confirms, because the list can change while the
     * dialog is open. An index that is now out of range is dropped instead of throwing.
     */
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyRecommendDialogTheme);
        builder.setTitle(getResources().getString(R.string.my_recommend_dialog_title)).setMessage(getResources().getString(R.string.my_recommend_delete_confirm))
                .setNegativeButton(getResources().getString(R.string.my_recommend_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton(getResources().getString(R.string.my_recommend_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                            if (!ListUtils.isEmpty(articles)) {
                                int length = articles.size();
                                if (position < length && position >= 0) {
                                    // The article and its position both go to the manager. On
                                    // success, onDeleteSuccess hands a value back to
                                    // onArticleDeleted, which removes that row.
                                    manager.deleteArticle(articles.get(position), position);
                                }
                            }
                        }
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();

    }

    /**
     * The title depends on status: 2 and 4 get the rejected title, and all others get the general
     * dialog title. For 5, the memo is also replaced with the fixed deleted text. In this file the
     * method is only called with 4 or 5.
     */
    public void showAuditDialog(String memo, int status) {
        String title = "";
        switch (status) {
            case 0:
            case 1:
            case 3:
                title = getString(R.string.my_recommend_dialog_title);
                break;
            case 2:
                title = getString(R.string.my_recommend_audit_rejected);
                break;
            case 4:
                title = getString(R.string.my_recommend_audit_rejected);
                break;
            case 5:
                title = getString(R.string.my_recommend_dialog_title);
                memo = getString(R.string.my_recommend_deleted_memo);
                break;
            default:
                title = getString(R.string.my_recommend_dialog_title);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyRecommendDialogTheme);
        builder.setTitle(title).setMessage(memo).setPositiveButton(getResources().getString(R.string.my_recommend_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Set true in onRefreshStart and cleared by each load callback. refresh and the footer retry
     * check it before asking for the next page.
     */
    boolean isLoading = false;

    /**
     * The given list replaces the whole data set, so it must hold every loaded item, not only the
     * new page. If the size is a multiple of PAGE_SIZE, more may follow. With a PAGE_SIZE of 10,
     * 20 items keep load-more on with footer state 0, while 23 items turn it off. An empty list
     * also counts as a multiple (0 % PAGE_SIZE == 0). When not a multiple, pageSize 2 hides the
     * footer and any other value sets footer state 2.
     */
    public void onArticlesLoaded(ArrayList<ArticleItem> articles, int pageSize, int pageIndex) {
        isLoading = false;
        this.articles = articles;
        if (articles.size() % ArticleManager.PAGE_SIZE == 0) {
            setLoadMoreEnabled(true);
            adapter.setFooterState(0);
        } else {
            if (pageSize == 2) {
                adapter.setFooterVisible(false);
            } else {
                adapter.setFooterState(2);
            }
            setLoadMoreEnabled(false);
        }
        showContentState();
        adapter.setData(articles);
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancelable, so the user can close the spinner with back. The delete request is not stopped
     * by that.
     */
    public void showProgress() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(getResources().getString(R.string.my_recommend_loading));
        loadingDialog.setCancelable(true);
        loadingDialog.setIndeterminate(true);
        loadingDialog.show();
    }

    /**
     * Removes the row from both manager and adapter so they stay aligned. It then lowers the
     * stored recommend count. Going from 1 to 0 stores 0 and switches the page to state 2. A
     * stored 0 would give -1, which is skipped.
     */
    public void onArticleDeleted(int position) {
        manager.removeArticle(position);
        adapter.removeItem(position);
        int count = AccountUtils.getRecommendCount() - 1;
        if (count >= 0) {
            AccountUtils.setRecommendCount(count);
            if (count == 0) {
                showNetErrorState();
            }
        }
    }

    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * For pageSize 1, the list is emptied and the page switches to the net-error state. For any
     * other value, the loaded rows stay and only the footer changes to 2. Load-more is turned off
     * in both cases.
     */
    public void onLoadFailed(int pageSize) {
        isLoading = false;
        showContentState();
        if (pageSize != 1) {
            setLoadMoreEnabled(false);
            adapter.setFooterState(2);
        } else {
            setLoadMoreEnabled(false);
            showNetErrorState();
            if (articles != null) {
                articles.clear();
                adapter.setData(articles);
            } else {
                // The cast to raw ArrayList picks the setData overload when there is no list to
                // clear.
                adapter.setData((ArrayList) null);
            }
            adapter.setFooterState(2);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Marks a load in progress. On a first-page load with nothing shown yet, the empty state is
     * displayed until results arrive.
     */
    public void onRefreshStart(int pageSize) {
        isLoading = true;
        showContentState();
        if (pageSize == 1 && ListUtils.isEmpty(articles)) {
            showEmptyState();
        }
    }

    /**
     * If rows exist or this was a later page, the failure shows in the footer as state 3, which
     * the footer click handler retries. A first page with no rows shows the full-page error state
     * instead.
     */
    public void onLoadComplete(int pageSize) {
        isLoading = false;
        showContentState();
        if (pageSize != 1 || !ListUtils.isEmpty(articles)) {
            adapter.setFooterState(3);
        } else {
            showErrorState();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recommend);
        initManager();
        initViews();
    }

    /**
     * 发表成功
     */
    @com.squareup.otto.Subscribe
    public void onPublish(PublishResultEntity result) {
        if (result != null) {
            manager.loadData(1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration follows onStart/onStop, so a publish made on another screen on top of this
        // one is not delivered here.
        EventBusHelper.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusHelper.unregister(this);
    }

}
