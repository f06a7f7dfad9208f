/*
 * Lets the user choose interest groups and submit them. onCreate requests one page of up to 60
 * groups. onGroupListLoaded caches the response as JSON in prefs, adds a GroupListView to the
 * horizontal scroller, preselects the groups already subscribed to, and toggles selection on each
 * tap. selectedGroupIds holds the chosen ids as strings and decides whether the toolbar's Finish
 * action is enabled. Finish sends the ids joined by commas and closes the screen when the reply
 * succeeds. Both pending network calls are cancelled in onDestroy.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.HorizontalScrollView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.GroupListEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.JsonUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.GroupItemClickListener;
import com.cn21.android.news.view.GroupListView;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyInterestActivity extends BaseActivity3 {
    private static final String TAG = MyInterestActivity.class.getSimpleName();

    GroupListView groupListView;

    ToolBarView toolBar;
    CommonStateView stateView;

    /**
     * No code here changes pageNum, so a single request for 60 groups is made, with the loading
     * state shown for it.
     */
    int pageSize = 60;
    int pageNum = 1;

    /**
     * Group ids kept as strings; contains and remove compare them with the groupId + "" form used
     * on tap.
     */
    List<String> selectedGroupIds = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Kept so onDestroy can cancel the request while it is still pending.
     */
    private retrofit2.Call<GroupListEntity> groupCall;
    private HorizontalScrollView groupScroll;
    private retrofit2.Call<BaseEntity> followCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_interest);
        initViews();
        loadData();
    }

    private void initViews() {
        initToolBar();
        initStateView();
        groupScroll = (HorizontalScrollView) findViewById(R.id.group_scroll);
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.group_toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.register_interest));
        toolBar.setRightTxt(getResources().getString(R.string.finish));
        // Finish starts disabled. It is enabled once the list loads with a preselection, and the
        // group click listener keeps it enabled while at least one group is selected.
        toolBar.setRightTxtClickable(false);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onCenterClick() {
            }

            // Submits only with a network connection and at least one selected group; otherwise
            // nothing is sent.
            @Override
            public void onRightClick() {
                if (NetworkUtils.isNetworkAvailable(MyInterestActivity.this)) {
                    if (selectedGroupIds.size() > 0) {
                        followSelectedGroups();
                    }
                } else {
                    ToastUtils.show(MyInterestActivity.this,
                            getResources().getString(R.string.no_network));
                }
            }
        });
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.group_state);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isNetworkAvailable(MyInterestActivity.this)) {
                    showToast(getString(R.string.no_network));
                } else {
                    stateView.setPageState(1);
                    loadGroups();
                }
            }
        });
    }

    private void loadData() {
        loadGroups();
    }

    /**
     * Without a network connection it reports that and shows the error page instead of sending a
     * request.
     */
    final void loadGroups() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNoNetwork();
            stateView.setPageState(3);
        } else {
            requestGroupList();
        }
    }

    /**
     * Both callbacks check isFinishing so that views of a closing activity are not updated.
     */
    private void requestGroupList() {
        if (pageNum == 1) {
            stateView.setPageState(1);
        }
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", DisplayUtils.getDeviceId(this));
        params.put("pageSize", pageSize + "");
        params.put("pageNum", pageNum + "");
        groupCall = apiService.getGroupList(RequestParamUtils.buildParams(this, params));
        groupCall.enqueue(new ApiCallback<GroupListEntity>() {
            @Override
            public void onFailure() {
                if (!isFinishing()) {
                    stateView.setPageState(3);
                }
            }

            @Override
            public void onSuccess(GroupListEntity data) {
                if (!isFinishing()) {
                    onGroupListLoaded(data);
                }
            }
        });
    }

    /**
     * Each stored id is parsed with Integer.valueOf and turned back into text, so "07" is sent as
     * "7" and a non-numeric id throws NumberFormatException. Example: ids "3" and "12" become
     * "3,12", with no comma after the last one. A timestamp goes along with the request.
     */
    final void followSelectedGroups() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", DisplayUtils.getDeviceId(this));
        StringBuffer groupIds = new StringBuffer();
        for (int i = 0; i < selectedGroupIds.size(); i++) {
            groupIds.append(String.valueOf(Integer.valueOf(selectedGroupIds.get(i))));
            if (i != selectedGroupIds.size() - 1) {
                groupIds.append(",");
            }
        }
        params.put("groupIds", groupIds.toString());
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        followCall = apiService.followGroups(RequestParamUtils.buildParams(this, params));
        followCall.enqueue(new ApiCallback<BaseEntity>() {
            @Override
            public void onFailure() {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    showToast("分类关注失败");
                }
            }
            // The dialog is dismissed first in both outcomes. Only a reply reporting success
            // leaves the screen; anything else shows the failure toast.
            @Override
            public void onSuccess(final BaseEntity data) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    if (data.succeed()) {
                        goBack();
                    } else {
                        showToast("分类关注失败");
                    }
                }
            }
        });
    }

    /**
     * A new dialog is built on each call and the field holds only the latest one, which
     * dismissProgressDialog closes. The user can cancel it.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("关注中...");
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * Cancelling the retrofit calls here stops their callbacks from reaching this activity after
     * it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (groupCall != null) {
            groupCall.cancel();
        }
        if (followCall != null) {
            followCall.cancel();
        }
        super.onDestroy();
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A failed or null reply shows the error page (state 3). A successful reply with no groups
     * shows the empty page (state 2). Otherwise the content is shown and the group view is built.
     */
    public synchronized void onGroupListLoaded(GroupListEntity data) {
        if (data != null && data.succeed()) {
            stateView.setPageState(0);
            if (data.list != null && data.list.size() > 0) {
                PrefsUtils.putString("KEY_GROUP_ID_JSON_DATA", JsonUtils.toJson(data));
                groupListView = new GroupListView(this, data.list, false);
                groupScroll.addView(groupListView);

                for (GroupListEntity.GroupEntity entity : data.list) {
                    if (entity.isSubscribe == 1) {
                        // Subscribed groups are preselected here. The toolbar is enabled below
                        // when any are, and the click listener updates it after each tap.
                        selectedGroupIds.add(entity.groupId + "");
                    }
                }
                if (selectedGroupIds.size() > 0) {
                    toolBar.setRightTxtColor(getResources().getColor(R.color.week_red));
                    toolBar.setRightTxtClickable(true);
                }
                groupListView.setItemClickListener(new GroupItemClickListener() {
                    @Override
                    public void onItemClick(GroupListEntity.GroupEntity groupEntity, int pos,
                                            boolean state) {
                        // A tap removes an id that is already selected or adds one that is not,
                        // then updates the item's look. Finish is recolored and enabled while at
                        // least one id remains, and disabled in gray when none remain.
                        if (selectedGroupIds.contains(groupEntity.groupId + "")) {
                            selectedGroupIds.remove(groupEntity.groupId + "");
                            groupListView.setItemNormalView(groupEntity, pos, state);
                        } else {
                            selectedGroupIds.add(groupEntity.groupId + "");
                            groupListView.setItemPressView(pos);
                        }

                        if (selectedGroupIds.size() > 0) {
                            toolBar.setRightTxtColor(getResources().getColor(R.color.week_red));
                            toolBar.setRightTxtClickable(true);
                        } else {
                            toolBar.setRightTxtColor(getResources().getColor(R.color.gray));
                            toolBar.setRightTxtClickable(false);
                        }
                    }
                });
            } else {
                stateView.setPageState(2);
            }
        } else {
            stateView.setPageState(3);
        }
    }
}
