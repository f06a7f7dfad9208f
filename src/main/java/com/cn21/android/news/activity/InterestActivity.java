/*
 * Offers interest tags built from a string-array resource and submits the chosen ones to the
 * server. loadGroups must run before initViews, because the GroupListView is built from the groups
 * list it fills. Taps toggle tag ids in selectedIds, and the toolbar's finish text is clickable
 * only while that list is not empty. Finishing sends the signed, comma-joined ids. On success it
 * records the action, stores the returned openid for users who are not logged in, and opens
 * MainActivity.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.GroupListEntity;
import com.cn21.android.news.model.InitTagsRes;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.JsonUtils;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.GroupItemClickListener;
import com.cn21.android.news.view.GroupListView;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class InterestActivity extends BaseActivity3 {
    GroupListView tagView;//标签列表
    ToolBarView toolBar;

    private ProgressDialog progressDialog;
    private List<GroupListEntity.GroupEntity> groups;
    private HorizontalScrollView tagScrollView;
    private Call<InitTagsRes> submitCall;

    /**
     * Holds group ids as decimal strings in tap order, so contains and remove match the groupId +
     * "" form used in the tap handler.
     */
    List<String> selectedIds = new ArrayList<String>();


    private void initViews() {
        initToolBar();
        tagScrollView = (HorizontalScrollView) findViewById(R.id.hs_interest);
        tagView = new GroupListView(this, groups, true);
        tagScrollView.addView(tagView);
        tagView.setItemClickListener(new GroupItemClickListener() {
            @Override
            public void onItemClick(GroupListEntity.GroupEntity tag, int positon, boolean selected) {
                if (selectedIds.contains(tag.groupId + "")) {
                    selectedIds.remove(tag.groupId + "");
                    tagView.setItemNormalView(tag, positon, selected);
                } else {
                    selectedIds.add(tag.groupId + "");
                    tagView.setItemPressView(positon);
                }
                // Recomputed after every toggle, so clearing the last tag disables the finish
                // action again.
                if (selectedIds.size() > 0) {
                    toolBar.setRightTxtColor(getResources().getColor(R.color.blue_0084ff));
                    toolBar.setRightTxtClickable(true);
                } else {
                    toolBar.setRightTxtColor(getResources().getColor(R.color.tool_bar_right_txt_clickable_false));
                    toolBar.setRightTxtClickable(false);
                }
            }
        });
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.your_interest));
        toolBar.setRightTxt(getResources().getString(R.string.finish));
        toolBar.setRightTxtColor(getResources().getColor(R.color.tool_bar_right_txt_clickable_false));
        toolBar.setRightTxtClickable(false);
        toolBar.setLeftIvVisibility(View.GONE);
        toolBar.setLeftPadding(DisplayUtils.dp2px(InterestActivity.this, 12.0F));
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                // The left icon is hidden; a left click only stores the isOpenInterest flag.
                PrefsUtils.putBoolean("isOpenInterest", true);
            }

            @Override
            public void onCenterClick() {
            }

            @Override
            public void onRightClick() {
                //完成
                if (NetworkUtils.isNetworkAvailable(InterestActivity.this)) {
                    // Submits only with network and at least one selected id; otherwise it does
                    // nothing, or shows the no-network toast when offline.
                    if (selectedIds.size() > 0) {
                        submitAnswers();
                    }
                } else {
                    ToastUtils.showShort(InterestActivity.this, getResources().getString(R.string.no_network_tip));
                }
            }
        });
    }

    private void loadGroups() {
        groups = new ArrayList<GroupListEntity.GroupEntity>();
        String[] groupName = getResources().getStringArray(R.array.interest_array);
        for (int i = 0; i < groupName.length; i++) {
            GroupListEntity.GroupEntity myGroup = new GroupListEntity.GroupEntity();
            myGroup.groupName = groupName[i];
            // Ids run from 1 to the array length in resource order. The list is also saved as JSON
            // in preferences under KEY_GROUP_ID_JSON_DATA.
            myGroup.groupId = i + 1;
            groups.add(myGroup);
        }
        GroupListEntity groupList = new GroupListEntity();
        groupList.list = groups;
        PrefsUtils.putString("KEY_GROUP_ID_JSON_DATA", JsonUtils.toJson(groupList));
    }

    protected void exitWithAnimation() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
    }

    /**
     * 跳到主界面
     */
    final void goToMain() {
        // Stores the launch state before opening MainActivity, then finishes this screen with the
        // fade and push-down animation.
        DisplayUtils.saveLaunchState(InterestActivity.this);
        Intent intent = new Intent();
        intent.setClass(InterestActivity.this, MainActivity.class);
        startActivity(intent);
        exitWithAnimation();
    }


    final void submitAnswers() {
        showProgress();
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", DisplayUtils.getDeviceId(InterestActivity.this));
        //提交问答信息
        params.put("questVer", "2");
        StringBuffer stringBuffer = new StringBuffer();
        // Joins the ids in selection order with commas and no trailing comma. For example, picks
        // "3", "1", "5" become "3,1,5". Parsing each id through Integer.valueOf turns a
        // non-numeric entry into a NumberFormatException.
        for (int i = 0; i < selectedIds.size(); i++) {
            stringBuffer.append(String.valueOf(Integer.valueOf(selectedIds.get(i))));
            if (i != selectedIds.size() - 1) {
                stringBuffer.append(",");
            }
        }
        params.put("answers", stringBuffer.toString());
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        submitCall = api.initTags(RequestParamUtils.signParams(InterestActivity.this, params));
        submitCall.enqueue(new ApiCallback<InitTagsRes>() {
            @Override
            public void onSuccess(InitTagsRes result) {
                // Both callbacks skip the dialog and navigation once the activity is finishing. A
                // success with a failed result shows the server's msg and stays on the screen.
                if (!isFinishing()) {
                    hideProgress();
                    if (result.succeed()) {
                        PrefsUtils.putString("interest_init_action", "submit");
                        // Only a user who is not logged in gets the returned openid as both
                        // current and last openid, with login type -1.
                        if (!LoginUtils.isLoggedIn()) {
                            AccountUtils.setOpenId(result.openid);
                            AccountUtils.setLastOpenId(result.openid);
                            AccountUtils.setLoginType(-1);
                        }
                        goToMain();
                    } else {
                        showToast(result.msg);
                    }
                }
            }

            @Override
            public void onFailure() {
                if (!isFinishing()) {
                    hideProgress();
                    showToast(getResources().getString(R.string.submit_failure));
                }
            }
        });
    }


    protected void showProgress() {
        // Each call creates a new dialog and keeps only the newest in the field, so hideProgress
        // can dismiss only that one. The dialog is cancelable, so the user can close it while the
        // request continues.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.init_waiting));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    protected final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        loadGroups();
        initViews();
    }
}
