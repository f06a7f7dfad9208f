/*
 * Shows recommended people and groups to follow and sends the user's choices to the server in one
 * batch request. A signed request fetches a batch; its users fill up to eight person views, and up
 * to six groups fill the group views. Taps on those views toggle ids in two selection lists that
 * persist across batches. The confirm button sends the selected ids, or the comma-joined ids of
 * everything shown when nothing is selected. Tapping the animated label or image fetches another
 * batch using the offsets the server returned last time, and a login round-trip resumes the follow
 * through onActivityResult.
 */
package com.cn21.android.news.activity;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.FirstConcernListEntity;
import com.cn21.android.news.model.GroupListEntity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.net.api.RestApiClient;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.DeviceUtil;
import com.cn21.android.news.utils.LoginUtil;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.RequestSigner;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.anim.AnimationHelper;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.FirstFollowGroupView;
import com.cn21.android.news.view.FirstFollowPersonView;
import com.cn21.android.news.view.GroupItemClickListener;
import com.cn21.android.news.view.PersonItemClickListener;
import com.cn21.ued.apm.util.UEDAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecommendFollowActivity extends BaseActivity2 implements View.OnClickListener {
    Context context;

    private TextView animLabel;
    private ImageView animImage;
    Button confirmButton;
    private Button closeButton;
    CommonStateView stateView;

    /**
     * Both arrays have eight slots, but only six group slots are filled in initViews, so
     * groupViews[6] and groupViews[7] stay null.
     */
    FirstFollowPersonView[] personViews;
    FirstFollowGroupView[] groupViews;
    /**
     * Ids are kept as strings, and group ids are parsed back with Integer.parseInt when a new
     * batch arrives. Both lists outlive a refresh, so picks from earlier batches are still sent.
     */
    List<String> selectedGroupIds = new ArrayList<String>();
    List<String> selectedOpenIds = new ArrayList<String>();
    /**
     * These buffers hold the comma-joined ids of the batch currently shown. submitFollow sends
     * them when nothing is selected, and they are rebuilt after each successful load.
     */
    StringBuffer groupIdsText = new StringBuffer();
    StringBuffer openIdsText = new StringBuffer();
    /**
     * These offsets start at 0 and are replaced by entity.randUser and entity.randGroup from each
     * non-empty response, then sent back so the next request can return a different batch.
     */
    int randomGroupOffset = 0;
    int randomUserOffset = 0;

    private boolean isCreated = false;

    private void initViews() {
        animLabel = (TextView) findViewById(R.id.anim_label);
        animImage = (ImageView) findViewById(R.id.anim_image);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        closeButton = (Button) findViewById(R.id.close_btn);

        animLabel.setOnClickListener(this);
        animImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The loops in bindGroupViews stop at the first null slot, which limits groups to indices
        // 0 to 5.
        personViews = new FirstFollowPersonView[8];
        groupViews = new FirstFollowGroupView[8];
        personViews[0] = (FirstFollowPersonView) findViewById(R.id.personView1);
        personViews[1] = (FirstFollowPersonView) findViewById(R.id.personView2);
        personViews[2] = (FirstFollowPersonView) findViewById(R.id.personView3);
        personViews[3] = (FirstFollowPersonView) findViewById(R.id.personView4);
        personViews[4] = (FirstFollowPersonView) findViewById(R.id.personView5);
        personViews[5] = (FirstFollowPersonView) findViewById(R.id.personView6);
        personViews[6] = (FirstFollowPersonView) findViewById(R.id.personView7);
        personViews[7] = (FirstFollowPersonView) findViewById(R.id.personView8);
        groupViews[0] = (FirstFollowGroupView) findViewById(R.id.groupView1);
        groupViews[1] = (FirstFollowGroupView) findViewById(R.id.groupView2);
        groupViews[2] = (FirstFollowGroupView) findViewById(R.id.groupView3);
        groupViews[3] = (FirstFollowGroupView) findViewById(R.id.groupView4);
        groupViews[4] = (FirstFollowGroupView) findViewById(R.id.groupView5);
        groupViews[5] = (FirstFollowGroupView) findViewById(R.id.groupView6);
    }

    /**
     * One view is shown per user and the remaining slots are hidden. For example, with 5 users,
     * views 0 to 4 become visible and views 5 to 7 are set to GONE. The list must hold at most
     * eight users, because personViews has eight slots.
     */
    private void bindPersonViews(FirstConcernListEntity entity) {

        // set data
        for (int i = 0; i < entity.users.size(); i++) {
            personViews[i].setVisibility(View.VISIBLE);
            // position and user are copied into final locals so each listener toggles its own
            // slot.
            final int position = i;
            final UserEntity user = entity.users.get(i);
            personViews[i].setPersonView(user);
            personViews[i].setOnItemClickListener(new PersonItemClickListener() {

                @Override
                public void onItemClick() {
                    // The openid is turned into a string with "" + so that contains and
                    // remove(Object) compare strings by equals.
                    if (selectedOpenIds.contains("" + user.openid)) {
                        selectedOpenIds.remove("" + user.openid);
                        personViews[position].deselect();
                    } else {
                        selectedOpenIds.add("" + user.openid);
                        personViews[position].select();
                    }

                    // The "follow all" label appears only when both selection lists are empty,
                    // which matches the fallback in submitFollow.
                    if (selectedOpenIds.size() > 0 || selectedGroupIds.size() > 0)
                        confirmButton.setText("关注");
                    else
                        confirmButton.setText("全部关注");
                }
            });
        }
        for (int i = entity.users.size(); i < personViews.length; i++) {
            personViews[i].setVisibility(View.GONE);
        }
    }

    /**
     * isRefresh marks the animated refresh path, whose AnimatorSet is cancelled when the request
     * ends. reload passes false and null.
     */
    private void loadRecommendList(final boolean isRefresh, final AnimatorSet animatorSet) {

        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("openid", AccountUtils.getOpenId());
        dataMap.put("deviceId", DeviceUtil.getDeviceId(context));
        dataMap.put("randUser", "" + randomUserOffset);
        dataMap.put("randGroup", "" + randomGroupOffset);
        RestApiClient.create().getRecommendFollowList(RequestSigner.sign(context, dataMap), new Callback<FirstConcernListEntity>() {

            @Override
            public void failure(RetrofitError error) {
                // The callback can arrive after the activity is closing, so it returns without
                // touching any views.
                if (isFinishing()) {
                    return;
                }
                onLoadFinished(isRefresh, animatorSet, false);
            }

            @Override
            public void success(FirstConcernListEntity entity, Response response) {
                handleRecommend(entity, response);
            }

            public void handleRecommend(FirstConcernListEntity entity, Response response) {
                if (isFinishing()) {
                    return;
                }
                // Loading is ended before validation so the animation stops even for bad data. For
                // a reload, state 0 may then be replaced by state 3 just below.
                onLoadFinished(isRefresh, animatorSet, true);
                if (entity == null || !entity.succeed() || entity.groups == null || entity.users == null) {
                    stateView.setPageState(3);
                    return;
                }

                // Offsets and views change only when both lists are non-empty. Otherwise state 2
                // is set and the previous batch stays bound.
                if (entity.groups.size() > 0 && entity.users.size() > 0) {
                    randomUserOffset = entity.randUser;
                    randomGroupOffset = entity.randGroup;
                    // only six group views exist; "follow all" sends just the groups shown
                    if (entity.groups.size() > 6) entity.groups = entity.groups.subList(0, 6);

                    // keep earlier selections checked in the new batch
                    for (String oId : selectedOpenIds) {
                        // This sets isChoose on users whose openid is already in selectedOpenIds,
                        // so the new batch is built with those users marked.
                        for (int i = 0; i < entity.users.size(); i++) {
                            if (oId.equals(entity.users.get(i).openid))
                                entity.users.get(i).isChoose = true;
                        }
                    }

                    for (String gId : selectedGroupIds) {
                        for (int i = 0; i < entity.groups.size(); i++) {
                            // The stored string is parsed to compare it with the int groupId. For
                            // example, "12" matches groupId 12.
                            if (Integer.parseInt(gId) == entity.groups.get(i).groupId)
                                entity.groups.get(i).isChoose = true;
                        }
                    }

                    bindPersonViews(entity);
                    bindGroupViews(entity);

                    // The buffers are cleared first so the previous batch's ids are not appended
                    // to. Groups 11, 12 and 13 give "11,12,13", with no trailing comma.
                    groupIdsText.setLength(0);
                    openIdsText.setLength(0);
                    for (int i = 0; i < entity.groups.size(); i++) {
                        groupIdsText.append(String.valueOf(entity.groups.get(i).groupId));
                        if (i != entity.groups.size() - 1) groupIdsText.append(",");
                    }
                    for (int i = 0; i < entity.users.size(); i++) {
                        openIdsText.append(String.valueOf(entity.users.get(i).openid));
                        if (i != entity.users.size() - 1) openIdsText.append(",");
                    }

                } else {
                    stateView.setPageState(2);
                }
            }

        });

    }

    /**
     * On the refresh path only the animator is cancelled and the page state is left as it was. On
     * the reload path the page state becomes 0 on success and 3 on failure.
     */
    final void onLoadFinished(boolean isRefresh, AnimatorSet animatorSet, boolean succeed) {
        if (isRefresh) {
            if (animatorSet != null) {
                animatorSet.cancel();
            }
        } else {
            if (succeed) {
                stateView.setPageState(0);
            } else {
                stateView.setPageState(3);
            }
        }
    }

    /**
     * A retry with no network only shows a toast and keeps the current state. Otherwise the page
     * goes to state 1 and the list reloads.
     */
    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.common_state_view);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ErrorRetryListener() {

            @Override
            public void onRetry() {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    showToast(getString(R.string.http_error));
                } else {
                    stateView.setPageState(1);
                    reload();
                }
            }
        });

    }

    private void bindGroupViews(FirstConcernListEntity entity) {
        // The loop stops at the end of the list, at the array length, or at the first null slot.
        for (int i = 0; i < entity.groups.size() && i < groupViews.length && groupViews[i] != null; i++) {
            groupViews[i].setVisibility(View.VISIBLE);
            final int position = i;
            final GroupListEntity.GroupEntity group = entity.groups.get(i);
            groupViews[i].setGroupView(group);
            groupViews[i].setOnItemClickListener(new GroupItemClickListener() {

                @Override
                public void onItemClick() {
                    if (selectedGroupIds.contains("" + group.groupId)) {
                        selectedGroupIds.remove("" + group.groupId);
                        groupViews[position].deselect();
                    } else {
                        selectedGroupIds.add("" + group.groupId);
                        groupViews[position].select();
                    }

                    if (selectedOpenIds.size() > 0 || selectedGroupIds.size() > 0)
                        confirmButton.setText("关注");
                    else
                        confirmButton.setText("全部关注");
                }
            });
        }
        // This hides the unused slots. When six groups are bound, groupViews[6] is null, so the
        // loop does not run.
        for (int i = entity.groups.size(); i < groupViews.length && groupViews[i] != null; i++) {
            groupViews[i].setVisibility(View.GONE);
        }
    }

    private void initData() {

    }

    private void initExtras() {

    }

    /**
     * This is the full-page load: state 1 while waiting, with no animator.
     */
    final void reload() {
        stateView.setPageState(1);
        loadRecommendList(false, null);
    }


    /**
     * The animator is started before the request, and onLoadFinished cancels it when the request
     * succeeds or fails.
     */
    private void playAnimationAndLoad() {
        final AnimatorSet set = AnimationHelper.createRefreshAnimator(animImage);
        set.start();
        loadRecommendList(true, set);
    }

    private void submitFollow() {
        UEDAgent.trackCustomKVEvent(this, "Follow", null);
        showProgressDialog();

        // with nothing selected, follow everything currently shown
        StringBuffer groupIds, openIds;
        // Selections win over the batch fallback. For example, selected groups "11" and "13" with
        // no selected users send groupIds "11,13" and openids "".
        if (selectedOpenIds.size() > 0 || selectedGroupIds.size() > 0) {
            groupIds = new StringBuffer();
            openIds = new StringBuffer();
            for (int i = 0; i < selectedGroupIds.size(); i++) {
                groupIds.append(String.valueOf(selectedGroupIds.get(i)));
                if (i != selectedGroupIds.size() - 1) groupIds.append(",");
            }
            for (int i = 0; i < selectedOpenIds.size(); i++) {
                openIds.append(String.valueOf(selectedOpenIds.get(i)));
                if (i != selectedOpenIds.size() - 1) openIds.append(",");
            }
        } else {
            // These are the shared buffers from the last successful load. If no load has
            // succeeded, both are empty.
            groupIds = groupIdsText;
            openIds = openIdsText;
        }

        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("openid", AccountUtils.getOpenId());
        dataMap.put("deviceId", DeviceUtil.getDeviceId(context));
        dataMap.put("groupIds", groupIds.toString());
        dataMap.put("openids", openIds.toString());
        // A timestamp is added before the map is signed, so it is part of the signature input.
        dataMap.put("timestamp", "" + System.currentTimeMillis());
        RestApiClient.create().followBatch(RequestSigner.sign(context, dataMap), new Callback<BaseEntity>() {

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                ToastUtils.show(context, "关注失败");
            }

            @Override
            public void success(BaseEntity baseEntity, Response response) {
                handleFollowResult(baseEntity, response);
            }

            // On success the result code 502 is set and the screen closes. On failure the activity
            // stays open so the user can confirm again.
            public void handleFollowResult(BaseEntity baseEntity, Response response) {
                dismissProgressDialog();
                if (baseEntity != null && baseEntity.succeed()) {
                    ToastUtils.show(context, "关注成功");
                    setResult(502);
                    closeWithAnimation();
                } else {
                    ToastUtils.show(context, "关注失败");
                }

            }
        });
    }

    /**
     * finish comes first, then the transition is overridden with activity_no_anim for both the
     * enter and exit animations.
     */
    final void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_no_anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The code reacts only when resultCode is 200, login_state is 1 and login_to is 5, the
        // code passed to startLogin below. It then resumes the follow.
        if (resultCode == 200) {
            // data is dereferenced here without a check, so a 200 result must always carry an
            // Intent.
            int loginTo = data.getIntExtra("login_to", 0);
            int state = data.getIntExtra("login_state", -1);
            if (state == 1) {
                if (loginTo == 5) {
                    submitFollow();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    /**
     * Both the label and the image start the animated refresh.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.anim_label:
            case R.id.anim_image:
                playAnimationAndLoad();
                break;
            case R.id.confirm_btn:
                // The network is checked before login, so an offline user is not sent to the login
                // screen.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    showNetworkError();
                } else if (!LoginUtil.isLoggedIn()) {
                    // Login is started with code 5, which onActivityResult checks before calling
                    // submitFollow.
                    LoginUtil.startLogin(context, 5, true);
                    ToastUtils.show(context, context.getResources().getString(R.string.login_first));
                } else {
                    submitFollow();
                }
                break;
            case R.id.close_btn:
                closeWithAnimation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommond_follow);
        // context must be set before initViews and reload, because the listeners and the signed
        // requests use it.
        context = this;
        isCreated = true;

        initViews();
        initStateView();
        initData();
        initExtras();

        // The first load runs through reload. Each time the screen is created, a boolean
        // preference is then set to true and a broadcast with a fixed action is sent.
        reload();
        PrefsHelper.putBoolean("key_follow_is_follow_dialog_show", true);
        Intent intent = new Intent();
        intent.setAction("com.cn21.breaking.news.white.point.broadcast");
        context.sendBroadcast(intent);
    }

}
