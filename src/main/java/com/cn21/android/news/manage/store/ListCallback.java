package com.cn21.android.news.manage.store;

import com.cn21.android.news.model.StoreArticleListEntity;

/**
 * 收藏列表回调
 */
public interface ListCallback {

    /**
     * @param entity 服务器返回的一页（需判断 succeed()），可能为 null
     */
    void onListLoaded(StoreArticleListEntity entity);

    /**
     * 请求失败
     */
    void onListFailed();
}
