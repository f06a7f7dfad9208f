/*
 * Shows the article list of one special subject. onCreate first calls initData, which reads the
 * subject id from a VIEW link's query or from intent extras and creates the adapter and the
 * SubjectManager presenter with its listener. It then calls initViews, which builds the toolbar,
 * state view and recycler view around that adapter, wires the click handlers and asks the
 * presenter to load. onLoadResult clears the loading flag and shows the empty state when a pull
 * refresh ends with no articles. Leaving goes through exitSubject, which reopens the main screen
 * for notification or link launches.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.SubjectManager;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.SpaceItemDecoration;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.OnAuthorClickListener;
import com.cn21.android.news.view.adapter.OnItemClickListener;
import com.cn21.android.news.view.adapter.SubjectAdapter;
import com.cn21.ued.apm.util.UEDAgent;

import java.util.ArrayList;

public class SpecialSubjectActivity extends BaseActivity2 implements View.OnClickListener {
    private ToolBarView toolBar;
    private CommonStateView stateView;
    private String title;
    private int specialId;

    /**
     * fromNotification and fromDeepLink make exitSubject reopen MainActivity; pastSubject hides
     * the adapter's past-subjects entry.
     */
    private boolean fromNotification = false, pastSubject = false, fromDeepLink = false;

    SubjectManager presenter;

    /**
     * Item and author clicks index this list by adapter position, so it has to match what the
     * adapter shows.
     */
    ArrayList<ArticleItem> articles;

    SubjectAdapter adapter;

    boolean loading = false;

    private boolean pendingLoad = false;

    @Override
    protected void onLoadMore() {}

    public static void start(Context context, int specialId) {
        start(context, specialId, false);
    }

    /**
     * context must be an Activity, because it is cast to apply the fade-in transition.
     */
    public static void start(Context context, int specialId, boolean pastSpecialSubject) {
        Intent intent = new Intent(context, SpecialSubjectActivity.class);
        intent.putExtra("specialId", specialId);
        intent.putExtra("is_past_subject", pastSpecialSubject);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.v_fade_in, R.anim.v_no_animation);
    }

    private void initViews() {
        initToolBar();
        initStateView();
        initRecyclerView();
        initAdapterListeners();
        // presenter already exists here because onCreate runs initData before initViews.
        presenter.loadData();
    }

    private void initStateView() {
        stateView = (CommonStateView) this.findViewById(R.id.state_view);
        // The page starts in the same state that showContent sets.
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                // Without a network, a retry only shows a toast and leaves the current state in
                // place.
                if (!NetworkUtils.isNetworkAvailable(SpecialSubjectActivity.this)) {
                    showToast(getString(R.string.error_connection));
                } else {
                    presenter.loadData();
                }
            }
        });
        stateView.setPageState(0);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.subject_article_list);
        recyclerView.addItemDecoration(new SpaceItemDecoration(this, 12, 12));
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter comes from initData, which is why initData has to run first.
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        adapter = new SubjectAdapter(SpecialSubjectActivity.this);
        // Link launches carry the id in the data URI; other launches carry the id and flags as
        // extras.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri data = getIntent().getData();
            if (data != null) {
                // Link launches read specialId from the query. A missing or non-numeric parameter
                // sets specialId to -1.
                try {
                    specialId = Integer.valueOf(data.getQueryParameter("specialId"));
                } catch (NumberFormatException e) {
                    specialId = -1;
                }
                // A link with no fromView extra counts as a deep link, so leaving it returns to
                // MainActivity.
                if (getIntent().getIntExtra("fromView", -1) == -1) {
                    fromDeepLink = true;
                }
            }
        } else {
            title = getIntent().getStringExtra("special_subject_title");
            specialId = getIntent().getIntExtra("specialId", -1);
            fromNotification = getIntent().getBooleanExtra("is_from_notification", false);
            pastSubject = getIntent().getBooleanExtra("is_past_subject", false);
            // normalLaunch is not declared in this class, so it is inherited from BaseActivity2.
            // Notification launches also report a clickNews event.
            if (fromNotification) {
                normalLaunch = false;
                UEDAgent.trackCustomKVEvent(this, "clickNews", null);
            } else if (!fromDeepLink) {
                normalLaunch = true;
            } else {
                normalLaunch = false;
            }
            if (pastSubject) {
                // Subjects opened with the past flag hide the adapter's past-subjects entry.
                adapter.showPastSubjects = false;
            }
        }
        // Built after specialId is resolved, so a failed parse passes -1 to the presenter.
        presenter = new SubjectManager(SpecialSubjectActivity.this, specialId);
        presenter.setListener(new SubjectListener(this));
        articles = new ArrayList<>();
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getString(R.string.special_subject));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                exitSubject();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void initAdapterListeners() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ArticleItem item = articles.get(position);
                ArticleDetailActivity.start(SpecialSubjectActivity.this, item.id, item.originalUrl);
            }
        });

        adapter.setOnPastSubjectClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PastSpecialActivity.start(SpecialSubjectActivity.this);
            }
        });

        adapter.setOnAuthorClickListener(new OnAuthorClickListener() {
            @Override
            public void onAuthorClick(int position) {
                ArticleItem item = articles.get(position);
                // When total exceeds 1, the article's author list opens. Otherwise the user
                // profile opens, but only if a user is attached.
                if (item.total > 1) {
                    ArticleAuthorActivity.start(SpecialSubjectActivity.this, item.id);
                } else if (item.user != null) {
                    UserInfoActivity.launch(SpecialSubjectActivity.this, articles.get(position).user.openid);
                }
            }
        });
    }

    final void showContent() {
        stateView.setPageState(0);
    }

    protected final void showLoading() {
        stateView.setPageState(1);
    }

    private void showEmpty() {
        stateView.setPageState(3);
    }

    final void exitSubject() {
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity and closes the activities
        // above it, so notification and link launches exit to the main screen.
        if (fromNotification || fromDeepLink) {
            Intent intentMain = new Intent(SpecialSubjectActivity.this, MainActivity.class);
            intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentMain);
        }
        finish();
        // The exit animation mirrors start, which fades in over v_no_animation.
        overridePendingTransition(R.anim.v_no_animation, R.anim.v_fade_out);
    }

    @Override
    public void onBackPressed() {
        // The back key uses the same exit path as the toolbar's left button.
        exitSubject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_subject);
        initData();
        initViews();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void onLoadResult(int isPullRefresh) {
        // Cleared on every result, before the refresh check.
        loading = false;
        // Only the value 1 is checked. A pull refresh that leaves articles empty switches to the
        // empty state; any other value only clears the flag.
        if (isPullRefresh == 1) {

            if (ListUtils.isEmpty(articles))
                showEmpty();
        }
    }
}
