/*
 * Shows a group chooser whose list is loaded by a PublishGroupManager; the manager's listener is
 * built from this activity. onCreate reads the GroupEntity extra and creates the manager before
 * building the layout, so the retry handler always has a manager to call, then starts the first
 * load. Every exit goes through finishWithSelection, which returns result code 1 with a flag
 * telling whether selectedGroup is attached; back paths clear needData first so no group is
 * returned.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.model.GroupEntity;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import java.util.ArrayList;

public class PublishTypeSelectActivity extends BaseActivity2 implements
        View.OnClickListener {

    private ToolBarView toolBar;
    /**
     * When true, finishWithSelection attaches selectedGroup to the result; every back path sets it
     * false.
     */
    boolean needData = false;
    boolean pendingFlag = false;
    private CommonStateView stateView;
    ViewGroup container;
    com.cn21.android.news.view.discover.GroupListAdapter groupAdapter;
    ArrayList<GroupEntity> groups;
    GroupEntity selectedGroup;
    com.cn21.android.news.manage.PublishGroupManager groupManager;
    boolean needPublish = false;

    /**
     * From an Activity the screen is started for result with request code 1; from any other
     * context it needs the new-task flag and no result comes back.
     */
    public static void start(Context context, GroupEntity entity) {
        Intent intent = new Intent(context, PublishTypeSelectActivity.class);
        intent.putExtra("publish_select_data", entity);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
            ((Activity) context).overridePendingTransition(R.anim.act_enter, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void initLayout() {
        initToolBar();
        initStateView();
        initContainer();
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.publish_type_toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getString(R.string.select_type));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setLeftIvResource(R.drawable.back);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onBackClick() {
                needData = false;
                finishWithSelection();
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {
            }
        });
    }

    private void initContainer() {
        container = (ViewGroup) findViewById(R.id.container);
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.publish_type_state_view);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isNetworkAvailable(PublishTypeSelectActivity.this)) {
                    showToast(getString(R.string.network_error));
                } else {
                    // Retries only when a network is available; otherwise just a toast is shown.
                    groupManager.loadGroups();
                }
            }
        });
        stateView.setPageState(0);
    }

    final void showContent() {
        stateView.setPageState(0);
    }

    protected final void showLoading() {
        stateView.setPageState(1);
    }

    final void showEmpty() {
        // Uses page state 3, not the state 2 that some other screens use for empty.
        stateView.setPageState(3);
    }

    final void showIdle() {
        stateView.setPageState(0);
    }

    private void initData() {
        swipeBackEnabled = false;
        // The group passed to start; it may be null, in which case needPublish stays false.
        selectedGroup = (GroupEntity) getIntent().getSerializableExtra(
                "publish_select_data");
        if (selectedGroup != null) {
            // Copies the group's isNeedPublish flag into needPublish.
            needPublish = selectedGroup.isNeedPublish;
        }

        groupManager = new com.cn21.android.news.manage.PublishGroupManager(this);

        groupManager
                .setListener(new PublishTypeGroupListener(this));
    }

    final void finishWithSelection() {
        Intent intent = new Intent();
        // The flag is always put, so the caller can read it whether or not a group is attached.
        if (needData) {
            intent.putExtra("publish_select_data", selectedGroup);
            intent.putExtra("publish_select_data_need_data", true);
        } else {
            intent.putExtra("publish_select_data_need_data", false);
        }
        setResult(1, intent);
        finish();
        overridePendingTransition(R.anim.act_close, R.anim.act_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; a child result code of 2 with non-null data ends this
        // screen too, keeping whatever needData currently holds.
        if (resultCode == 2 && data != null) {
            finishWithSelection();
        }
    }

    @Override
    public void onBackPressed() {
        needData = false;
        finishWithSelection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_btn:
                needData = false;
                finishWithSelection();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_type_select);

        initData();
        initLayout();
        groupManager.loadGroups();
    }
}
