/*
 * Builds the home tabs from the groups GroupManager returns. It keeps the user's own channels, or
 * all groups if none are marked, and inserts a follow tab second. It then creates one page per tab
 * and gives the pages and the tabs to the root view. onPublishResult shows a toast and passes the
 * result to the root view.
 */
package com.cn21.android.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.pager.MainPagerAdapter;
import com.cn21.android.news.manage.ResponseCallback;
import com.cn21.android.news.manage.group.ChannelGroupList;
import com.cn21.android.news.manage.group.GroupManager;
import com.cn21.android.news.model.GroupEntity;
import com.cn21.android.news.model.PublishResultEntity;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.common.MainFragRootView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面的首页（tab 0）：顶部是我的频道选项卡（第 2 个固定为“关注”），下面每个选项卡一页文章列表。
 * 发布/转发结果由 MainActivity 转交到 onPublishResult。
 */
public class MainFragment extends Fragment {

	private MainFragRootView rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (MainFragRootView) inflater.inflate(R.layout.include_main_frag_root_view, container, false);
		rootView.initViews();
		// The groups arrive asynchronously. A null result, or one that arrives after the fragment
		// left its activity, leaves the tabs empty.
		GroupManager.getInstance().requestGroups(getActivity(), new ResponseCallback<ChannelGroupList>() {
			@Override
			public void onResult(ChannelGroupList result) {
				if (result != null && getActivity() != null) {
					showGroups(result.groups);
				}
			}
		});
		return rootView;
	}

	/** 我的频道（没有订阅时为全部频道），“关注”插在第 2 个 */
	private void showGroups(List<GroupEntity> all) {
		List<GroupEntity> groups = new ArrayList<>();
		// Keeps only groups with myChannel == 1, in server order.
		for (GroupEntity g : all) {
			if (g.myChannel == 1) {
				groups.add(g);
			}
		}
		// If no group is marked, every group is shown.
		if (groups.isEmpty()) {
			groups.addAll(all);
		}
		GroupEntity follow = new GroupEntity();
		follow.groupType = 1;
		follow.groupName = getString(R.string.common_follow);
		// Inserts at index 1, or at 0 when the list is empty. For example, [A, B, C] becomes [A,
		// Follow, B, C], and an empty list becomes [Follow].
		groups.add(Math.min(1, groups.size()), follow);
		List<Fragment> pages = new ArrayList<>();
		for (GroupEntity g : groups) {
			// Pages follow the tab order exactly. Any group with groupType 1, not only the
			// inserted one, gets a FollowFragment.
			pages.add(g.groupType == 1 ? new FollowFragment() : GroupArticleListFragment.newInstance(g.groupId));
		}
		// The adapter is set before the tabs are passed to the root view.
		rootView.setAdapter(new MainPagerAdapter(getChildFragmentManager(), pages));
		rootView.setTabs(groups);
	}

	public void onPublishResult(PublishResultEntity resultEntity) {
		if (getActivity() == null || resultEntity == null) {
			return;
		}
		// Any ret above 0 counts as success for the toast.
		ToastUtils.show(getActivity(), resultEntity.ret > 0 ? "发布成功" : "发布失败");
		// The result is passed on only when the root view reports more than two pages.
		if (rootView.getCount() > 2) {
			rootView.notifyPublishResult(resultEntity);
		}
	}
}
