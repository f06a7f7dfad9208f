/*
 * One page of the follow screen. The list type comes from the "list_type" argument. onCreateView
 * builds the list and a FollowManager for the current openid, registers itself as the manager's
 * listener and starts the first load. Each loaded page is merged into userItems and the adapter
 * gets a fresh copy. refreshData reloads with the openid current at that moment.
 */
package com.cn21.android.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.FollowManager;
import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.view.adapter.FollowAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注页的一页: 按 list_type 列出当前用户的一种用户列表, refreshData 重新加载第一页。
 */
public class FollowPageFragment extends Fragment implements FollowManager.FollowListener {

    private int listType;
    private FollowManager followManager;
    private FollowAdapter adapter;
    /**
     * Holds users from every page loaded so far; page 1 resets it.
     */
    private List<FriendsInfoListEntity.UserItem> userItems = new ArrayList<>();

    public static FollowPageFragment newInstance(int listType) {
        FollowPageFragment fragment = new FollowPageFragment();
        Bundle args = new Bundle();
        args.putInt("list_type", listType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, or without the key, the list type defaults to 3.
        listType = getArguments() == null ? 3 : getArguments().getInt("list_type", 3);
        View view = inflater.inflate(R.layout.fragment_follow_page, container, false);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.follow_page_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FollowAdapter(getActivity(), listType);
        listView.setAdapter(adapter);
        // The openid is read once here; refreshData re-reads it so an account change is picked up.
        followManager = new FollowManager(getActivity(), AccountUtils.getOpenId(), listType);
        followManager.setListener(this);
        followManager.load();
        return view;
    }

    public void refreshData() {
        // Before onCreateView there is no manager, so a refresh is a no-op.
        if (followManager != null) {
            followManager.setOpenId(AccountUtils.getOpenId());
            followManager.load();
        }
    }

    @Override
    public void onLoadStart(int page) {
    }

    @Override
    public void onLoaded(FriendsInfoListEntity res, int page) {
        // Ignores null or failed responses, and any response that arrives after the fragment left
        // its activity.
        if (res == null || !res.succeed() || getActivity() == null) {
            return;
        }
        // Page 1 replaces the list and later pages append. For example, 20 users on page 1 and
        // then 5 on page 2 give 25 items.
        if (page == 1) {
            userItems.clear();
        }
        if (res.users != null) {
            userItems.addAll(res.users);
        }
        // The adapter receives a copy, so a later clear of userItems does not change what it is
        // showing before the next notify.
        adapter.setItems(new ArrayList<>(userItems));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFailed(int page) {
    }
}
