/*
 * The article list for one group under a home tab. The group id is stored as an argument and read
 * again in every request. Initial load, pull-to-refresh and error retry all call requestArticles.
 * Each response passes through ArticleRepository before it replaces the adapter's articles, so a
 * refresh replaces the list rather than appending to it.
 */
package com.cn21.android.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.ArticleDetailActivity;
import com.cn21.android.news.manage.article.ArticleRepository;
import com.cn21.android.news.manage.ResponseCallback;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.MainArticleListRes;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.tab.TabContentView;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.adapter.ArticleListAdapter;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.cn21.android.news.view.common.MainListRootView;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页顶部选项卡下一个分组（参数 "groupId"）的文章列表，新的在前，每页 20 篇，下拉刷新
 */
public class GroupArticleListFragment extends Fragment implements TabContentView, ErrorRetryListener {

    private MainListRootView rootView;
    private ArticleListAdapter adapter;
    /**
     * Processes each successful response before its list reaches the adapter.
     */
    private final ArticleRepository repository = new ArticleRepository();

    /**
     * Store the id in arguments so requestArticles can read it back after the fragment is
     * recreated.
     */
    public static GroupArticleListFragment newInstance(int groupId) {
        GroupArticleListFragment fragment = new GroupArticleListFragment();
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (MainListRootView) inflater.inflate(R.layout.include_main_list_root_view, container, false);
        rootView.initViews();
        rootView.setErrorListener(this);
        adapter = new ArticleListAdapter(getActivity());
        // Clicks give an adapter position, which is converted to a data position before the item
        // lookup. The raw adapter position is what gets passed on to the detail screen.
        adapter.setItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                ArticleItem item = adapter.getItem(adapter.toDataPosition(position));
                ArticleDetailActivity.start(getActivity(), item.id, item.originalUrl, 6, position, "", "");
            }
        });
        rootView.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rootView.recyclerView.setAdapter(adapter);
        // Pull-to-refresh sends the same request as the first load.
        rootView.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestArticles();
            }
        });
        requestArticles();
        return rootView;
    }

    @Override
    public void onErrorRetry() {
        // The error view's retry sets page state 1 and then requests again.
        rootView.setPageState(1);
        requestArticles();
    }

    /**
     * The request is the same on every call: 20 items, both publish-time bounds "0", and the
     * current openid. Each call therefore fetches one page that replaces the previous one.
     */
    private void requestArticles() {
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", String.valueOf(20));
        params.put("ltPublishTime", "0");
        params.put("gtPublishTime", "0");
        // Requires the "groupId" argument; a fragment not created through newInstance has null
        // arguments and fails here.
        params.put("groupId", String.valueOf(getArguments().getInt("groupId")));
        params.put("deviceId", DisplayUtils.getDeviceId(getActivity()));
        params.put("isOrderHot", "0");
        params.put("openid", AccountUtils.getOpenId());
        // Parameters go through RequestParamUtils.buildParams before the call is queued.
        ApiClient.createService(ApiService.class).getGroupArticles(RequestParamUtils.buildParams(getActivity(), params))
                .enqueue(new ApiCallback<MainArticleListRes>() {
                    @Override
                    public void onSuccess(MainArticleListRes res) {
                        // A response that arrives after the fragment left its activity is dropped,
                        // so no view is touched.
                        if (getActivity() == null) {
                            return;
                        }
                        // The refresh spinner stops for every response that gets this far, good or
                        // bad.
                        rootView.setRefreshing(false);
                        // A null response, a failed one, or one with no list takes the same path
                        // as a network failure.
                        if (res == null || !res.succeed() || res.list == null) {
                            onFailure();
                            return;
                        }
                        repository.process(res, new ResponseCallback<MainArticleListRes>() {
                            @Override
                            public void onResult(MainArticleListRes entity) {
                                // The processed entity's list replaces the adapter's articles.
                                adapter.setArticles(entity.list);
                                adapter.setFooterState(2);
                                // An empty list gets page state 2 and a non-empty one gets state
                                // 0, unlike the state 3 set in onFailure.
                                rootView.setPageState(entity.list.isEmpty() ? 2 : 0);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        if (getActivity() == null) {
                            return;
                        }
                        rootView.setRefreshing(false);
                        // Existing articles stay visible after a failed refresh; state 3 is shown
                        // only when nothing has been loaded.
                        if (adapter.getArticleCount() == 0) {
                            rootView.setPageState(3);
                        }
                    }
                });
    }

    @Override
    public void scrollToTop() {
        // Before the view exists there is nothing to scroll.
        if (rootView != null) {
            rootView.scrollToTop();
        }
    }
}
