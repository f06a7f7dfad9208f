/*
 * Detail panel whose page requests go through loadDetail. The first successful page also carries
 * the board's detail, which is handed to the activity before the list is shown. Each callback
 * first checks the generation it captured, so replies to requests sent before the latest loadData
 * are dropped.
 */
package com.cn21.android.news.view.article;

import com.cn21.android.news.activity.BlackBoardActivity;
import com.cn21.android.news.manage.logic.BlackBoardDataLoader;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.BlackBoardDetailEntityRes;
import com.cn21.android.news.net.callback.ApiCallback;

import java.util.ArrayList;

/**
 * 黑板报详情面板: 第一页同时带回黑板报详情, 交给页面(setData, onDataLoaded), 其后是文章列表。
 */
public class BlackBoardArticleListView extends BlackBoardPanelView {

    public BlackBoardArticleListView(BlackBoardActivity activity, int index, BlackBoardDataLoader dataLoader) {
        super(activity, index, dataLoader);
    }

    @Override
    protected void loadPage() {
        loading = true;
        final int page = pageNo + 1;
        final int gen = generation;
        // The full-page state is set only when nothing is shown yet, so later pages and refreshes
        // over a filled list keep the list visible.
        if (page == 1 && articles.isEmpty()) {
            activity.setPageState(1);
        }
        dataLoader.loadDetail(page, new ApiCallback<BlackBoardDetailEntityRes>() {
            @Override
            public void onSuccess(BlackBoardDetailEntityRes res) {
                if (activity.isFinishing() || gen != generation) {
                    return;
                }
                // A reply without a topic counts as a failure even when it succeeded.
                if (res != null && res.succeed() && res.topic != null) {
                    if (page == 1) {
                        // The detail is set before showPage, and onDataLoaded runs after the page
                        // state is set. The activity therefore gets the topic before the list, and
                        // the list before the load is reported.
                        activity.setData(res.topic, res);
                    }
                    showPage(res.list);
                    activity.setPageState(0);
                    if (page == 1) {
                        activity.onDataLoaded();
                    }
                } else {
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (activity.isFinishing() || gen != generation) {
                    return;
                }
                // showPageFailed is not called on this branch, so loading must be cleared here or
                // no later load could start.
                if (page == 1 && articles.isEmpty()) {
                    loading = false;
                    activity.setPageState(3);
                } else {
                    showPageFailed();
                }
            }
        });
    }

    /** 新投来的文章放在最前 */
    public void addArticle(ArticleItem articleItem) {
        // Inserts ahead of the loaded pages. pageNo is unchanged, so the next page is still
        // appended after them.
        articles.add(0, articleItem);
        adapter.setData(articles, 0);
        adapter.notifyDataSetChanged();
    }

    public void addArticles(ArrayList<ArticleItem> articleItems) {
        // Appends without changing pageNo or hasMore.
        articles.addAll(articleItems);
        adapter.setData(articles, 0);
        adapter.notifyDataSetChanged();
    }

    /** 订阅状态变了, 重画列表 */
    public void onSubscribeStateChanged() {
        adapter.notifyDataSetChanged();
    }
}
