/*
 * Drives the follow tab's list. It loads pages of followed groups from the server, flattens each
 * group into one row per mark list, and hands the rows to a HomeFollowAdapter shown in the root
 * view's RecyclerView. Paging state lives in the inherited page counter: loadFirstPage sends item
 * id 0, loadNextPage sends the last row's item id, and failed responses roll page back. Each row
 * action (push switch, unsubscribe, unfollow a user, special-concern toggle) calls the API and
 * then edits the adapter's entity list in place before notifying it. It also shows an operating ad
 * card whose remaining show count is kept in preferences as JSON under homeFollowAd.
 */
package com.cn21.android.news.manage.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.adapter.HomeFollowAdapter;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.manage.BaseRecyclerList;
import com.cn21.android.news.manage.FollowManager;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.HomeUserFollowEntity;
import com.cn21.android.news.model.HomeUserFollowItemEntity;
import com.cn21.android.news.model.HomeUserFollowTempItemEntity;
import com.cn21.android.news.model.StartAdEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.params.RequestParams;
import com.cn21.android.news.ui.circle.MarkListActivity;
import com.cn21.android.news.ui.main.WebActivity;
import com.cn21.android.news.ui.mine.SwipeFinishRecyclerViewActivity;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.ErrorMessages;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.decoration.SpacingDividerDecoration;
import com.cn21.ued.apm.util.UEDAgent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * description：关注tab
 */
public class HomeFollowPresenter extends BaseRecyclerList
        implements BaseCardAdapter.OnItemClickListener, HomeFollowAdapter.FollowActionListener {

    /**
     * Counts groups, not flattened rows: a response with fewer groups than this marks the list as
     * ended.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Assigned only in createAdapter, and every other method dereferences it, so createAdapter
     * must have run before any of them.
     */
    private HomeFollowAdapter adapter;

    private Context context;

    private HomeUpdateListRootView rootView;

    /**
     * Holds the last popup built by showPopupWindow so that dismissPopupWindow can close it. It
     * stays null until a popup has been shown.
     */
    private PopupWindow popupWindow;

    private View anchorView;

    /**
     * Hands the root view's RecyclerView and refresh layout to the base list, then adds the base
     * class's scroll-to-load listener.
     */
    public HomeFollowPresenter(Context context, HomeUpdateListRootView rootView, View anchorView) {
        super(context);
        this.context = context;
        this.rootView = rootView;
        this.anchorView = anchorView;
        setupRecyclerView(this.rootView.recyclerView);
        setupSwipeRefresh(this.rootView.refreshLayout);
        addScrollLoadListener();
    }

    /**
     * Loads only when the adapter holds no rows, so returning to a filled tab keeps its list. The
     * ad is requested only when LoginManager reports a logged-in user at call time.
     */
    public void refreshIfEmpty(boolean loggedIn) {
        if (adapter.countItems() == 0) {
            if (LoginManager.isLoggedIn()) {
                requestHomeAd();
            }
            loadFirstPage();
        }
    }

    @Override
    public BaseCardAdapter createAdapter() {
        // This presenter is registered both as the item listener and as the action listener, so
        // row taps and row actions both come back here.
        adapter = new HomeFollowAdapter(context, this);
        adapter.setListener(this);
        adapter.setActionListener(this);
        adapter.setFooterClickListener(footerClickListener);
        // A new divider decoration is added to the RecyclerView each time this method runs.
        SpacingDividerDecoration spacingDividerDecoration = new SpacingDividerDecoration(context, R.drawable.item_divider);
        rootView.recyclerView.addItemDecoration(spacingDividerDecoration);
        return adapter;
    }

    @Override
    public void loadFirstPage() {
        // Setting page to 1 before the request makes updateFollowList replace the rows instead of
        // appending. The last item id sent is 0.
        page = 1;
        requestFollowList(0);
    }

    @Override
    public void loadNextPage() {
        // page is raised before the request, and both failure paths lower it again. Example: a
        // failed page 3 leaves page at 2, so the next load asks for page 3 again.
        page++;
        HomeUserFollowItemEntity lastEntity = adapter.getLastEntity();
        // The last flattened row carries its group's itemId, so the next page is keyed on the last
        // loaded group.
        requestFollowList(lastEntity.itemId);
    }

    @Override
    public void onItemClick(View view, int position) {
        UEDAgent.trackCustomKVEvent(context, "home_follow_circleList_click", null, null);
        // The adapter converts the tapped position before the entity lookup.
        int followPosition = adapter.convertPosition(position);
        HomeUserFollowItemEntity entity = adapter.getEntity(followPosition);
        Intent intent = new Intent(context, MarkListActivity.class);
        intent.putExtra("listId", entity.listId);
        intent.putExtra("listType", entity.listType);
        // The cast on the next statement requires the context to be a PayBaseActivity. Any other
        // context throws a ClassCastException after the activity has already started.
        context.startActivity(intent);
        ((PayBaseActivity) context).overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
    }

    private void requestFollowList(long lastItemId) {
        // With no network, nothing is sent. The footer goes to state 1, an empty list puts the
        // page in state 3, and the loading and refreshing flags are cleared so that a later pull
        // or scroll can try again.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            adapter.setFooterState(1);
            if (adapter.countItems() == 0) {
                rootView.setPageState(3);
            }
            setLoading(false);
            rootView.showNetworkTips();
            rootView.setRefreshing(false);
            return;
        }
        String openId = UserInfoUtil.getOpenId();
        // The form carries the user's openId and the last item id, and SignUtil2 signs it before
        // the call.
        Map<String, String> formParams = RequestParams.buildLastItemParams(openId, lastItemId);
        ApiClient.createService(ApiService.class)
                .followUser(SignUtil2.sign(mContext, formParams))
                .enqueue(new ResponseCallback<HomeUserFollowEntity>() {
                    @Override
                    public void onResponse(HomeUserFollowEntity entity) {
                        onFollowListLoaded(entity);
                    }

                    @Override
                    public void onFailure() {
                        onFollowListFailure();
                    }
                });
    }

    /**
     * Runs when the request fails. It clears the loading flags, undoes the page raise from
     * loadNextPage, sets footer state 3, and shows the service failure tip.
     */
    public void onFollowListFailure() {
        setLoading(false);
        rootView.setRefreshing(false);

        // page never drops below 1, so it stays on the first page after a failed refresh.
        if (page > 1) {
            page--;
        }
        adapter.setFooterState(3);
        if (adapter.countItems() == 0) {
            rootView.setPageState(3);
        }
        rootView.showTip(ErrorMessages.getServiceFailMsg(mContext));
    }

    /**
     * Only a non-null, succeeded entity feeds the rows. A null or unsucceeded entity is handled
     * like a failure, but the server message is shown only on page 1.
     */
    public void onFollowListLoaded(HomeUserFollowEntity entity) {
        if (null != entity && entity.succeed()) {
            // Login state is read again on every successful response, so the adapter's flag
            // follows the current login state.
            if (!LoginManager.isLoggedIn()) {
                adapter.setLoggedIn(false);
            } else {
                adapter.setLoggedIn(true);
            }
            applyFollowData(entity);
            rootView.setPageState(0);
            setLoading(false);
            rootView.setRefreshing(false);
        } else {
            if (adapter.countItems() == 0) {
                rootView.setPageState(3);
            }

            // Unlike onFollowListFailure, this path sets footer state 3 and lowers page only for
            // later pages; a failed first page keeps its footer.
            if (page > 1) {
                adapter.setFooterState(3);
                page--;
            }
            if (page == 1 && null != entity && !TextUtils.isEmpty(entity.msg)) {
                rootView.showTip(entity.msg);
            }
            setLoading(false);
            rootView.setRefreshing(false);
        }
    }

    private void applyFollowData(HomeUserFollowEntity entity) {
        updateFollowList(entity, true);
    }

    /**
     * A null entity or a null list leaves the view untouched. An empty first page shows the empty
     * state. Otherwise page 1 replaces the adapter data with the totals and flattened rows, and
     * later pages append.
     */
    private void updateFollowList(HomeUserFollowEntity entity, boolean fromRemote) {
        if (null == entity || null == entity.list) return;
        //无数据
        if (entity.list.size() == 0 && page == 1) {
            rootView.showEmptyState(true);
        } else {
            rootView.showEmptyState(false);

            //第一页数据
            if (page == 1) {
                // totalCount and notFollowCount are passed through from the response as received.
                if (entity.list.size() > 0) {
                    adapter.setFollowData(entity.totalCount, entity.notFollowCount, flattenFollowItems(entity.list));
                } else {
                    if (LoginManager.isLoggedIn()) {
                        ArrayList<HomeUserFollowItemEntity> userFollowItemEntities = new ArrayList<>();
                        adapter.setFollowData(entity.totalCount, entity.notFollowCount, userFollowItemEntities);
                    } else {
                        adapter.setFollowData(0, 0, flattenFollowItems(entity.list));
                    }
                }
                // The server pages by groups, so the group count of this page is compared, as for
                // later pages.
                if (entity.list.size() >= PAGE_SIZE) {
                    // Example: 20 groups give footer state 0; 7 groups give state 2.
                    adapter.setFooterState(0);
                } else {
                    adapter.setFooterState(2);
                }
            } else {
                //后续数据
                if (entity.list.size() >= PAGE_SIZE) {
                    // A full page appends without changing the footer, so it stays in the state it
                    // had.
                    adapter.appendEntities(flattenFollowItems(entity.list));
                } else if (entity.list.size() > 0) {
                    adapter.appendEntities(flattenFollowItems(entity.list));
                    adapter.setFooterState(2);
                } else {
                    // An empty later page adds no rows and only moves the footer to state 2.
                    adapter.setFooterState(2);
                }
            }

            // Checked last, so losing the network overrides whichever footer state was just
            // chosen.
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                adapter.setFooterState(1);
            }
        }
    }

    /**
     * Each group becomes one row per mark list. The first row of a group is a section header with
     * the group's name, or, for itemType 2, the user's name, avatar and follow flags from obj.
     * Later rows of a type 2 group still get openid and isSpecConcern, so user-wide actions can
     * match them. Example: groups holding 3 and 2 lists give 5 rows, with headers at 0 and 3. A
     * group with an empty list yields no rows, header included.
     */
    private List<HomeUserFollowItemEntity> flattenFollowItems(List<HomeUserFollowTempItemEntity> itemEntities) {
        List<HomeUserFollowItemEntity> flattened = new ArrayList<>();
        for (HomeUserFollowTempItemEntity itemEntity : itemEntities) {
            int size = itemEntity.list.size();
            for (int index = 0; index < size; index++) {
                ArticleMarkList articleMarkList = itemEntity.list.get(index);
                HomeUserFollowItemEntity followItemEntity = new HomeUserFollowItemEntity();
                // For itemType 2 groups, obj is dereferenced without a null check, so it must be
                // present.
                if (index == 0 && itemEntity.itemType == 2) {
                    followItemEntity.itemName = itemEntity.obj.getName();
                    followItemEntity.avatar = itemEntity.obj.iconUrl;
                    followItemEntity.isConcern = itemEntity.obj.isConcern;
                    followItemEntity.isSpecConcern = itemEntity.obj.isSpecConcern;
                    followItemEntity.openid = itemEntity.obj.openid;
                    followItemEntity.isSectionHeader = true;
                } else if (index == 0) {
                    followItemEntity.itemName = itemEntity.itemName;
                    followItemEntity.isSectionHeader = true;
                } else {
                    if (itemEntity.itemType == 2) {
                        followItemEntity.openid = itemEntity.obj.openid;
                        followItemEntity.isSpecConcern = itemEntity.obj.isSpecConcern;
                    }
                }
                // Every row keeps its group's itemId and itemType. loadNextPage relies on the
                // itemId, and the user-wide matches in cancelFollowUser and onSpecConcernToggle
                // rely on the itemType.
                followItemEntity.itemId = itemEntity.itemId;
                followItemEntity.itemType = itemEntity.itemType;
                followItemEntity.pushSwitch = articleMarkList.pushSwitch;
                followItemEntity.isSubscribe = articleMarkList.isSubscribe;
                followItemEntity.imgUrl = articleMarkList.imgUrl;
                followItemEntity.listId = articleMarkList.listId;
                followItemEntity.listType = articleMarkList.listType;
                followItemEntity.listName = articleMarkList.listName;
                followItemEntity.markNum = articleMarkList.markNum;
                followItemEntity.payType = articleMarkList.payType;
                followItemEntity.lastUpdateTime = articleMarkList.lastUpdateTime;

                flattened.add(followItemEntity);
            }
        }

        return flattened;
    }

    @Override
    public void onPushSwitch(int position) {
        // The cast requires the context to be a SwipeFinishRecyclerViewActivity; onRemove,
        // cancelFollowUser and onSpecConcernToggle open with the same check.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ((SwipeFinishRecyclerViewActivity) context).showNetFailToast();
            return;
        }
        String openId = UserInfoUtil.getOpenId();
        final HomeUserFollowItemEntity entity = adapter.getEntity(position);
        // The requested value is the opposite of the row's current pushSwitch: 1 sends 0, and any
        // other value sends 1.
        Map<String, String> formParams = RequestParams.buildListPushSwitchParams(openId, entity.listId, entity.pushSwitch == 1?0:1);
        ApiClient.createService(ApiService.class)
                .setMarkListPushSwitchPost(SignUtil2.sign(mContext, formParams))
                .enqueue(new ResponseCallback<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity baseEntity) {
                        if (baseEntity.succeed()) {
                            Toast.makeText(context, "消息通知开关修改成功", Toast.LENGTH_SHORT).show();
                            // Recomputed from the captured entity, which is still unchanged at
                            // this point, so it equals the value that was sent.
                            int pushSwitchValue = entity.pushSwitch == 1?0:1;
                            // The write goes through the position captured at tap time, and only
                            // that one row changes.
                            adapter.getEntities().get(position).pushSwitch = pushSwitchValue;
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, "消息通知开关修改失败：" + baseEntity.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(context, "消息通知开关修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onRemove(int position) {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ((SwipeFinishRecyclerViewActivity) context).showNetFailToast();
            return;
        }
        String openId = UserInfoUtil.getOpenId();
        HomeUserFollowItemEntity entity = adapter.getEntity(position);
        if (null == entity) return;
        Map<String, String> formParams = RequestParams.buildListParams(openId, entity.listId);
        ApiClient.createService(ApiService.class)
                .unsubscribeMarkListPost(SignUtil2.sign(mContext, formParams))
                .enqueue(new ResponseCallback<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity entity) {
                        if (entity.succeed()) {
                            // When the removed row is a section header and another row follows it,
                            // the header fields move to the next row first. Example: header row 4
                            // and row 5 of the same group; removing 4 copies the name, avatar and
                            // flags to 5, which then becomes row 4 with the header.
                            if (adapter.getEntities().get(position).isSectionHeader && adapter.getEntities().size() > position+1) {
                                adapter.getEntities().get(position+1).itemName = adapter.getEntities().get(position).itemName;
                                adapter.getEntities().get(position+1).avatar = adapter.getEntities().get(position).avatar;
                                adapter.getEntities().get(position+1).isConcern = adapter.getEntities().get(position).isConcern;
                                adapter.getEntities().get(position+1).isSpecConcern = adapter.getEntities().get(position).isSpecConcern;
                                adapter.getEntities().get(position+1).openid = adapter.getEntities().get(position).openid;
                                adapter.getEntities().get(position+1).isSectionHeader = true;
                            }
                            adapter.getEntities().remove(position);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, "取消订阅失败：" + entity.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(context, "取消订阅失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Unfollows the user with this openId through FollowManager, using a fresh random UUID on each
     * call and forwarding the 0 and cancel values as given. On success, every type 2 row with a
     * matching openid is removed, so all of that user's lists leave the tab at once.
     */
    public void cancelFollowUser(final String openId, int cancel) {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ((SwipeFinishRecyclerViewActivity) context).showNetFailToast();
            return;
        }
        FollowManager.getInstance().followUser(mContext, openId, 0, UUID.randomUUID().toString(), cancel, new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity baseEntity) {
                if (baseEntity.succeed()) {
                    // An Iterator is used because removing from the list inside a for-each loop
                    // would throw ConcurrentModificationException.
                    Iterator<HomeUserFollowItemEntity> iterator = adapter.getEntities().iterator();
                    while (iterator.hasNext()) {
                        HomeUserFollowItemEntity entity = iterator.next();
                        // openid must be non-null on type 2 rows. flattenFollowItems sets it on
                        // every row of such a group.
                        if (entity.itemType == 2 && entity.openid.equals(openId)) {
                            iterator.remove();
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, baseEntity.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure() {
                ToastUtils.showShortToast(mContext, mContext.getResources().getString(R.string.friends_cancel_follow_fail));
            }
        });
    }

    /**
     * Flips the special-concern flag for the row's user. On success the new value is written to
     * both isSpecConcern and pushSwitch of every type 2 row with that openid, so all of the user's
     * rows show the same state.
     */
    @Override
    public void onSpecConcernToggle(int position) {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ((SwipeFinishRecyclerViewActivity) context).showNetFailToast();
            return;
        }
        String openId = UserInfoUtil.getOpenId();
        final HomeUserFollowItemEntity entity = adapter.getEntity(position);
        if (null == entity) return;
        // openId identifies the current user, while entity.openid identifies the followed user the
        // toggle targets.
        Map<String, String> formParams = RequestParams.buildTargetPushSwitchParams(openId, entity.openid, entity.isSpecConcern == 1?0:1);
        ApiClient.createService(ApiService.class)
                .setRelationPushSwitch(SignUtil2.sign(mContext, formParams))
                .enqueue(new ResponseCallback<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity baseEntity) {
                        if (baseEntity.succeed()) {
                            // The captured entity has not been changed yet, so this recomputes the
                            // value that was sent.
                            int specConcernValue = entity.isSpecConcern == 1?0:1;
                            for (HomeUserFollowItemEntity itemEntity:adapter.getEntities()) {
                                if (itemEntity.itemType == 2 && itemEntity.openid.equals(entity.openid)) {
                                    itemEntity.isSpecConcern = specConcernValue;
                                    itemEntity.pushSwitch = specConcernValue;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, "消息通知开关修改失败：" + baseEntity.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(context, "消息通知开关修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Uses two dialogs in a row. Confirming the first one calls cancelFollowUser with 0
     * immediately and then shows a second dialog, whose confirm calls it again with 1. Cancel on
     * either dialog only dismisses that dialog.
     */
    public void confirmUnfollow(int position) {
        final HomeUserFollowItemEntity entity = adapter.getEntity(position);
        if (null == entity) return;
        // Read into a final local so both nested listeners use this user's openId, whatever
        // happens to the row list later.
        final String openId = entity.openid;
        final UnsubscribeDialog dialog = new UnsubscribeDialog(mContext, "确定不再关注" + entity.itemName + "了吗？", "", "确定", "取消", true, true, true);
        dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
            @Override
            public void onConfirm() {
                //显示第二个confirm
                final UnsubscribeDialog dialog = new UnsubscribeDialog(mContext, mContext.getString(R.string.cancel_concern_tip), "", "是", "否", true, true, true);
                dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
                    @Override
                    public void onConfirm() {
                        cancelFollowUser(openId, 1);
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                cancelFollowUser(openId, 0);
                dialog.show();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the menu view and shows it as a focusable popup with a transparent background. The
     * activity is dimmed to 0.8 alpha and restored to 1.0 on dismiss, so the context must be an
     * Activity. The computed x is shifted 28 px to the left, and y is used as calculated.
     */
    public void showPopupWindow(final Context context, View anchorView, boolean pushSwitch, int type,
                                  View.OnClickListener pushClickListener, View.OnClickListener followClickListener) {
        View popupView = createPopupView(context, anchorView, pushSwitch, type, pushClickListener, followClickListener);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        AppUtils.setWindowAlpha((Activity) context, 0.8f);

        int[] popupLocation = AppUtils.calculatePopupPosition((Activity) context, anchorView, popupView);
        popupLocation[0] -= 28;

        popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP,
                popupLocation[0], popupLocation[1]);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.setWindowAlpha((Activity) context, 1.0f);
            }
        });
    }

    /**
     * 关闭popupWindow
     */
    public void dismissPopupWindow() {
        popupWindow.dismiss();
    }

    /**
     * Picks the layout by the room below the anchor: at least 105 dp between the anchor's bottom
     * and the screen bottom selects the popdown layout, otherwise the popup layout. Example: on a
     * 1920 px screen, an anchor at y 1700 with height 150 leaves 70 px, which is less than 105 dp
     * at density 3 (315 px), so the popup layout is used.
     */
    private View createPopupView(Context context, View anchorView, boolean pushSwitch, int type,
                                   View.OnClickListener pushClickListener, View.OnClickListener followClickListener) {
        int[] scoreLocation = new int[2];
        anchorView.getLocationOnScreen(scoreLocation);
        int anchorViewHeight = anchorView.getHeight();
        int screenHeight = AppUtils.getScreenHeight((Activity) context);

        boolean isOverflowBottom = false;
        if ((screenHeight - scoreLocation[1] - anchorViewHeight) >= AppUtils.dpToPx(context, 105.0f)) {
            isOverflowBottom = false;
        } else {
            isOverflowBottom = true;
        }
        int resId = isOverflowBottom ? R.layout.home_user_follow_popup_window : R.layout.home_user_follow_popdown_window;
        View popupView = LayoutInflater.from(context)
                .inflate(resId, null);

        Button btnPush = (Button) popupView.findViewById(R.id.popup_window_receive_message);
        Button btnFollow = (Button) popupView.findViewById(R.id.popup_window_unsubscribe);
        // pushSwitch chooses between the two receive strings for the push button. A type of 2
        // selects the unconcern string for the second button; any other type selects unsubscribe.
        if (pushSwitch) {
            btnPush.setText(R.string.home_follow_popup_unreceive_txt);
        } else {
            btnPush.setText(R.string.home_follow_popup_receive_txt);
        }
        if (type == 2) {
            btnFollow.setText(R.string.home_follow_popup_unconcern_txt);
        } else {
            btnFollow.setText(R.string.home_follow_popup_unsubscribe_txt);
        }
        btnPush.setOnClickListener(pushClickListener);
        btnFollow.setOnClickListener(followClickListener);
        return popupView;
    }

    /**
     * Each show lowers popupNum by one and stores the whole ad as JSON, so the stored copy counts
     * down across requests. The refresh layout is pushed down 41 dp while the card is visible.
     */
    public void showHomeAd(final StartAdEntity ad) {
        rootView.operatingCard.show(ad.content, ad.linkUrl, ad.isRed);
        rootView.setRefreshMargins(0, AppUtils.dpToPx(context, 41.0f), 0, 0);
        ad.popupNum -= 1;
        Gson gson = new Gson();
        String json = gson.toJson(ad);
        PrefsHelper.putString2("homeFollowAd", json);
    }
    /**
     * Returns the refresh layout to the zero margins that showHomeAd changed.
     */
    public void hideHomeAd() {
        rootView.setRefreshMargins(0, 0, 0, 0);
        rootView.operatingCard.hide();
    }
    /**
     * Asks for the operating ad with type 2 and showPlace 2 for the current user. With no stored
     * ad, the new ad is shown. With a stored ad, the card is hidden only when the stored popupNum
     * is 0 and the ids match; a different id shows the new ad, and the same id shows the stored
     * copy so its countdown continues. Example: stored id 7 with popupNum 2 and server id 7 shows
     * the card and stores popupNum 1.
     */
    public void requestHomeAd() {
        Map<String, String> map = new HashMap<>();
        map.put("openid", UserInfoUtil.getOpenId());
        map.put("type", "2");
        map.put("showPlace", "2");
        Map<String, String> signedMap = SignUtil2.sign(context, map);
        apiService.getOperatingAd(signedMap).enqueue(new ResponseCallback<StartAdEntity>() {
            @Override
            public void onResponse(final StartAdEntity ad) {
                // A failed or empty response leaves the card as it was.
                if (ad == null || !ad.succeed()) return;
                String homeAd = PrefsHelper.getString("homeFollowAd", "");
                if (TextUtils.isEmpty(homeAd)) showHomeAd(ad);
                else {
                    Gson gson = new Gson();
                    StartAdEntity homeAdFromSharedPref = gson.fromJson(homeAd, StartAdEntity.class);
                    if (!(homeAdFromSharedPref.popupNum == 0 && homeAdFromSharedPref.id == ad.id)) {
                        if (homeAdFromSharedPref.id != ad.id) {
                            showHomeAd(ad);
                        } else {
                            showHomeAd(homeAdFromSharedPref);
                        }
                    } else {
                        hideHomeAd();
                    }
                }
                // Both click handlers are set after every succeeded response, even when the card
                // was just hidden. A tap opens WebActivity only when the server's ad has a link.
                rootView.operatingCard.operatingArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(ad.linkUrl)) {
                            WebActivity.start(context, ad.content, ad.linkUrl);
                        }
                    }
                });
                // Closing sets the stored popupNum to 0, so while the server keeps the same id,
                // later responses hide the card.
                rootView.operatingCard.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideHomeAd();
                        String homeAd = PrefsHelper.getString("homeFollowAd", "");
                        if (!TextUtils.isEmpty(homeAd)) {
                            Gson gson = new Gson();
                            StartAdEntity homeAdFromSharedPref = gson.fromJson(homeAd, StartAdEntity.class);
                            homeAdFromSharedPref.popupNum = 0;
                            PrefsHelper.putString2("homeFollowAd", gson.toJson(homeAdFromSharedPref));
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                Log.i(TAG, "onFailure: 请求运营数据失败");
            }
        });
    }
}
