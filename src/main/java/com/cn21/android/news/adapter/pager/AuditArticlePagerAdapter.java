/*
 * Feeds a ViewPager one detail fragment per article, building each fragment from the list on
 * demand; the state-saving base class destroys fragments of pages that move out of range.
 */
package com.cn21.android.news.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cn21.android.news.fragment.AuditArticleDetailFragment;
import com.cn21.android.news.model.AuditArticleEntity;

import java.util.List;

/**
 * 待审文章逐篇翻页: 每页一个 AuditArticleDetailFragment。
 */
public class AuditArticlePagerAdapter extends FragmentStatePagerAdapter {

    private List<AuditArticleEntity> articles;

    public AuditArticlePagerAdapter(FragmentManager fm, List<AuditArticleEntity> articles) {
        super(fm);
        this.articles = articles;
    }

    public void setArticles(List<AuditArticleEntity> articles) {
        // The pager sees the new list only after notifyDataSetChanged is called.
        this.articles = articles;
    }

    @Override
    public Fragment getItem(int position) {
        return AuditArticleDetailFragment.newInstance(articles.get(position));
    }

    @Override
    public int getCount() {
        return articles == null ? 0 : articles.size();
    }

    /** 审核后文章会移出列表, 让 ViewPager 重建各页 */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager every existing page is gone, so each notifyDataSetChanged
        // rebuilds all pages through getItem.
        return POSITION_NONE;
    }
}
