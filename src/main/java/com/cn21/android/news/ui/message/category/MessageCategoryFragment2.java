/*
 * Shows the signed-in user's notification messages (list type 2) as a paged list with
 * pull-to-refresh. Cached messages are bound first in onActivityCreated, and their callback calls
 * hideLoading. hideLoading marks rows read and fetches the first network page when there are
 * unread messages, the account has changed, or the refresh interval has passed. Network pages of
 * 20 are requested through requestMessages, which reports back to onLoadSuccess or onLoadFailed.
 * bindMessages then either replaces the list (page 1) or appends to it and picks the footer state.
 * Clicks on type 2 and 3 messages open a reply, comment or article menu.
 */
package com.cn21.android.news.ui.message.category;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.adapter.MessageAdapter;
import com.cn21.android.news.manage.ConcernRemarkManager;
import com.cn21.android.news.manage.MessageManager;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.model.MessageEntity;
import com.cn21.android.news.model.MessageListEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.ui.message.CommentActivity;
import com.cn21.android.news.ui.message.InputForReplyCommentActivity;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.ErrorMessages;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.CommonTipsBar;
import com.cn21.android.news.view.DividerLineView;
import com.cn21.android.news.view.decoration.SpacingDividerDecoration;
import com.cn21.android.news.view2.LoadingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息通知列表
 *
 * 使用 setUserVisibleHint() 做懒加载数据
 */

public class MessageCategoryFragment2 extends BaseMessageFragment implements View.OnClickListener , LoadingView {

    private static final  String TAG3 = MessageCategoryFragment2.class.getSimpleName();

    private CommonStateView stateView;
    private CommonTipsBar tipsBar;

    /**
     * Holds the most recent message-list request, replaced on each requestMessages call.
     */
    private retrofit2.Call<MessageListEntity> call;
    private MessageAdapter adapter5;

    /**
     * The account id last seen, set in onCreate; hasOpenIdChanged compares against it and updates
     * it.
     */
    private String openId;

    /**
     * Set at the end of onCreateView, so setUserVisibleHint only runs the visibility logic once
     * stateView, tipsBar and the refresh layout exist.
     */
    private boolean created = false;

    /**
     * Monitor for the refresh decision in hideLoading; it is not used anywhere else.
     */
    private final Object lock = new Object();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DebugLog.info(TAG3 + "    --------> setUserVisibleHint  " + isVisibleToUser);
        // A visibility change that arrives before the view is built is ignored; the cache callback
        // from onActivityCreated calls hideLoading later instead.
        if(isVisibleToUser && created){
            hideLoading();
        }

    }

    /** 注释：未在刷新时加载第一页数据  */
    @Override
    public void showLoading() {
        // Skips the request while a refresh is in progress, so two responses cannot both move
        // pageNum.
        if(!isRefreshing()){
            loadFirstPageData();
        }
    }

    /** 注释：登录账号变化时重新刷新 */
    @Override
    public void onResume() {
        super.onResume();
        // hasOpenIdChanged stores the new id as it checks, so the later check inside hideLoading
        // sees no change; showLoading is then called to request the first page anyway.
        if(hasOpenIdChanged()){
            hideLoading();
            showLoading();
        }
    }

    @Override
    public void hideLoading() {
        /** 注释：打印再次回到消息推送界面时 调用  hideLoading() 方法  */
        DebugLog.info(TAG3 + "     ------> onFragmentVisible() ");
        // Rows already on screen are marked read before deciding whether to refresh.
        markAllRead();
        synchronized(lock){
            boolean needRefresh = false;
            // Read before clearRedPoint(2) runs at the end of this block, so it still reflects the
            // unread state.
            boolean hasUnRead = MessageManager.getInstance().hasUnread(2);
            try{

                // The time key is the one bindMessages writes after each non-empty first network
                // page; 600000 ms is ten minutes.
                if(hasUnRead
                        || hasOpenIdChanged()
                        || isNeedToUpdate("KEY_MESSAGE_NOTIFICATION_REFRESH_TIME",600000L)){
                    needRefresh = true;
                }

                if(needRefresh){
                    // State 1 is the loading state also set by onRetry and loadCachedMessages; it
                    // is used only when the list is empty, so existing rows are not hidden.
                    if(adapter5 != null  && adapter5.getDataCount() == 0){
                        stateView.setPageState(1);
                    }

                    if(!isRefreshing()) {
                        loadFirstPageData();
                    }
                }

                /** 注释：清除红点  */
                clearRedPoint(2);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    @Override
    public void showError() {
        DebugLog.info(TAG3 + "     ------> onFragmentVisibleFromNotificationBar()");
        // Runs the same read, refresh and red-point handling as a normal return to the screen.
        hideLoading();
    }

    /** 注释：登录账号是否变化，并记录当前 openId */
    private boolean hasOpenIdChanged(){
        // While openId is null, each call returns true and the field stays null, because it is
        // only reassigned in the non-null branch.
        boolean changed = true;
        if(openId != null){
            // Comparing and updating in one step means a second call right after a change returns
            // false.
            changed = !openId.equals(UserInfoUtil.getOpenId());
            openId = UserInfoUtil.getOpenId();
        }
        return changed;
    }

    /**
     * Keeps the adapter in adapter5 for every later paging and click method. Type-specific row
     * clicks go to itemClickListener3, and user clicks go to the base class listener.
     */
    protected  MessageAdapter createAdapter3(){
        adapter5 = new MessageAdapter(context);
        adapter5.setItemClickListener(itemClickListener3);
        adapter5.setUserClickListener(itemClickListener); //这里直接传递给  BaseMessageFragment 基类的 itemClickListener
        return adapter5;
    }

    @Override
    protected BaseCardAdapter createAdapter(){ return createAdapter3(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.info(TAG3 +" :  onCreate  -------->  ");
        // Baseline account for hasOpenIdChanged; if the user later switches accounts, onResume
        // sees the difference.
        openId = UserInfoUtil.getOpenId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        DebugLog.info(TAG3 + " :  onCreateView  -------->  ");
        View view = inflater.inflate(R.layout.message_fragment_by_category, container , false);
        initStateView(view);
        // context is assigned after initStateView, which works because the retry listener only
        // reads it when the retry is clicked.
        context = getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.common_f1);
        tipsBar = (CommonTipsBar) view.findViewById(R.id.common_tip_bar);

        /** 注释：注册事件总线订阅  */
        BusProvider.register(this);
        created = true;
        return view;
    }


    /**
     * 注释：初始化 stateView 及其重试监听
     * @param view
     */
    private void initStateView(View view){

        stateView = (CommonStateView) view.findViewById(R.id.stateView);
        stateView.setPageFrom(7);

        stateView.setErrorListener(new CommonStateView.OnErrorListener() {
            @Override
            public void onRetry() {
                // Without a network connection the retry only shows a tip, and the page state is
                // left unchanged.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    tipsBar.showGthTip(ErrorMessages.getNetUnavailableMsg(context));
                } else {
                    //链接网络成功之后，转圈，请求下 帖子。
                    stateView.setPageState(1);
                    loadFirstPageData();
                }
            }
        });

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.info(TAG3 + " :  onActivityCreated  -------->  ");
        //设置监听事件
        setOnRefreshListener();
        setLoadMoreListener();

        SpacingDividerDecoration decoration = new SpacingDividerDecoration(getActivity(),R.drawable.item_divider);
        decoration.setDividerHeight(DividerLineView.getLineHeight(context));
        recyclerView.addItemDecoration(decoration);

        // Shows cached messages before any network request; the cache callback then calls
        // hideLoading to decide on a refresh.
        loadCachedMessages();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.info(TAG3 +" :  onSaveInstanceState  -------->  ");

    }
    //ViewState 被 Restore 之后，即会调用这个方法
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        DebugLog.info(TAG3 +" :  onViewStateRestored  --------> ");

    }

    private void loadCachedMessages(){
        stateView.setPageState(1);
        MessageManager.getInstance().loadMessages(pageNum,2,new MessageManager.MessageListCallback() {
            @Override
            public void onMessagesLoaded(List<MessageEntity> list , int listType) {
                // Only a non-empty cache is bound, with isFromNetwork false, so binding it never
                // resets the refresh timestamp or rewrites the cache.
                if(list != null && list.size() > 0){
                    stateView.setPageState(0);
                    MessageListEntity entity = new MessageListEntity();
                    entity.msgs = list;
                    bindMessages(entity,false);
                }
                // Called whether or not the cache had data; this is how the first network load is
                // triggered.
                hideLoading();
            }
        });
    }

    /**
     * 注释：加载第一页消息，未登录时显示对应的页面状态
     * 重载父类的方法
     */
    @Override
    protected void loadFirstPageData() {
        // Before onCreateView these views are null, so an early call does nothing and leaves the
        // refresh flag untouched.
        if(mSwipeRefreshLayout == null || stateView == null){
            return;
        }
        setRefreshing(true);

        DebugLog.info("dong" , "loadFirstPageData()---------------> ");

        //如果未登录
        if(!LoginManager.isLoggedIn()){
            setRefreshing(false);
            mSwipeRefreshLayout.setRefreshing(false);
            stateView.setPageState(2);
            return;
        }

        // Resetting to 1 makes bindMessages replace the list instead of appending.
        pageNum = 1;
        //刷新下拉的转圈图标
        mSwipeRefreshLayout.setRefreshing(true);
        requestMessages();
    }

    /**
     * 重载方法
     */
    @Override
    protected  void loadMoreData2(){
        DebugLog.info("dong","loadMorePageData()---------------> ");

        //current page
        pageNum++;

        //获取消息
        setRefreshing(true);
        requestMessages();
    }


    private void requestMessages(){

        // Offline path: it shows the offline footer (1), shows error state 3 only if no rows
        // exist, and undoes the load-more increment. For example, a load-more from page 3 sets
        // pageNum to 4, and going offline returns it to 3.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            adapter5.setFooterState(1);

            tipsBar.showGthTip(ErrorMessages.getNetUnavailableMsg(context));

            if(adapter5.getDataCount() == 0 ){
                stateView.setPageState(3);
            }
            if(pageNum > 1){
                pageNum--;
            }
            setRefreshing(false);
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            Map<String, String> params = new HashMap<>();
            //求消息列表
            params.put("openid", UserInfoUtil.getOpenId());
            // The page size of 20 matches the full-page threshold bindMessages uses to keep the
            // load-more footer active.
            params.put("pageSize", "20");
            params.put("pageNum", "" + pageNum);
            params.put("listType", "2");
            // The parameters are signed by SignUtil2.sign before being sent as one map.
            call = apiService.getMessageList(SignUtil2.sign(context, params));

            call.enqueue(new ResponseCallback<MessageListEntity>(){
                @Override
                public void onResponse(MessageListEntity result) {
                    onLoadSuccess(result);
                }

                @Override
                public void onFailure() {onLoadFailed(); }
            });
        }
    }


    public void onLoadFailed(){
        // Called before the isAdded check, so it runs even when the fragment has been detached.
        loadMessages(2);

        /** 注释：判断 fragment 是否 attach */
        if (isAdded()) {
            tipsBar.showArrowTip(ErrorMessages.getServiceFailMsg(context));
            setRefreshing(false);
            mSwipeRefreshLayout.setRefreshing(false);
            if(pageNum > 1){
                pageNum--;
            }
            adapter5.setFooterState(3);
            if(adapter5.getDataCount() == 0){
                stateView.setPageState(3);
            }
        }
    }

    public void onLoadSuccess(MessageListEntity result){
        if (isAdded()) {
            setRefreshing(false);
            mSwipeRefreshLayout.setRefreshing(false);
            if(result != null && result.succeed()){
                    stateView.setPageState(0);
                    bindMessages(result,true);
            }else{
                /** 注释：请求服务成功，但返回结果中包含错误信息。  */
                if(adapter5.getDataCount() == 0){
                    stateView.setPageState(3);
                }
                // A server message is shown only for a first-page refresh. A failed load-more
                // instead gets the retry footer (3) and its page number is rolled back.
                if (pageNum == 1 && result != null && !TextUtils.isEmpty(result.msg)) {
                    tipsBar.showArrowTip(result.msg);
                }
                if (pageNum > 1) {
                    adapter5.setFooterState(3);
                    pageNum--;
                }
            }

            // Runs after both success and error results, but only while the fragment is attached.
            loadMessages(2);
        }

    }

    private void bindMessages(MessageListEntity entity,boolean isFromNetwork){
        // A null message list is ignored entirely, and no footer or state changes are made.
        if(entity.msgs != null){
            //第一页，刷新处理
            if(pageNum == 1 ){
                if(entity.msgs.size() > 0){
                    //填充备注名
                    ConcernRemarkManager.getInstance().fillNicknames(entity.msgs);

                    if(isFromNetwork){
                        //如果当前还有未读消息，则不必立即清空红点提示
                        if(!hasUnread(entity.msgs)) {
                            clearRedPoint(2);
                        }
                        // Saves the timestamp that hideLoading checks with its ten-minute
                        // interval, and caches this page for loadCachedMessages on the next
                        // launch.
                        PrefsHelper.putLong2("KEY_MESSAGE_NOTIFICATION_REFRESH_TIME",System.currentTimeMillis());
                        //缓存网络请求的消息数据
                        MessageManager.getInstance().cacheMessages(entity,2);
                    }
                    adapter5.setMessages(entity.msgs);
                } else if(isFromNetwork){
                    stateView.setPageState(2);
                }
                // Footer choice for page 1, based on the adapter count after replacing the rows.
                // 20 or more rows keep footer 0 (more to load). 12 rows give footer 2. 5 rows
                // (fewer than 7) turn off paging. An empty result gives footer 4.
                adapter5.setHasMore(true);
                if(adapter5.getDataCount() >= 20){
                    adapter5.setFooterState(0);
                }else if(entity.msgs.size() > 0){
                    if(entity.msgs.size() < 7){
                        adapter5.setHasMore(false);
                    }else{
                        adapter5.setFooterState(2);
                    }
                }else{
                    adapter5.setFooterState(4);
                }
            } else  if(entity.msgs.size() >= 20){
                //其余皆为加载更多的情况
                //填充备注名
                ConcernRemarkManager.getInstance().fillNicknames(entity.msgs);
                adapter5.addMessages(entity.msgs);
                adapter5.setFooterState(0);
            }else if(entity.msgs.size() > 0){
                //填充备注名
                ConcernRemarkManager.getInstance().fillNicknames(entity.msgs);
                adapter5.addMessages(entity.msgs);
                adapter5.setFooterState(2);
            }else {
                adapter5.setFooterState(2);
            }
            //网络无法获取时，显示“网络不给力”的样式
            if(!NetworkUtil.isNetworkAvailable(context)){
                adapter5.setFooterState(1);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.unregister(this);
        DebugLog.info(TAG3 +" :  onDestroyView  -------->  ");
    }

    @Override
    public void onClick(View view) {

    }

    BaseCardAdapter.OnItemClickListener itemClickListener3 = new BaseCardAdapter.OnItemClickListener(){

        @Override
        public void onItemClick(View view, int position) {
            // The adapter puts the MessageEntity in the row view's tag; clicks on views without
            // one are ignored.
            MessageEntity entity = (MessageEntity)view.getTag();
            if(entity != null){
                // Types 2 and 3 open the action menu; all other types handle the click through
                // MessageEntity.handleClick.
                if(entity.messageType != 2
                        && entity.messageType != 3){
                    onMessageClicked(entity, position);
                    entity.handleClick(context, position);

                }else{
                    onMessageClicked(entity, position);
                    showMessageActions(entity);
                }
            }
        }

    };



    private void onMessageClicked(MessageEntity entity, int position){
        // Status 0 is unread; it becomes 1 and only that row is redrawn.
        if(entity.status == 0){
            entity.status = 1;
            adapter5.notifyItemChanged(position);
        }

        //如果当前已经没有未读信息，则清空所有红点提示
        if(!hasUnread(adapter5.getMessages())){
            clearRedPoint(2);
        }

    }

    public void showMessageActions (final MessageEntity entity) {
        // The item order in the array must match the switch cases 0, 1 and 2 below.
        new AlertDialog.Builder(context,R.style.AlertDialogStyle)
                .setItems(new String[]{"回复评论","查看评论","查看原文"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // 回复评论
                                openReplyInput(entity);
                                break;

                            case 1:
                                // 查看评论
                                if (!TextUtils.isEmpty(entity.extra.reviewId)) {
                                    CommentActivity.startWithArticleMark(context, entity.extra.reviewId, entity.extra.markId);
                                } else {
                                    ToastUtils.showShortToast(context, "找不到该评论");
                                }
                                break;

                            case 2:
                                // 查看原文
                                openArticle(entity);
                                break;
                        }

                    }
                }).show();
    }
    private void openReplyInput(MessageEntity entity){
        Activity activity = getActivity();
        if(activity != null){
            Intent intent = new Intent(activity, InputForReplyCommentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(InputForReplyCommentActivity.EXTRA_REVIEW_ID, entity.extra.reviewId);
            bundle.putString("nickname", entity.nickName);
            intent.putExtras(bundle);
            // The activity starts the reply screen with request code 2, so the result goes to the
            // activity's onActivityResult, not this fragment's. The zero transition turns off the
            // screen animation.
            activity.startActivityForResult(intent, 2);
            activity.overridePendingTransition(0, 0);
        }
    }

    private void openArticle(MessageEntity entity){
        // Any exception from reading extra or opening the article is printed and swallowed, so the
        // click then does nothing.
        try{
            String articleId = entity.extra.articleId;
            ArticleDetailActivity.startArticle(context, articleId);
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    public void markAllRead(){

        if(adapter5 != null){
            // Walks every adapter position and skips positions where getMessage returns null. Only
            // unread rows change, and each changed row is redrawn on its own.
            for(int i = 0; i < adapter5.getItemCount(); i++){
                MessageEntity entity = adapter5.getMessage(i);
                if(entity != null
                        && entity.status == 0){
                    entity.status = 1;
                    adapter5.notifyItemChanged(i);
                }
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.info(TAG3 +" :  onDetach  -------->  ");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.info(TAG3 +" :  onDestroy  -------->  ");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.info(TAG3 +" :  onAttach  --------> ");
    }
}
