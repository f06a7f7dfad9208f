/*
 * Lets the user pick one topic from a list fetched a page of 100 at a time, then either hands the
 * choice back to the caller (key_from 0, the default) or submits the article passed by
 * startWithArticle to that topic (any other key_from). onCreate calls setup, which reads the
 * extras and builds the adapter before the views so the RecyclerView gets a non-null adapter, then
 * calls reload for the first page. requestTopics raises requestedPage before sending, and
 * onTopicsLoaded and onTopicsFailed copy it into currentPage and step it back on failure, so a
 * retry asks for the same page. The loading flag stops load-more and footer taps from starting a
 * second request while one is in flight.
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
import com.cn21.android.news.manage.blackboard.BlackBoardSubmitManager;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.GroupTopicListRes;
import com.cn21.android.news.model.SubmitToBlackBoardEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.JsonUtils;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.recycler.OnItemClickListener2;
import retrofit2.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishSelectBlackBoardActivity extends BaseActivity2 {

    private ToolBarView toolBar;
    private CommonStateView stateView;
    private View loadingView;
    /**
     * Every page received so far, in order; appendTopics clears it when page 1 arrives again.
     */
    private ArrayList<GroupTopicListRes.GroupTopicEntity> topics;
    private Call<GroupTopicListRes> topicRequest;
    private String openId;
    private String publishArticleId;

    com.cn21.android.news.adapter.topic.TopicSelectAdapter adapter;
    private boolean loading = false;
    /**
     * Page number of the last response handled; 0 until the first one arrives.
     */
    private int currentPage = 0;
    /**
     * Page number of the last request sent; it runs ahead of currentPage while a request is
     * pending and drops back by one when that request fails.
     */
    private int requestedPage = 0;
    /**
     * Holds at most one id, because each selection clears the list before adding; it is sent as
     * the topic list on submit.
     */
    ArrayList<String> selectedTpIds = new ArrayList<>();
    ArrayList<String> selectedTpNames = new ArrayList<>();
    /**
     * 0 means return the choice to the caller; startWithArticle passes 2, which enables the submit
     * button instead.
     */
    int fromType = 0;
    private boolean firstPageFailed = false;
    private boolean pendingRefresh = false;

    /**
     * Footer state 3 is the tappable error footer; load-more is turned off so scrolling cannot
     * retry on its own.
     */
    private void showFooterError() {
        setLoadMoreEnabled(false);
        adapter.setFooterState(3);
    }

    private void showFooterHasMore() {
        setLoadMoreEnabled(true);
        adapter.setFooterState(0);
    }

    /**
     * Hides the footer entirely; used when page 1 alone holds every topic.
     */
    private void showFooterEnd() {
        setLoadMoreEnabled(false);
        adapter.setFooterVisible(false);
    }

    final void reload() {
        requestTopics();
    }

    private void requestTopics() {
        // Set before sending and cleared only by the result handlers, so onLoadMore and footer
        // taps ignore calls while a request is pending.
        loading = true;
        // Example: the first call moves 0 to 1 and asks for pageNo 1; after a full page the next
        // call asks for 2.
        requestedPage++;
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageSize", String.valueOf(100));
        params.put("pageNo", String.valueOf(requestedPage));
        params.put("openid", openId);
        params.put("type", "3");
        topicRequest = ApiService.getGroupTopicList(RequestParamUtils.buildParams(this, params));
        topicRequest.enqueue(new TopicListCallback(this));
    }

    final void submitSelection() {
        SubmitToBlackBoardEntity entity = new SubmitToBlackBoardEntity();
        // The list is assigned, not copied, so a later selection change would also change this
        // entity before it is sent.
        entity.tpIdList = selectedTpIds;
        entity.articleIdList = new ArrayList<>();
        entity.articleIdList.add(publishArticleId);

        // The submit button stays disabled until onSubmitResult or onSubmitFailed turns it back
        // on, which blocks double submission.
        showLoadingDialog();
        setSubmitEnabled(false);
        BlackBoardSubmitManager.getInstance().submit(this, entity, new ApiCallback<BaseEntity>() {

            @Override
            public void onFailure() {
                onSubmitFailed();
            }

            @Override
            public void onSuccess(BaseEntity entity) {
                onSubmitResult(entity);
            }
        });
    }

    /**
     * The caller must be an Activity, since it is cast; the result comes back under request code
     * 700.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PublishSelectBlackBoardActivity.class);
        ((Activity)context).startActivityForResult(intent, 700);
        ((Activity)context).overridePendingTransition(R.anim.act_enter, 0);
    }

    /**
     * Same as start but sets key_from to 2 and passes the article id, so the screen shows a submit
     * button and posts that article.
     */
    public static void startWithArticle(Context context, String articleId) {
        Intent intent = new Intent(context, PublishSelectBlackBoardActivity.class);
        intent.putExtra("publish_article_id", articleId);
        intent.putExtra("key_from", 2);
        ((Activity)context).startActivityForResult(intent, 700);
        ((Activity)context).overridePendingTransition(R.anim.article_enter, 0);
    }

    private void appendTopics(List<GroupTopicListRes.GroupTopicEntity> items) {
        // A response for page 1 replaces the list instead of being appended, so a reload of the
        // first page does not duplicate topics.
        if (currentPage == 1 && !ListUtils.isEmpty(topics)) {
            topics.clear();
        }
        topics.addAll(items);
        adapter.setData(topics);
        adapter.notifyDataSetChanged();
    }

    private void cacheTopics(GroupTopicListRes res) {
        // Stamps the cached response with the current account's open id before storing it as JSON
        // in preferences.
        res.lastOpenId = AccountUtils.getOpenId();
        PrefsUtils.putString("key_publish_black_board_list", JsonUtils.toJson(res));
    }

    private void setSubmitEnabled(boolean enabled) {
        toolBar.setRightTxtClickable(enabled);
        toolBar.setRightTxtColor(enabled ?
                getResources().getColor(R.color.common_blue) :
                getResources().getColor(R.color.common_gray));
    }

    /**
     * Only the key_from 0 path sets a result, and only when the flag is true; back navigation
     * passes false, so the caller gets no topic data. The result code 700 matches the request code
     * used by start.
     */
    private void finishWithResult(boolean alreadyInProcess) {
        if (fromType == 0) {
            if (alreadyInProcess) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("publish_selected_tp_id_list", selectedTpIds);
                intent.putStringArrayListExtra("publish_selected_tp_name_list", selectedTpNames);
                setResult(700, intent);
            }
            finish();
            overridePendingTransition(0, R.anim.act_out);
        } else {
            finish();
            overridePendingTransition(0, R.anim.article_out);
        }
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_layout);
        swipeBackEnabled = false;

        initToolBar();
        initRecyclerView();
        initStateView();
    }

    private void initAdapter() {
        adapter = new com.cn21.android.news.adapter.topic.TopicSelectAdapter(this, fromType);

        adapter.setOnTopicSelectListener(new com.cn21.android.news.adapter.topic.OnTopicSelectListener() {
            @Override
            public void onItemSelected(int pos, RecyclerView.ViewHolder holder) {
                GroupTopicListRes.GroupTopicEntity entity =
                        (GroupTopicListRes.GroupTopicEntity) adapter.getItem(pos);
                // Clearing both lists first keeps exactly one topic selected at a time.
                selectedTpIds.clear();
                selectedTpIds.add(entity.tpid);
                selectedTpNames.clear();
                selectedTpNames.add(entity.topicName);
                if (fromType == 0) {
                    // In choose-and-return mode a tap ends the screen at once with the selection
                    // as the result.
                    finishWithResult(true);
                } else {
                    ((com.cn21.android.news.adapter.topic.TopicSelectViewHolder) holder).checkView.setVisibility(View.VISIBLE);
                    // In submit mode the tap only marks the row and enables submit; the user
                    // confirms with the toolbar button.
                    adapter.setSelectedPosition(pos);
                    setSubmitEnabled(true);
                }
            }
        });

        adapter.setOnFooterClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                // footer state 3 is the load error footer
                if (adapter.getFooterState() == 3 && !loading) {
                    reload();
                }
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.topic_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.tb_main);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getString(R.string.select_black_board));
        if (fromType == 0) {
            toolBar.setRightTxtVisibility(View.GONE);
        } else {
            // In submit mode the button starts disabled and is enabled by the first topic tap.
            setSubmitEnabled(false);
            toolBar.setRightTxt(getString(R.string.submit));
            toolBar.setRightTxtVisibility(View.VISIBLE);
        }
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onBackClick() {
                finishWithResult(false);
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {
                if (fromType != 0) {
                    submitSelection();
                }
            }
        });
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.state_view);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                // Without a network the retry only shows a toast and leaves the error state on
                // screen.
                if (!NetworkUtils.isNetworkAvailable(PublishSelectBlackBoardActivity.this)) {
                    showToast(getString(R.string.network_error));
                } else {
                    showLoading();
                    reload();
                }
            }
        });
        stateView.setPageState(0);
    }

    private void readIntentExtras() {
        topics = new ArrayList<>();
        openId = AccountUtils.getOpenId();
        fromType = getIntent().getIntExtra("key_from", 0);
        publishArticleId = getIntent().getStringExtra("publish_article_id");
        // Built here, after fromType is read, because the adapter is created with that value.
        initAdapter();
    }

    private void setup() {
        readIntentExtras();
        initViews();
    }

    private void showContent() {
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
        // Nothing more to fetch after an empty first page, so load-more is turned off.
        setLoadMoreEnabled(false);
    }

    /**
     * Footer state 2 marks the end of the list on pages after the first.
     */
    private void showFooterDone() {
        setLoadMoreEnabled(false);
        adapter.setFooterState(2);
    }

    @Override
    protected void onLoadMore() {
        if (!loading) {
            reload();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    /**
     * On success the screen closes without a topic result, then shows the server message if there
     * is one; a null entity is reported as a network error, and any other failure shows the
     * server's message.
     */
    public void onSubmitResult(BaseEntity entity) {
        setSubmitEnabled(true);
        hideLoadingDialog();
        if (entity != null && entity.succeed()) {
            finishWithResult(false);
            if (!TextUtils.isEmpty(entity.msg)) {
                showToast(entity.msg);
            }
        } else if (entity == null) {
            ToastUtils.show(this, getString(R.string.network_error));
        } else {
            ToastUtils.show(this, entity.msg);
        }
    }

    public void onTopicsLoaded(GroupTopicListRes res) {
        loading = false;
        // Adopts the page that was requested, so currentPage reflects the response even on
        // failure.
        currentPage = requestedPage;
        if (res != null && res.succeed()) {
            if (!ListUtils.isEmpty(res.list)) {
                // Page 1 also refreshes the preference cache below, and only page 1 does.
                appendTopics(res.list);
                showContent();
                if (currentPage == 1) {
                    cacheTopics(res);
                }
                // A full page of 100 means more may follow. Example: 100 items on page 1 keep
                // load-more on; 37 items on page 1 hide the footer; 37 items on page 3 show the
                // done footer.
                if (res.list.size() == 100) {
                    showFooterHasMore();
                } else if (currentPage == 1) {
                    showFooterEnd();
                } else {
                    showFooterDone();
                }
            } else {
                // An empty first page shows the empty state; an empty later page just ends the
                // list.
                if (currentPage == 1) {
                    showEmpty();
                }  else {
                    showFooterDone();
                }
            }
        } else {
            // Steps back so the next reload asks for the page that failed. Example: page 2 fails,
            // currentPage is 2 and requestedPage returns to 1, and a footer tap requests page 2
            // again.
            requestedPage--;
            // A failed first page shows the full-screen error with retry, unless firstPageFailed
            // is set; a failed later page keeps the loaded rows and shows the error footer.
            if (currentPage != 1 || firstPageFailed) {
                showFooterError();
            } else {
                showError();
            }
            setLoadMoreEnabled(false);
        }
    }

    public void onSubmitFailed() {
        setSubmitEnabled(true);
        hideLoadingDialog();
        ToastUtils.show(this, getString(R.string.network_error));
    }

    /**
     * Mirrors the failure branch of onTopicsLoaded: the failed page is recorded in currentPage and
     * requestedPage steps back so a retry requests that page again.
     */
    public void onTopicsFailed() {
        loading = false;
        currentPage = requestedPage;
        requestedPage--;
        if (currentPage != 1 || firstPageFailed) {
            showFooterError();
        } else {
            showError();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_select_black_board);

        setup();

        initLoadMore();

        reload();
    }
}
