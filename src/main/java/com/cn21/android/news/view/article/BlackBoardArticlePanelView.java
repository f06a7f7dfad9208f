/*
 * Shared page loader for panels that fetch a board's articles through loadArticles, passing the
 * panel index with the page number. Replies that arrive while the activity is finishing, or that
 * belong to requests sent before the latest loadData, are ignored. A null or unsuccessful reply
 * and a transport failure both end in showPageFailed, so a failed first page only shows the footer
 * failure state.
 */
package com.cn21.android.news.view.article;

import com.cn21.android.news.activity.BlackBoardActivity;
import com.cn21.android.news.manage.logic.BlackBoardDataLoader;
import com.cn21.android.news.model.BlackBoardDetailEntityRes;
import com.cn21.android.news.model.MainArticleListRes;
import com.cn21.android.news.net.callback.ApiCallback;

/**
 * 投稿和贡献中面板共用: 按面板序号请求黑板报的文章列表。
 */
public abstract class BlackBoardArticlePanelView extends BlackBoardPanelView {
    protected BlackBoardDetailEntityRes detailRes;

    public BlackBoardArticlePanelView(BlackBoardActivity activity, int index, BlackBoardDataLoader dataLoader) {
        super(activity, index, dataLoader);
    }

    public void setDetailRes(BlackBoardDetailEntityRes detailRes) {
        this.detailRes = detailRes;
    }

    @Override
    protected void loadPage() {
        loading = true;
        final int gen = generation;
        // index picks which list the loader returns; pageNo + 1 is 1 right after loadData.
        dataLoader.loadArticles(index, pageNo + 1, new ApiCallback<MainArticleListRes>() {
            @Override
            public void onSuccess(MainArticleListRes res) {
                if (activity.isFinishing() || gen != generation) {
                    return;
                }
                if (res != null && res.succeed()) {
                    showPage(res.list);
                } else {
                    showPageFailed();
                }
            }

            @Override
            public void onFailure() {
                if (!activity.isFinishing() && gen == generation) {
                    showPageFailed();
                }
            }
        });
    }
}
