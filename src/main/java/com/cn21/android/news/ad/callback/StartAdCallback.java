/*
 * Three calls a presenter makes on its view: a message to show, the new list type after an update,
 * and an ad together with the id of its list.
 */
package com.cn21.android.news.ad.callback;

import com.cn21.android.news.model.StartAdEntity;

/**
 * 收藏夹页面（MarkListPresenter 的 view）：提示语、收藏夹类型修改结果、栏目广告
 */
public interface StartAdCallback {

    void showMessage(String message);

    void onListTypeUpdated(int type);

    void showListAd(StartAdEntity startAd, String listId);
}
