/*
 * Runs keyword searches and shows the article results. search records the newest keyword and sends
 * a request for page 1. Each response is applied only if its keyword is still the newest, and show
 * pushes the stored results into the list and toggles the empty view. Results can arrive before
 * the view exists and are shown when onCreateView calls show.
 */
package com.cn21.android.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.ArticleDetailActivity;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.ArticleListRes;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.view.adapter.ArticleListAdapter;
import com.cn21.android.news.view.adapter.OnItemClickListener2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页的文章结果: 按关键词搜出的文章, 点一篇打开文章详情。
 */
public class SearchArticleFragment extends Fragment {

    private RecyclerView listView;
    private TextView emptyView;
    private ArticleListAdapter adapter;
    /**
     * Stays null until the first answer arrives; show does nothing while it is null.
     */
    private List<ArticleItem> results;
    /**
     * The newest requested keyword; answers to older ones are dropped.
     */
    private String keyword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        listView = (RecyclerView) view.findViewById(R.id.search_result_list);
        emptyView = (TextView) view.findViewById(R.id.search_result_empty);
        adapter = new ArticleListAdapter(getActivity());
        adapter.setItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Converts the adapter position to a data position before reading the item.
                ArticleItem item = adapter.getItem(adapter.toDataPosition(position));
                ArticleDetailActivity.start(getActivity(), item.id, item.originalUrl);
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(adapter);
        // Shows results that arrived before the view existed, or that survived a recreated view.
        show();
        return view;
    }

    public void search(String keyword) {
        this.keyword = keyword;
        // Each request captures its own keyword. For example, if "a" is searched and then "ab", a
        // late answer for "a" fails TextUtils.equals("a", "ab") and is ignored.
        final String requested = keyword;
        Map<String, String> params = new HashMap<>();
        params.put("keywords", keyword);
        params.put("openid", AccountUtils.getOpenId());
        // Always asks for page 1 with up to 20 results; there is no paging.
        params.put("pageNo", "1");
        params.put("pageSize", "20");
        ApiClient.createService(ApiService.class).searchArticles(SignUtil2.sign(getActivity(), params))
                .enqueue(new ResponseCallback<ArticleListRes>() {
                    @Override
                    public void onResponse(ArticleListRes res) {
                        if (!TextUtils.equals(requested, SearchArticleFragment.this.keyword)) {
                            return;
                        }
                        if (res != null && res.succeed()) {
                            // A successful answer with no list is shown as an empty result.
                            results = res.list == null ? new ArrayList<ArticleItem>() : res.list;
                        } else {
                            // A failed answer is shown as no results rather than as an error.
                            results = new ArrayList<ArticleItem>();
                        }
                        show();
                    }

                    @Override
                    public void onFailure() {
                        // A network failure clears the results only if no newer search has
                        // started.
                        if (TextUtils.equals(requested, SearchArticleFragment.this.keyword)) {
                            results = new ArrayList<ArticleItem>();
                            show();
                        }
                    }
                });
    }

    private void show() {
        // Does nothing until both the view and some results exist.
        if (adapter == null || results == null) {
            return;
        }
        adapter.setFooterVisible(false);
        adapter.setList(results);
        adapter.notifyDataSetChanged();
        // The empty view shows only when a search returned nothing.
        emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
