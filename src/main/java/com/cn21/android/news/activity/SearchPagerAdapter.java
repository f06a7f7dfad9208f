/*
 * The tab layout is fixed by contentType at construction. getItem and getPageTitle both decide
 * through isArticlePage, so each fragment and its title always agree.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cn21.android.news.R;
import com.cn21.android.news.fragment.SearchArticleFragment;
import com.cn21.android.news.fragment.SearchTopicFragment;

/**
 * 搜索结果的分页: 类型 1 只有文章页, 类型 2 只有黑板报页, 类型 0 文章页在前、黑板报页在后。
 */
class SearchPagerAdapter extends FragmentPagerAdapter {

    private final Activity activity;
    private final int contentType;

    SearchPagerAdapter(Activity activity, FragmentManager fm, int contentType) {
        super(fm);
        this.activity = activity;
        this.contentType = contentType;
    }

    private boolean isArticlePage(int position) {
        // Type 1 at position 0 is the article page. Type 0 at position 1 is the topic page. Type
        // 2, or any value other than 0 and 1, is the topic page at every position.
        return contentType == 1 || (contentType == 0 && position == 0);
    }

    @Override
    public Fragment getItem(int position) {
        return isArticlePage(position) ? new SearchArticleFragment() : new SearchTopicFragment();
    }

    @Override
    public int getCount() {
        // Only type 0 has two pages. Every other value, including unknown ones, gets a single
        // page.
        return contentType == 0 ? 2 : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(isArticlePage(position) ? R.string.search_tab_article : R.string.search_tab_topic);
    }
}
