/*
 * Marks which articles in a fetched list have been read, on a new background thread, then hands
 * the same response object to the callback on the main thread through a main-looper Handler. A
 * null response skips the marking but still reaches the callback.
 */
package com.cn21.android.news.manage.article;

import android.os.Handler;
import android.os.Looper;

import com.cn21.android.news.manage.ReadMarkManager;
import com.cn21.android.news.manage.ResponseCallback;
import com.cn21.android.news.model.MainArticleListRes;

/**
 * 文章列表在显示前的处理：在后台标出读过的文章，再在主线程回调。
 */
public class ArticleRepository {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void process(final MainArticleListRes res, final ResponseCallback<MainArticleListRes> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (res != null) {
                    ReadMarkManager.getInstance().mergeReadState(res.list);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(res);
                    }
                });
            }
        }).start();
    }
}
