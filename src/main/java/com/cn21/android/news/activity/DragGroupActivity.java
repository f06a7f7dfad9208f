/*
 * Lets the user reorder channel groups in a draggable four-column grid and, on leaving, saves and
 * broadcasts any change. Loading starts from GroupManager's cache. A null cache result falls back
 * to a network request, while a cached result is shown and then followed by updateGroups.
 * showGroups records the initial order of the loaded group ids, and hasGroupsChanged later
 * compares that order with the adapter's current list. The back key, the back icon and item taps
 * all leave through saveAndExit, which saves only on change, posts a MaterialGroupEvent and closes
 * with the reverse animation.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.group.DragCallback;
import com.cn21.android.news.adapter.group.GroupDragAdapter;
import com.cn21.android.news.adapter.group.OnItemClickListener;
import com.cn21.android.news.manage.ResponseCallback;
import com.cn21.android.news.manage.group.ChannelGroupList;
import com.cn21.android.news.manage.group.GroupManager;
import com.cn21.android.news.manage.group.ItemDragCallback;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.MaterialGroupEvent;
import com.cn21.android.news.model.GroupEntity;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.article.DragGroupRecyView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：推荐频道拖拽page
 */
public class DragGroupActivity extends com.cn21.android.news.activity.BaseActivity3 {
    private DragGroupRecyView recyclerView;
    CommonStateView stateView;
    GroupDragAdapter adapter ;
    private ImageView backButton;
    /**
     * Read from the launch extra with a default of 0 and handed to the adapter when it is built.
     */
    private int selectedPosition;
    //用于判定当前group是否会变化
    private List<Integer> initGroupIds = new ArrayList<>();


    public static void start(Activity from, int selectedPosition){
        Intent intent = new Intent(from, DragGroupActivity.class);
        // The key is spelled selectedPostion here and in onCreate, and the two must stay
        // identical.
        intent.putExtra("selectedPostion",selectedPosition);
        from.startActivity(intent);
        // closePage plays the matching reverse pair when the page leaves.
        from.overridePendingTransition(R.anim.ds_fragment_float_in, R.anim.ds_primary_zoomout);
    }


    @Override
    public void closePage() {
        // finish comes before overridePendingTransition so the exit animation replaces the default
        // one.
        finish();
        overridePendingTransition(R.anim.ds_primary_zoomout, R.anim.ds_fragment_float_out);
    }

    @Override
    public void onBackPressed() {
        // Back goes through saveAndExit, so any reordering made before pressing back is saved and
        // announced.
        saveAndExit();
    }

    DragCallback groupChangeListener = new DragCallback() {
        @Override
        public void onFinish() {
            saveAndExit();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_group);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_drag_channel));
        selectedPosition = getIntent().getIntExtra("selectedPostion",0);

        recyclerView = (DragGroupRecyView) findViewById(R.id.include_drag_group_recyclerView);
        backButton = (ImageView) findViewById(R.id.iv_drag_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });
        initStateView();
        //加载频道
        subscribeGroups();
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.stateView);
        stateView.setPageFrom(0);
        stateView.setPageState(0);
        //内容加载失败时重新加载
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                retryLoad();
            }
        });
    }

    private void showGroups(ChannelGroupList resultEntity){
        for(int i = 0 ; i< resultEntity.groups.size() ; i++){
            initGroupIds.add(resultEntity.groups.get(i).groupId);
        }
        stateView.setPageState(0);
        // The grid has four spans per row. View types 1 and 3 take one span each, so four of them
        // share a row, while any other type takes all four spans and sits on its own row.
        GridLayoutManager manager = new GridLayoutManager(this,4);
        recyclerView.setLayoutManager(manager);
        ItemDragCallback callback = new ItemDragCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        // The same helper is attached to the list and also passed to the adapter.
        helper.attachToRecyclerView(recyclerView);
        // adapter is assigned before the span lookup is installed, because getSpanSize reads it on
        // every layout.
        adapter = new GroupDragAdapter(DragGroupActivity.this,helper,resultEntity,selectedPosition);

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                return (type==1||type==3)? 1 :4;
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Tapping any item leaves the page the same way as back.
                saveAndExit();
            }
        });
    }

    private void subscribeGroups(){
        GroupManager.getInstance().getCachedGroups(new ResponseCallback<ChannelGroupList>(){
            @Override
            public void onResponse(ChannelGroupList resultEntity) {
                onGroupsLoaded(resultEntity);
            }
        });
    }

    private void loadGroups(){
        GroupManager.getInstance().requestGroups(DragGroupActivity.this, new ResponseCallback<ChannelGroupList>() {
            @Override
            public void onResponse(ChannelGroupList resultEntity) {
                // A null network result switches the state view to state 3 and leaves adapter
                // null, so leaving afterwards just closes the page.
                if(resultEntity!=null){
                    showGroups(resultEntity);
                }else{
                    stateView.setPageState(3);
                }
            }

        });
    }

    final void saveAndExit(){
        // Before any group list has been shown there is nothing to save or announce.
        if(adapter==null){
            closePage();
        }else{
            if(hasGroupsChanged()){
                List<GroupEntity> myList = adapter.getMyGroups();
                List<GroupEntity> otherList=adapter.getOtherGroups();
                List<GroupEntity> groups = new ArrayList<>();

                //subscribed group list
                for(GroupEntity g:myList){
                    // Every subscribed group gets isSelected reset. Groups of groupType 1 are left
                    // out of the saved list, and all others are marked myChannel 1 and kept in
                    // adapter order.
                    g.isSelected = 0;
                    if(g.groupType!=1){
                        g.myChannel = 1;
                        groups.add(g);
                    }
                }

                //other groups list
                for(GroupEntity g:otherList){
                    // Unsubscribed groups are appended after these and marked myChannel 0, so the
                    // saved list holds the subscribed groups first.
                    g.myChannel = 0;
                    groups.add(g);
                }

                //persist to cache
                GroupManager.getInstance().saveGroups(groups);
                postGroupChange(myList);
            }else{
                // A null list in the event marks that subscriptions did not change, though
                // currentSelection is still sent.
                postGroupChange((List<GroupEntity>)null);
            }

            closePage();
        }
    }

    private boolean hasGroupsChanged(){
        List<GroupEntity> myList = adapter.getMyGroups();
        LogUtils.log("initList.size : " + initGroupIds.size() + " ,  myGroups.size : " + myList.size());
        // A different count counts as a change. With equal counts the ids are compared in order,
        // so an initial [3, 5] against a current [5, 3] also counts as changed.
        if(initGroupIds.size()!= myList.size()){
            return true;
        }

        for(int i=0; i<initGroupIds.size(); i++){
            if(initGroupIds.get(i) != myList.get(i).groupId){
                return true;
            }
        }
        return false;
    }

    /**
     *
     * 重新加载
     */
    public void retryLoad() {
        // Without a network only a toast is shown and the state view stays as it is.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_hint));
        } else {
            loadGroups();
            // The request is started first and state 1 is shown immediately after.
            stateView.setPageState(1);
        }
    }

    public void onGroupsLoaded(ChannelGroupList resultEntity){
        if (resultEntity == null) {
            loadGroups();
        } else {
            showGroups(resultEntity);
            // A refresh is requested through updateGroups after the cached groups are on screen.
            GroupManager.getInstance().updateGroups(this);
        }
    }

    /**
     *
     * 发布频道改变事件
     */
    public void postGroupChange(List<GroupEntity>  subscribeGroup){
        MaterialGroupEvent materialGroupEvent = new MaterialGroupEvent();
        materialGroupEvent.subscribeGroups = subscribeGroup;
        // adapter must be non-null here, which holds because saveAndExit calls this only after its
        // own null check.
        materialGroupEvent.currentSelection = adapter.getCurrentSelection();
        EventBusHelper.post(materialGroupEvent);
    }
}
