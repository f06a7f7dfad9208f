/*
 * Shows blackboard topic names found for a keyword in a vertical list, with a text view shown when
 * there are no hits. search() sends a signed first-page request for up to 20 topics and stores the
 * reply in results. show() draws results whenever both the list view and results exist, so a reply
 * that lands before onCreateView is drawn once the view is built. Replies for a keyword that a
 * later search() has replaced are dropped, so only the latest search reaches the screen.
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
import com.cn21.android.news.model.BlackBoardEntity;
import com.cn21.android.news.model.TopicListRes;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.SignUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页的黑板报结果: 按关键词搜出的黑板报名。
 */
public class SearchTopicFragment extends Fragment {

    private RecyclerView listView;
    private TextView emptyView;
    /**
     * Null until the first reply for the current keyword arrives; show() does nothing while it is
     * null.
     */
    private List<BlackBoardEntity> results;
    /**
     * Latest keyword passed to search(); each reply is checked against it.
     */
    private String keyword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        listView = (RecyclerView) view.findViewById(R.id.search_result_list);
        emptyView = (TextView) view.findViewById(R.id.search_result_empty);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Draws results that arrived before the view existed; before any reply it returns at once.
        show();
        return view;
    }

    public void search(String keyword) {
        this.keyword = keyword;
        // Final copy captured by the callbacks, so each reply knows which keyword it answered.
        final String requested = keyword;
        Map<String, String> params = new HashMap<>();
        params.put("keywords", keyword);
        params.put("openid", AccountUtils.getOpenId());
        params.put("pageNo", "1");
        params.put("pageSize", "20");
        ApiClient.createService(ApiService.class).searchTopics(SignUtil2.sign(getActivity(), params))
                .enqueue(new ResponseCallback<TopicListRes>() {
                    @Override
                    public void onResponse(TopicListRes res) {
                        // Stale reply check: search("a") then search("ab") leaves keyword "ab", so
                        // the reply for "a" returns here unused.
                        if (!TextUtils.equals(requested, SearchTopicFragment.this.keyword)) {
                            return;
                        }
                        // A failed reply, or one without a list, becomes an empty list rather than
                        // null, so show() still runs and shows the empty view.
                        if (res != null && res.succeed()) {
                            results = res.list == null ? new ArrayList<BlackBoardEntity>() : res.list;
                        } else {
                            results = new ArrayList<BlackBoardEntity>();
                        }
                        show();
                    }

                    @Override
                    public void onFailure() {
                        // A request failure for the current keyword also clears the list and shows
                        // the empty view.
                        if (TextUtils.equals(requested, SearchTopicFragment.this.keyword)) {
                            results = new ArrayList<BlackBoardEntity>();
                            show();
                        }
                    }
                });
    }

    private void show() {
        if (listView == null || results == null) {
            return;
        }
        // A new adapter is set on each call and reads the results list current at that time.
        listView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_search_topic, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(results.get(position).topicName);
            }

            @Override
            public int getItemCount() {
                return results.size();
            }
        });
        // Relies on the view created in onCreateView, which the listView check above ensures.
        emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
