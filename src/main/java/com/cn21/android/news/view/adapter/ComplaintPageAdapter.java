/*
 * Supplies one fragment per navigation column to a ViewPager, choosing the fragment class from the
 * column title. instantiateItem records the pager's container id so getCurrentFragment can rebuild
 * the tag FragmentPagerAdapter gave the fragment and look it up in the FragmentManager.
 */
package com.cn21.android.news.view.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cn21.android.news.activity.fragment.BaseFragment;
import com.cn21.android.news.activity.fragment.ComplaintListFragment;
import com.cn21.android.news.activity.fragment.ExposureListFragment;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.utils.Log;

import java.util.List;

public class ComplaintPageAdapter extends FragmentPagerAdapter{
	private List<NavColumnEntity> entities;
	private FragmentManager fm;
	private int containerId;
	
	public ComplaintPageAdapter(FragmentManager fm, List<NavColumnEntity> entities) {
		super(fm);
		this.fm = fm;
		this.entities = entities;
	}
	
	@Override
    public BaseFragment getItem(int position) {
        NavColumnEntity entity = entities.get(position);
        BaseFragment fragment = createFragment(entity);
        return fragment;
    }
    
    private BaseFragment createFragment(NavColumnEntity entity) {
        BaseFragment fragment = null;
        // Any title other than these two yields a null fragment.
        if(entity.title.equals("投诉")){
        	fragment = new ComplaintListFragment();
        	
        }else if (entity.title.equals("曝光")) {
        	fragment = new ExposureListFragment();
		}

        return fragment;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 保存当前的容器id，以便后面可以获取当前的fragment
        containerId = container.getId();
        Log.d("newslist", "instantiateItem:" + containerId + " " + position);
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged.
        return POSITION_NONE;
    }
    
    /**
     *
     * 根据itemId获取已实例化的fragment
     */
    public BaseFragment getCurrentFragment(long itemId) {
        // With the default getItemId, itemId is the position. The lookup returns null when that
        // page has not been instantiated, or when no instantiateItem has run yet and containerId
        // is still 0.
        String name = makeFragmentName(containerId, itemId);
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(name);
        return fragment;
    }
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
