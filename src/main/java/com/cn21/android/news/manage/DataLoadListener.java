package com.cn21.android.news.manage;

import com.cn21.android.news.model.PastSpecialListEntity;

/**
 * 读取缓存数据的回调
 */
public interface DataLoadListener {

    /**
     * @param result     缓存的数据，没有缓存时为不含数据的实体（不为 null）
     * @param createTime 缓存保存的时间（秒），没有缓存时为 0
     */
    void onLoaded(PastSpecialListEntity result, int createTime);
}
