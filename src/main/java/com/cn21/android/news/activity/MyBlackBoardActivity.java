/*
 * Shows a paged list of the account's blackboard topics, requested with its openid, under a header
 * of visitor and subscriber counts. onCreate wires the toolbar, state view, recycler view, adapter
 * and header, then calls onRefresh, which resets pageNo to 1 before loadTopics runs; onLoadMore
 * raises pageNo first. loadTopics asks for one page of 20 and hands a good response to
 * handleTopics, which fills the header only for page 1 and picks the page and footer states from
 * the result size. pageNo is shared with the base class and is stepped back whenever a load-more
 * fails, so the next attempt asks for the same page again. Tapping an item opens either an edit
 * prompt or the topic page, depending on auditStatus.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.list.BlackBoardListAdapter;
import com.cn21.android.news.model.BlackBoardEntity;
import com.cn21.android.news.model.GroupTopicListRes;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.UrlConstants;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.StateButtonListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.recycler.ListAdapter;
import com.cn21.android.news.view.recycler.OnItemClickListener2;

import java.util.HashMap;
import java.util.Map;

public class MyBlackBoardActivity extends BaseListActivity {

    CommonStateView stateView;
    private ToolBarView toolBar;

    private retrofit2.Call<GroupTopicListRes> topicRequest;
    private HeaderHolder headerHolder;
    BlackBoardListAdapter adapter;

    public static void launch(final Context context) {
        Intent intent = new Intent(context, MyBlackBoardActivity.class);
        ActivityUtils.startActivity((Activity) context, intent);
    }

    /**
     * Reads the entity from the clicked view's tag, so a view with no tag does nothing;
     * auditStatus 2 leads to the edit prompt, and every other status opens the topic by its tpid.
     */
    public OnItemClickListener2 itemClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            final BlackBoardEntity entity = (BlackBoardEntity) view.getTag();
            if (entity != null) {
                if (entity.auditStatus == 2) {
                    showEditDialog(entity);
                } else {
                    BlackBoardActivity.start(MyBlackBoardActivity.this, entity.tpid);
                }
            }
        }
    };

    /**
     * Shows the entity's memo as the message; the positive button dismisses and opens the create
     * screen in edit mode for this entity, and the negative button only dismisses.
     */
    private void showEditDialog(final BlackBoardEntity entity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setMessage(entity.memo)
                .setPositiveButton("编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                            BlackBoardCreateActivity.startForEdit(MyBlackBoardActivity.this, entity);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Branches on list size against the page size of 20. A full page keeps load-more on with
     * footer 0, since more may follow. A shorter page on page 1 turns load-more off; on a later
     * page it is appended with footer 2. An empty list shows page state 2 on page 1, otherwise
     * footer 2. A null list shows page state 3 on page 1 and footer 3. Example: page 3 returning 7
     * items is appended and gets footer 2.
     */
    private void handleTopics(GroupTopicListRes res) {
        if (pageNo == 1) {
            bindHeader(res);
        }
        // The 20 must match the pageSize sent in loadTopics, or a full last page and a partial
        // page would be told apart wrongly.
        if (res.list != null
                && res.list.size() >= 20) {
            stateView.setPageState(0);
            if (pageNo == 1) {
                adapter.setItems(res.list);
            } else {
                adapter.appendItems(res.list);
            }
            adapter.setLoadMoreEnabled(true);
            adapter.setFooterState(0);

        } else if (res.list != null && res.list.size() > 0) {
            stateView.setPageState(0);
            if (pageNo == 1) {
                adapter.setLoadMoreEnabled(false);
                adapter.setItems(res.list);
            } else {
                adapter.appendItems(res.list);
                adapter.setLoadMoreEnabled(true);
                adapter.setFooterState(2);
            }
        } else if (res.list != null && res.list.size() == 0) {
            if (pageNo == 1) {
                stateView.setPageState(2);
                adapter.setFooterState(2);
            } else {
                adapter.setLoadMoreEnabled(true);
                adapter.setFooterState(2);
            }
        } else {
            if (pageNo == 1) {
                stateView.setPageState(3);
            }
            adapter.setLoadMoreEnabled(true);
            adapter.setFooterState(3);
        }
        // Runs after every branch, so being offline overrides whatever footer state was set above
        // with state 1.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            adapter.setFooterState(1);
        }
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.my_black_board_tool_bar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getString(R.string.black_board_mime));
        toolBar.setRightTxtVisibility(View.VISIBLE);
        toolBar.setRightTxt("创建");
        toolBar.setRightTxtColor(Color.parseColor("#FFFFFF"));
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onMiddleClick() {

            }

            @Override
            public void onRightClick() {
                BlackBoardCreateActivity.start(MyBlackBoardActivity.this);
            }
        });
    }

    /**
     * The view starts in state 1 before the first load. Its button opens the create screen, and
     * retry checks the network first, only then setting state 1 and refreshing.
     */
    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.my_black_board_list_state_view);
        stateView.setPageFrom(17);
        stateView.setPageState(1);
        stateView.setOnButtonClickListener(new StateButtonListener() {
            @Override
            public void onButtonClick() {
                BlackBoardCreateActivity.start(MyBlackBoardActivity.this);
            }
        });
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isNetworkAvailable(MyBlackBoardActivity.this)) {
                    showToast(getString(R.string.network_not_available));
                } else {
                    stateView.setPageState(1);
                    onRefresh();
                }
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.my_black_board_list_recyclerView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_black_board_list_swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
    }

    /**
     * Needs the adapter that initAdapter creates, and must run before the first bindHeader, which
     * writes into headerHolder; onCreate keeps this order.
     */
    private void initHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.black_board_list_header_view, null, false);
        headerHolder = new HeaderHolder(headerView);
        adapter.addHeader(headerHolder);
    }

    /**
     * When offline, no request is sent: state 3 appears only if the list is empty, loading and
     * refresh indicators stop, the footer shows state 1, and pageNo is taken back by one so a
     * load-more retries the same page.
     */
    private void loadTopics() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (adapter.getDataCount() == 0) {
                stateView.setPageState(3);
            }
            setLoading(false);
            adapter.setFooterState(1);
            refreshLayout.setRefreshing(false);
            if (pageNo > 1) {
                pageNo--;
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("openid", AccountUtils.getOpenId());
        params.put("pageSize", "20");
        params.put("pageNo", pageNo + "");
        params.put("type", "1");
        // The call is kept in topicRequest; the callbacks ignore results once the activity is
        // finishing.
        topicRequest = apiService.getGroupTopicList(RequestParamUtils.buildParams(this, params));
        topicRequest.enqueue(new ApiCallback<GroupTopicListRes>() {
            @Override
            public void onFailure() {
                if (!isFinishing()) {
                    setLoading(false);
                    refreshLayout.setRefreshing(false);
                    // A failed load-more undoes the increment from onLoadMore; on page 1 the error
                    // state shows only if nothing is listed yet, so earlier data stays visible.
                    if (pageNo > 1) {
                        pageNo--;
                    } else {
                        if (adapter.getDataCount() == 0) {
                            stateView.setPageState(3);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(GroupTopicListRes res) {
                if (!isFinishing()) {
                    setLoading(false);
                    refreshLayout.setRefreshing(false);
                    // A null or unsuccessful response steps back a load-more page, and shows the
                    // error state only for the first page.
                    if (res == null || !res.succeed()) {
                        if (pageNo > 1) {
                            pageNo--;
                        } else {
                            stateView.setPageState(3);
                        }
                    } else {
                        handleTopics(res);
                    }
                }
            }
        });
    }

    @Override
    protected ListAdapter createAdapter() {
        adapter = new BlackBoardListAdapter(this);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setContext(context);
        return adapter;
    }

    /**
     * A tap on the header opens the rules page. The counts are turned into text by string
     * concatenation.
     */
    public void bindHeader(final GroupTopicListRes res) {
        headerHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityBrowserActivity.open(MyBlackBoardActivity.this, getString(R.string.rule), UrlConstants.BLACK_BOARD_RULE_URL);
            }
        });
        headerHolder.yesterdayUvText.setText("" + res.yesterdayUv);
        headerHolder.subscriberCountText.setText("" + res.totalSubscriberCount);
        headerHolder.totalUvText.setText("" + res.totalUv);
        //处理小于1W和大于1W 头部字号问题
        if (res.totalUv > 9999) {
            // Example: totalUv 10000 gets 21sp, while 9999 keeps 38sp.
            headerHolder.totalUvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        } else {
            headerHolder.totalUvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38);
        }
    }

    @Override
    public void onRefresh() {
        // Resets to the first page and shows the spinner before loading; the state view's retry
        // and onCreate both reach loading through here.
        pageNo = 1;
        refreshLayout.setRefreshing(true);
        loadTopics();
    }

    @Override
    public void onLoadMore() {
        // The increment comes before the request; loadTopics and its callbacks reverse it when the
        // page cannot be loaded.
        pageNo++;
        loadTopics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are looked up before the adapter is built, the adapter before the
        // header is added, and onRefresh comes last to load page 1.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_black_board);
        initToolBar();
        initStateView();
        initRecyclerView();
        initAdapter();
        initHeader();
        parseIntent();
        initListeners();
        onRefresh();
    }


}
