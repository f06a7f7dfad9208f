/*
 * Backs the follow screen's view pager with three tabs, each a FollowPageFragment built for one
 * list type. LIST_TYPES and TITLES are parallel arrays read at the same index, so tab 0 is list
 * type 3, tab 1 is 5 and tab 2 is 13.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cn21.android.news.R;
import com.cn21.android.news.fragment.FollowPageFragment;

/**
 * 关注页的三页: 关注的人(list_type 3)、粉丝(5)、可能认识的人(13)。
 */
class FollowPagerAdapter extends FragmentPagerAdapter {

    /**
     * The tab count comes from this array, so TITLES must stay the same length or getPageTitle
     * fails for a missing index.
     */
    private static final int[] LIST_TYPES = {3, 5, 13};
    private static final int[] TITLES = {R.string.other_followers, R.string.other_follow, R.string.maybe_known};

    private final Activity activity;

    FollowPagerAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made only when the pager asks for this position; FragmentPagerAdapter
        // reuses existing fragments afterwards.
        return FollowPageFragment.newInstance(LIST_TYPES[position]);
    }

    @Override
    public int getCount() {
        return LIST_TYPES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(TITLES[position]);
    }
}
