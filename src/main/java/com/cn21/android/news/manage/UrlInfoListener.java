package com.cn21.android.news.manage;

import com.cn21.android.news.model.UrlInfoEntity;

/**
 * 获取发布链接信息的回调
 */
public interface UrlInfoListener {

    void onStart();

    /**
     * @param fromServer false 表示缓存结果，true 表示服务器返回
     */
    void onSuccess(UrlInfoEntity urlInfo, boolean fromServer);

    /**
     * @param errorCode 1 请求失败，2 服务器返回失败或空数据
     */
    void onError(int errorCode, UrlInfoEntity urlInfo);
}
