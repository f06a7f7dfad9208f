package com.cn21.android.news.manage;

import com.cn21.android.news.model.CommentEntity;

import java.util.List;

/**
 * 评论本地缓存的回调
 */
public interface CommentListener {

    /**
     * 新评论已保存
     */
    void onCommentAdded(CommentEntity entity);

    /**
     * 评论已与本地缓存合并
     */
    void onCommentsLoaded(List<CommentEntity> commentList);
}
