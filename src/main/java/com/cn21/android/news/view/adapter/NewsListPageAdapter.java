/*
 * Supplies one fragment per NavColumnEntity to a pager through FragmentStatePagerAdapter. getItem
 * builds the argument bundle and picks the fragment class from leftColumnId and title.
 * instantiateItem and destroyItem keep a position-to-fragment SparseArray in step with live pages,
 * which getCurrentFragment reads. Since getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged after setListData or updateSubscribeColumn rebuilds every page.
 */
package com.cn21.android.news.view.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.cn21.android.news.activity.fragment.BaseFragment;
import com.cn21.android.news.activity.fragment.CenterListenNewsFragment;
import com.cn21.android.news.activity.fragment.NewsListFragment;
import com.cn21.android.news.activity.fragment.NewsMainListFragment;
import com.cn21.android.news.activity.fragment.PicListFragment;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.utils.Log;

import java.util.List;

public class NewsListPageAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = NewsListPageAdapter.class.getSimpleName();
    private List<NavColumnEntity> entities;
    private int containerId;
    private FragmentManager fm;
    private SparseArray<BaseFragment> fragments = new SparseArray<BaseFragment>();
    /**
     * Once set by updateSubscribeColumn it stays true for every fragment created later.
     */
    private Boolean isUpdateColumn = false;

    public NewsListPageAdapter(FragmentManager fm, List<NavColumnEntity> navColumnEntities) {
        super(fm);
        Log.d(TAG, "NewsListPageAdapter > NewsListPageAdapter()");
        this.fm = fm;
        this.entities = navColumnEntities;
    }
    
    /**
     * getCount reads the new size, but pages change only after notifyDataSetChanged.
     */
    public void setListData(List<NavColumnEntity> navColumnEntities) {
        this.entities = navColumnEntities;
    }

    public void updateSubscribeColumn() {
        isUpdateColumn = true;
    }

    @Override
    public BaseFragment getItem(int position) {
        Log.d(TAG, "NewsListPageAdapter > getItem()  position : " + position + " , entities.size : " + entities.size() );
        NavColumnEntity entity = entities.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("articleType", entity.articleType);
        bundle.putString("listId", entity.columnId);
        bundle.putString("title", entity.title);
        bundle.putInt("position", position);
        // Read at creation time, so only fragments built after updateSubscribeColumn see true.
        bundle.putBoolean("isUpdateColumn", isUpdateColumn);

        BaseFragment fragment = createFragment(entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    private BaseFragment createFragment(NavColumnEntity entity) {
        BaseFragment fragment;
        // The picture check runs first, so leftColumnId 1506 gives PicListFragment whatever the
        // title; every other entity needs a non-null title, since equals is called on it.
        if (entity.leftColumnId == 1506 || entity.title.equals("美女")) {
            fragment = new PicListFragment();
        } else {
            if (entity.title.equals("首页")) {
                fragment = new NewsMainListFragment();
            } else {
                if (entity.title.equals("听新闻")) {
                    fragment = new CenterListenNewsFragment();
                } else {
                    fragment = new NewsListFragment();
                }
            }
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only logged below. It stays 0 until the first page is instantiated.
        containerId = container.getId();
        Log.d(TAG, "NewsListPageAdapter > instantiateItem()  position : " + position + " , containerId : " + containerId);
        Object item = super.instantiateItem(container, position);
        // Records whatever the superclass returns, new or restored, so getCurrentFragment can
        // reach it by position.
        fragments.put(position, (BaseFragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropped so the array holds live pages only.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes the pager destroy and re-create all pages
        // on notifyDataSetChanged instead of keeping fragments built from old data.
        return POSITION_NONE;
    }

    public BaseFragment getCurrentFragment(long itemId) {
        Log.d(TAG, "NewsListPageAdapter > getCurrentFragment() ,  itemId ： " + itemId);
        // itemId is the page position. The result is null when no fragment is instantiated there.
        BaseFragment fragment = fragments.get((int) itemId);
        return fragment;
    }

    /**
     * viewId 5 and id 2 give android:switcher:5:2.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

}
