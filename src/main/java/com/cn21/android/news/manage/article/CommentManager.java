/*
 * Keeps one shared CommentManager that stores new comments in a local database table and merges
 * the cached rows into a comment list the caller already holds. Both operations run their database
 * work in an AsyncTask and report back through a single shared listener on the main thread, from
 * onPostExecute. The listener is read when the result arrives, not when the task starts, so
 * whoever is registered at that moment gets the callback. loadComments changes the caller's list
 * on a background thread, so the caller should leave that list alone until onCommentsLoaded fires.
 */
package com.cn21.android.news.manage.article;

import android.os.AsyncTask;

import com.cn21.android.news.database.DbOperations;
import com.cn21.android.news.model.CommentDbEntity;
import com.cn21.android.news.model.CommentEntity;

import java.sql.SQLException;
import java.util.List;

public class CommentManager {

    private static CommentManager instance;

    private CommentManager() {
    }

    /**
     * Lazy creation is synchronized so that concurrent first calls still produce a single
     * instance.
     */
    public synchronized static CommentManager getInstance() {
        if (instance == null) {
            instance = new CommentManager();
        }
        return instance;
    }

    /**
     * 异步保存评论到本地缓存，完成后回调listener
     *
     * @param comment
     */
    public void saveComment(final CommentEntity comment, String articleId) {
        // The article id is set before the task starts, so the database row built from this
        // comment carries it.
        comment.articleId = articleId;
        new AsyncTask<CommentEntity, Void, CommentEntity>() {
            @Override
            protected CommentEntity doInBackground(CommentEntity... params) {
                CommentEntity saved;
                // execute always passes the comment, so this branch only matters if no argument
                // arrives; it then returns the captured comment without writing anything.
                if (params == null || params.length == 0) {
                    saved = comment;
                    return saved;
                }

                saved = params[0];
                DbOperations.insert(CommentDbEntity.fromEntity(saved));
                return saved;
            }

            @Override
            protected void onPostExecute(CommentEntity commentEntity) {
                onSaved(commentEntity);
            }

            // Runs on the main thread. With no listener registered, the result is dropped; a null
            // result falls back to the comment that was passed in.
            protected void onSaved(CommentEntity saved) {
                if (listener == null) {
                    return;
                }
                if (saved == null) {
                    listener.onCommentSaved(comment);
                } else {
                    listener.onCommentSaved(saved);
                }
            }
        }.execute(comment);
    }

    /**
     * 异步加载评论buffer并显示在comments中
     *
     * @param comments
     * @param articleId
     */
    public void loadComments(List<CommentEntity> comments, String articleId) {

        LoadParams loadParams = new LoadParams();
        loadParams.comments = comments;
        loadParams.articleId = articleId;

        new AsyncTask<LoadParams, Void, LoadParams>() {
            @Override
            protected LoadParams doInBackground(LoadParams... params) {
                LoadParams comment;
                if (params == null || params.length == 0) return null;

                comment = params[0];
                try {
                    // Fetches every cached row for this article, newest first by createTime.
                    List<CommentDbEntity> buffers = DbOperations.newQueryBuilder(CommentDbEntity.class)
                            .orderBy("createTime", false)
                            .where()
                            .eq("articleId", comment.articleId)
                            .query();
                    // With no cached rows, the caller's list comes back unchanged.
                    if (buffers == null || buffers.size() == 0) {
                        return comment;
                    }

                    List<CommentEntity> originComments = comment.comments;
                    for (CommentDbEntity buffer : buffers) {
                        long createTime = buffer.createTime;
                        long reviewId = buffer.reviewId;

                        // 已存在于列表中的缓存评论直接删除
                        if (containsReviewId(originComments, reviewId)) {
                            // The cached row has already appeared in the list that was loaded, so
                            // it is removed from the database and not inserted again.
                            DbOperations.delete2(buffer);
                            continue;
                        }

                        int index = findInsertIndex(originComments, createTime);
                        // A row lands at the search position only if that position is inside the
                        // list, or if the list is empty. For createTimes [50, 40], a row at 45
                        // goes to index 1. A row at 30 gets index 2, which equals the size, so it
                        // is not added.
                        if (index < originComments.size() || (index == 0 && originComments.size() == 0)) {
                            originComments.add(index, buffer.toEntity());
                        }
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }

                return comment;
            }

            @Override
            protected void onPostExecute(LoadParams comments) {
                onLoaded(comments);
            }

            // A null parameter object is passed on as onCommentsLoaded(null). Otherwise the
            // callback gets the same list object it supplied, now merged.
            protected void onLoaded(LoadParams comments) {
                if (listener == null) {
                    return;
                }
                if (comments == null) {
                    listener.onCommentsLoaded(null);
                } else {
                    listener.onCommentsLoaded(comments.comments);
                }
            }
        }.execute(loadParams);
    }


    /**
     * Linear scan by reviewId; each cached row costs one pass over the list.
     */
    private boolean containsReviewId(List<CommentEntity> comments, long reviewId) {
        for (CommentEntity comment : comments) {
            if (comment.reviewId == reviewId) {
                return true;
            }
        }
        return false;
    }


    /**
     * 对按createTime降序排列的数组进行二分查找插入
     *
     * @param originArray
     * @param key
     * @return key需要插入的位置
     */
    private int findInsertIndex(List<CommentEntity> originArray, long key) {
        int index = 0;
        int len = originArray.size();
        int left = 0, right = len - 1, middle = -1;

        while (left <= right) {
            middle = (left + right) / 2;
            if (originArray.get(middle).createTime > key) {
                left = middle + 1;
                index = left;
            } else if (originArray.get(middle).createTime < key) {
                right = middle - 1;
                index = right + 1;
            } else {
                index = middle;
                break;
            }
        }

        if (left > right) {
            // Keeps the result within 0..size. An empty list gives 0 and a key smaller than every
            // item gives size.
            index = Math.max(0, Math.min(originArray.size(), index));
        }
        return index;
    }

    /**
     * One listener for the whole app, because the instance is a singleton. setListener replaces
     * whatever was registered before.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 页面销毁时移除它自己的listener；别的页面已换上的listener保留
     */
    public void removeListener(Listener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public interface Listener {

        void onCommentsLoaded(List<CommentEntity> comments);

        void onCommentSaved(CommentEntity comment);

    }


    /**
     * Non-static inner class that bundles the target list and the article id into the single
     * AsyncTask argument.
     */
    class LoadParams {
        public List<CommentEntity> comments;
        public String articleId;
    }
}
