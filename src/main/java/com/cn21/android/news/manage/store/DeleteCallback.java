package com.cn21.android.news.manage.store;

import com.cn21.android.news.model.BaseEntity;

/**
 * 取消收藏回调
 */
public interface DeleteCallback {

    /**
     * @param entity 服务器返回（需判断 succeed()），可能为 null
     */
    void onDeleteSuccess(BaseEntity entity);

    /**
     * 请求失败
     */
    void onDeleteError();
}
