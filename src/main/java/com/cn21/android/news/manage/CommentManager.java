/*
 * Singleton facade over the comment manager in the article package: it forwards saves and merges
 * there and adapts that class's Listener to CommentListener. setCommentListener registers a new
 * wrapper on each call; a null listener still registers one, which then drops events.
 */
package com.cn21.android.news.manage;

import com.cn21.android.news.model.CommentEntity;

import java.util.List;

/**
 * 评论本地缓存，由 {@link com.cn21.android.news.manage.article.CommentManager} 完成
 */
public class CommentManager {

    private static CommentManager instance;

    /**
     * Private, so getInstance is the only way to get one.
     */
    private CommentManager() {
    }

    public static synchronized CommentManager getInstance() {
        if (instance == null) {
            instance = new CommentManager();
        }
        return instance;
    }

    public void setCommentListener(final CommentListener listener) {
        // The delegate's onCommentSaved is reported as onCommentAdded.
        com.cn21.android.news.manage.article.CommentManager.getInstance().setListener(
                new com.cn21.android.news.manage.article.CommentManager.Listener() {
                    @Override
                    public void onCommentsLoaded(List<CommentEntity> comments) {
                        if (listener != null) {
                            listener.onCommentsLoaded(comments);
                        }
                    }

                    @Override
                    public void onCommentSaved(CommentEntity comment) {
                        if (listener != null) {
                            listener.onCommentAdded(comment);
                        }
                    }
                });
    }

    /**
     * 保存新发表的评论
     */
    public void addComment(CommentEntity entity, String articleId) {
        com.cn21.android.news.manage.article.CommentManager.getInstance().saveComment(entity, articleId);
    }

    /**
     * 把服务器返回的评论与本地缓存合并
     */
    public void addComments(List<CommentEntity> comments, String articleId) {
        com.cn21.android.news.manage.article.CommentManager.getInstance().loadComments(comments, articleId);
    }
}
