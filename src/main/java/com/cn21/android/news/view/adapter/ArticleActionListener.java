/*
 * ArticleListAdapter2 calls these methods; setSelectAll receives 1 on entering delete mode and 0
 * on leaving it.
 */
package com.cn21.android.news.view.adapter;

import com.cn21.android.news.model.ArticleItem;

/**
 * 收藏文章列表的操作回调：打开文章、打开作者、进入删除模式、全选状态、已选中待删除的数量
 */
public interface ArticleActionListener {
    void updateDeleteCount(int count);

    void openArticle(ArticleItem item, int position);

    void openAuthor(ArticleItem item, int position);

    void startDeleteMode();

    void setSelectAll(int select);
}
