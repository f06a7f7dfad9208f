/*
 * Lists up to 60 groups in one request and keeps a count of subscribed groups in preferences for
 * other screens. onGroupsLoaded caches the loaded list as JSON, counts subscribed groups into
 * chooseSize and sets lastSub when exactly one is subscribed. A receiver for "group_subscribe"
 * broadcasts toggles the matching group in that cache, steps chooseSize, recomputes lastSub,
 * writes the cache back and redraws the adapter. On leaving, the result code 201 is set when the
 * isChange preference is set.
 */
package com.cn21.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.GroupListEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.JsonUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.GroupListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChooseActivity extends BaseActivity {
    private ToolBarView toolBar;
    private List<GroupListEntity.GroupEntity> groups;
    private retrofit2.Call<GroupListEntity> groupRequest;
    private ListView listView;
    private List<String> ids = new ArrayList<>();
    GroupListAdapter adapter;
    CommonStateView stateView;
    /**
     * A single request of 60 groups on page 1; no further pages are requested.
     */
    private final int PAGE_SIZE = 60;
    private final int PAGE_NUM = 1;
    private Context context;
    boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_choose);
        context = this;
        // Clearing isChange on entry means goBack reports 201 only if the flag is set again while
        // this screen is open.
        PrefsUtils.putBoolean("isChange", false);
        // Registered in onCreate and unregistered in onDestroy, so broadcasts are handled for the
        // whole life of the activity.
        registerReceiver(subscribeReceiver, new IntentFilter("group_subscribe"));
        initViews();
    }

    BroadcastReceiver subscribeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
            if (action != null && action.equals("group_subscribe")){

                changed = true;
                // The receiver edits the cached JSON, not the adapter's list. Before the groups
                // have loaded there is no cache or adapter, and the broadcast changes only the
                // changed flag.
                String jsonData = PrefsUtils.getString("KEY_GROUP_ID_JSON_DATA", null);
                int groupId = intent.getIntExtra("groupId", 0);
                if (jsonData != null) {
                    GroupListEntity data = JsonUtils.fromJson(jsonData, GroupListEntity.class);
                    if (data != null && data.list != null && data.list.size() > 0 && adapter != null) {
                        int size;
                        for (GroupListEntity.GroupEntity group: data.list){
                            // Each group whose id matches is toggled and steps the count, so
                            // duplicate ids would step it more than once.
                            if (group.groupId == groupId){
                                if (group.isSubscribe == 1){
                                    group.isSubscribe = 0;
                                }else {
                                    group.isSubscribe = 1;
                                }
                                // chooseSize follows the toggled group, once per broadcast.
                                // GroupArticleActivity reads lastSub to refuse unsubscribing.
                                size = PrefsUtils.getInt("chooseSize", 0);
                                if (group.isSubscribe == 1){
                                    size++;
                                }else {
                                    size--;
                                }
                                PrefsUtils.putInt("chooseSize", size);
                                // Example: two groups are subscribed and one is unsubscribed, so
                                // the count becomes 1 and lastSub turns true.
                                if (size == 1){
                                    PrefsUtils.putBoolean("lastSub", true);
                                } else {
                                    PrefsUtils.putBoolean("lastSub", false);
                                }
                            }
                        }
                        // Writing the cache back lets the next broadcast start from the toggled
                        // state.
                        PrefsUtils.putString("KEY_GROUP_ID_JSON_DATA", JsonUtils.toJson(data));
                        adapter.setGroups(data.list);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(subscribeReceiver);
    }

    private void initViews() {
        initToolBar();
        initStateView();
        loadGroups();
    }

    /**
     * A successful but empty list shows the empty state (2), and an unsuccessful response shows
     * the error state (3). Each successful load builds a new adapter.
     */
    private synchronized void onGroupsLoaded(GroupListEntity entity) {
        if (entity != null && entity.succeed()) {
            stateView.setPageState(0);
            if (entity.list != null && entity.list.size() > 0) {
                String id = JsonUtils.toJson(entity);
                PrefsUtils.putString("KEY_GROUP_ID_JSON_DATA", id);
                // chooseSize, which the receiver steps, starts from the subscribed groups loaded.
                int size = 0;
                for (GroupListEntity.GroupEntity group : entity.list) {
                    if (group.isSubscribe == 1) {
                        size++;
                    }
                }
                PrefsUtils.putInt("chooseSize", size);
                // Example: three subscribed groups give chooseSize 3 and lastSub false.
                PrefsUtils.putBoolean("lastSub", size == 1);
                groups = entity.list;
                adapter = new GroupListAdapter(context);
                adapter.setGroups(entity.list);
                listView.setAdapter(adapter);
            } else {
                stateView.setPageState(2);
            }
        } else {
            stateView.setPageState(3);
        }
    }

    private void initStateView() {
        stateView = ((CommonStateView) findViewById(R.id.stateView));
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isNetworkAvailable(GroupChooseActivity.this)) {
                    showToast(getString(R.string.net_connect_error_toast_text));
                } else {
                    stateView.setPageState(1);
                    loadGroups();
                }
            }
        });
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.choose_group));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onCenterClick() {
            }

            @Override
            public void onRightClick() {

            }
        });
        groups = new ArrayList<>();
        listView = (ListView) findViewById(R.id.group_listview);
    }

    final void loadGroups() {
        // Offline, the error state is shown at once and no request is sent; the state view's retry
        // runs this method again.
        if (!NetworkUtils.isNetworkAvailable(this)){
            showNetworkError();
            stateView.setPageState(3);
        }else {
            requestGroups();
        }
    }

    private void requestGroups() {
        stateView.setPageState(1);
        Map<String, String> params = new HashMap<>();
        String deviceId = DisplayUtils.getDeviceId(this);
        params.put("deviceId", deviceId);
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("pageNum", String.valueOf(PAGE_NUM));

        groupRequest = apiService.getGroupList(RequestParamUtils.buildParams(this, params));
        groupRequest.enqueue(new ApiCallback<GroupListEntity>() {
            @Override
            public void onFailure() {
                stateView.setPageState(3);
            }

            @Override
            public void onSuccess(GroupListEntity baseEntity) {
                onGroupsLoaded(baseEntity);
            }
        });
    }

    @Override
    public void goBack() {
        changed = PrefsUtils.getBoolean("isChange", false);
        if (changed){
            // Result code 201 tells the caller that isChange was set while this screen was open.
            setResult(201);
        }
        super.goBack();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
