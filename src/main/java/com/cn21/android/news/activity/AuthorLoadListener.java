/*
 * Forwards each loaded page of authors, with its page number and total, or the number of a page
 * that failed, to ArticleAuthorActivity.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.manage.loader.AuthorLoader;
import com.cn21.android.news.model.UserEntity;

import java.util.List;

/**
 * 把 AuthorLoader 的结果交给署名作者页。
 */
class AuthorLoadListener implements AuthorLoader.Listener {

    private final ArticleAuthorActivity activity;

    AuthorLoadListener(ArticleAuthorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadSuccess(List<UserEntity> authors, int page, int total) {
        activity.onLoadSuccess(authors, page, total);
    }

    @Override
    public void onLoadFailed(int page) {
        activity.onLoadFailed(page);
    }
}
