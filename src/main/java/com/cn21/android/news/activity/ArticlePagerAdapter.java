/*
 * Builds the fixed list of reader pages once, in the constructor, from the article's read-mode
 * flag, the user's read-mode preference and articleType; getItem and getCount only read that list.
 */
package com.cn21.android.news.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cn21.android.news.manage.stats.ArticleReaderFragment;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.utils.ArticleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章详情页的分页。有阅读模式时两页: 原文页和阅读页, 优先阅读模式时阅读页在前;
 * 没有阅读模式时一页: 网址文章(articleType 1)为原文页, 其它为阅读页。
 * getItem 每次给出同一个页面对象。
 */
class ArticlePagerAdapter extends FragmentStatePagerAdapter {

    private final List<ArticleReaderFragment> pages = new ArrayList<>();

    ArticlePagerAdapter(FragmentManager fm, ArticleContentEntity content) {
        super(fm);
        // The boolean marks the reading page, e.g. with read mode preferred the list is [true,
        // false], so position 0 is the reading page.
        if (content.hasReadMode()) {
            if (ArticleUtils.isReadModePreferred()) {
                pages.add(ArticleReaderFragment.newInstance(true));
                pages.add(ArticleReaderFragment.newInstance(false));
            } else {
                pages.add(ArticleReaderFragment.newInstance(false));
                pages.add(ArticleReaderFragment.newInstance(true));
            }
        } else {
            // E.g. articleType 1 gives newInstance(false), a single original page; any other type
            // gives a single reading page.
            pages.add(ArticleReaderFragment.newInstance(content.articleType != 1));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        // Always 1 or 2, fixed for the adapter's life.
        return pages.size();
    }
}
