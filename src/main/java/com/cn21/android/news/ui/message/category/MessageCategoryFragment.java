/*
 * Shows a paged message list fetched with listType 3. It is first filled from the MessageManager
 * cache, then reloaded from the server when there are unread messages, the account has changed, or
 * the last refresh is over a minute old. Control runs onActivityCreated, loadCachedMessages,
 * onCachedMessages, hideLoading, loadFirstPageData and requestMessages, and then
 * onMessageListLoaded and applyMessageList fill messageAdapter. pageNum tracks the page and is
 * rolled back when a load fails. A parallel adapter4 path handles comment messages and opens
 * reply, comment or article screens. Otto ChatEvents update a single row or reload the list.
 */
package com.cn21.android.news.ui.message.category;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.adapter.MessageAdapter;
import com.cn21.android.news.manage.ChatManager;
import com.cn21.android.news.manage.ConcernRemarkManager;
import com.cn21.android.news.manage.MessageManager;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.ChatEvent;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.ChatEntity;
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
import com.cn21.android.news.utils.Logger;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.BottomDialog;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.CommonTipsBar;
import com.cn21.android.news.view.DividerLineView;
import com.cn21.android.news.view.decoration.SpacingDividerDecoration;
import com.cn21.android.news.view2.LoadingView;
import com.squareup.otto.Subscribe;
import retrofit2.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息模块    标签
 */
public class MessageCategoryFragment extends BaseMessageFragment implements View.OnClickListener, LoadingView {
    /**
     * Log prefix for the Logger lines; it holds the same value as TAG2.
     */
    private static final String TAG = MessageCategoryFragment.class.getSimpleName();
    /**
     * Built in createMessageAdapter; every step of the listType 3 path reads it without a null
     * check, so createAdapter must have run before data arrives.
     */
    private MessageAdapter messageAdapter;
    private CommonStateView stateView;
    private CommonTipsBar tipsBar;

    /**
     * Holds the most recent listType 3 request; each requestMessages call overwrites it.
     */
    private Call<MessageListEntity> call;
    /**
     * Open id seen at the last isAccountChanged call. While it is null, isAccountChanged keeps
     * returning true and never stores a value.
     */
    private String lastOpenId;
    /**
     * Set only at the end of onCreateView, so setUserVisibleHint cannot reach hideLoading before
     * stateView and the adapter's views exist.
     */
    private boolean viewCreated = false;
    /**
     * Monitor taken by hideLoading, so its check-then-load sequence does not interleave when it is
     * called from setUserVisibleHint, onCachedMessages and showError.
     */
    private final Object lock = new Object();
    private static final String TAG2 = MessageCategoryFragment.class.getSimpleName();
	private Call<MessageListEntity> messageCall;
	private boolean isViewCreated = false;
	private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Adapter for the comment-message path, built by createAdapter2; markAllAsRead is the only
     * method here that tolerates it being null.
     */
    private MessageAdapter adapter4;
    /**
     * Captured once in onCreate and compared by isUserChanged; unlike lastOpenId it is not updated
     * afterwards.
     */
    private String openId;

    @Override
    protected BaseCardAdapter createAdapter() {
        return createMessageAdapter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info(TAG + "    --------> setUserVisibleHint  " + isVisibleToUser);
        if (isVisibleToUser && viewCreated) {
            // 在此添加　需要加载数据
            hideLoading();
        }
    }

    @Override
    public void showLoading() {
        if (!isRefreshing()) {
            loadFirstPageData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This consumes the account change, so the list is reloaded here directly rather than
        // through hideLoading, whose isAccountChanged check would then see false.
        if (isAccountChanged()) {
            showLoading();
        }
    }

    @Override
    public void hideLoading() {
        Logger.info(TAG + "     ------> onFragmentVisible() ");
        synchronized (lock) {
            boolean hasUnreadMsg = MessageManager.getInstance().hasUnread(0);
            try {
                if (hasUnreadMsg
                        || isAccountChanged()
                        || isNeedToUpdate("KEY_MESSAGE_CHAT_REFRESH_TIME", 60 * 1000)) {
                    // Page state 1 is set only for an empty list, so cached rows stay on screen
                    // while the network load runs.
                    if (messageAdapter.getDataCount() == 0) {
                        stateView.setPageState(1);
                    }
                    // The guard keeps a second request from overwriting call and pageNum while one
                    // is pending.
                    if (!isRefreshing()) { // 第一次请求;
                        loadFirstPageData();
                    }
                }
            } catch (Exception e) {
                // Any exception from the checks or the load is printed and swallowed, leaving the
                // list as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showError() {
        Logger.info(TAG + "     ------> onFragmentVisibleFromNotificationBar()");
        hideLoading();
    }

    /**
     * Returns whether the open id differs from the one seen last time, and records the current
     * one. Example: lastOpenId is "a" and the user is now "b"; the first call returns true and
     * stores "b", and a second call returns false.
     */
    public boolean isAccountChanged() {
        boolean changed = true;
        if (lastOpenId != null) {
            changed = !lastOpenId.equals(UserInfoUtil.getOpenId());
            lastOpenId = UserInfoUtil.getOpenId();
        }
        return changed;
    }

    /**
     * Wires row clicks to messageClickListener and row actions to itemClickListener, and adds a
     * long press that offers deletion through a delete-only BottomDialog.
     */
    protected MessageAdapter createMessageAdapter() {
        messageAdapter = new MessageAdapter(context);
        messageAdapter.setItemClickListener(messageClickListener);
        messageAdapter.setItemActionListener(itemClickListener);

        // adapter的长按事件
        messageAdapter.setLongClickListener(new BaseCardAdapter.CardActionListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                // Only onDelete does real work; onCopy just closes the dialog and onStick does
                // nothing.
                final BottomDialog dialog = new BottomDialog(mContext, BottomDialog.MODE_DELETE_ONLY, "", "");

                dialog.setListener(new BottomDialog.BottomDialogListener() {
                    @Override
                    public void onDelete() {
                        dialog.dismiss();
                        // The position captured at long-press time selects the row whose
                        // fromOpenid becomes the conversation to delete.
                        deleteConversation(messageAdapter.getMessages().get(position).fromOpenid, position);
                    }

                    @Override
                    public void onStick() {
                    }

                    @Override
                    public void onCopy() {
                        dialog.dismiss();
                    }
                });
            }
        });

        return messageAdapter;
    }

    /**
     * 删除会话
     *
     * @param position
     */
    public void deleteConversation(final String openId, final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("targetOpenid", openId);
        params.put("openid", UserInfoUtil.getOpenId());
        // Signing happens after both parameters are in the map, and the signed map is what is
        // sent.
        params = SignUtil2.signParams(mContext, params);

        apiService.deleteMessage(params)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((BaseEntity) response);
                    }

                    public void handleResponse(BaseEntity resp) {
                        if (resp != null && resp.succeed()) {
                            // The row is found by its open id, since the list may have changed
                            // while the request was pending.
                            ChatManager.getInstance().loadChatList(openId, new ChatManager.ChatsCallback() {
                                @Override
                                public void onChatsLoaded(List<ChatEntity> chats) {
                                    if (chats != null && chats.size() > 0) {
                                        for (int i = 0; i < chats.size(); i++) {
                                            ChatManager.getInstance().updateChat(chats.get(i));
                                        }
                                    }
                                }
                            });
                            // 删除列表
                            List<MessageEntity> messages = messageAdapter.getMessages();
                            // Only the first row with a matching fromOpenid is removed. The break
                            // right after remove keeps the loop from stepping past shifted
                            // indices.
                            for (int i = 0; i < messages.size(); i++) {
                                if (openId != null && openId.equals(messages.get(i).fromOpenid)) {
                                    messages.remove(i);
                                    break;
                                }
                            }
                            // The whole list is redrawn because the index came from a search, not
                            // from the long-pressed position.
                            messageAdapter.notifyDataSetChanged();
                        } else if (resp != null && !TextUtils.isEmpty(resp.msg)) {
                            ToastUtils.showShortToast(mContext, resp.msg);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG + " :  onCreate  -------->  ");
        // Seeding both ids here makes the first isAccountChanged call return false unless the user
        // changes after creation. If the open id is null at this point, isAccountChanged keeps
        // returning true.
        lastOpenId = UserInfoUtil.getOpenId();
        openId = UserInfoUtil.getOpenId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.info(TAG + " :  onCreateView  -------->  ");
        View rootView = inflater.inflate(R.layout.message_fragment_by_category, container, false);
        // Only attaches a retry listener; that listener reads context when tapped, and context is
        // assigned below before any tap can happen.
        initStateView(rootView);
        context = getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.common_f1);

        tipsBar = (CommonTipsBar) rootView.findViewById(R.id.common_tip_bar);

        // Registration makes onChatEvent receive ChatEvents; it is paired with the unregister call
        // in onDestroyView.
        BusProvider.register(this);

        viewCreated = true;
        return rootView;
    }

    private void initStateView(View view) {
        // Page source 21 is passed through as is. On retry with no network, only a tip is shown
        // and the state is left unchanged; otherwise the page goes to state 1 and a first-page
        // load starts.
        stateView = (CommonStateView) view.findViewById(R.id.stateView);
        stateView.setPageFrom(21);
        stateView.setErrorListener(new CommonStateView.OnErrorListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    tipsBar.showGthTip(ErrorMessages.getNetUnavailableMsg(context));
                } else {
                    stateView.setPageState(1);
                    loadFirstPageData();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Adds the refresh and load-more listeners and a divider sized by DividerLineView, then
        // starts the cache read that leads to the network check.
        super.onActivityCreated(savedInstanceState);
        Logger.info(TAG + " :  onActivityCreated  -------->  ");
        setOnRefreshListener();
        setLoadMoreListener();
        SpacingDividerDecoration dividerDecoration = new SpacingDividerDecoration(getActivity(), R.drawable.item_divider);
        dividerDecoration.setDividerHeight(DividerLineView.getLineHeight(context));
        recyclerView.addItemDecoration(dividerDecoration);
        loadCachedMessages();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info(TAG + " :  onSaveInstanceState  -------->  ");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.info(TAG + " :  onViewStateRestored  --------> ");
    }

    /**
     * 读取本地缓存
     */
    private void loadCachedMessages() {
        // Asks MessageManager for cached page pageNum of type 0; the result comes back through
        // onCachedMessages.
        stateView.setPageState(1);
        MessageManager.getInstance().loadMessages(pageNum, 0, new MessageManager.MessageListCallback() {
            @Override
            public void onMessagesLoaded(List<MessageEntity> entities, int messageType) {
                onCachedMessages(entities, messageType);
            }
        });
    }

    /**
     * 读取本地缓存后的回调
     *
     * @param msgs
     */
    public void onCachedMessages(List<MessageEntity> msgs, int listType) {

        if (msgs != null && msgs.size() > 0) {
            stateView.setPageState(0);
            MessageListEntity entity = new MessageListEntity();
            entity.msgs = msgs;
            applyMessageList(entity, false);

        }
        hideLoading();
    }

    /**
     * 加载第一页消息  网络
     */
    @Override
    protected void loadFirstPageData() {
        // Refreshing is set before the login test, so concurrent showLoading or hideLoading calls
        // see a load in progress.
        setRefreshing(true);
        Logger.debug("dong", "loadFirstPageData()---------------> ");
        // When not logged in, both refreshing flags are cleared and page state 2 is shown without
        // sending any request.
        if (!LoginManager.isLoggedIn()) {
            setRefreshing(false);
            mSwipeRefreshLayout.setRefreshing(false);
            stateView.setPageState(2);
        } else {
            // A first-page load always restarts paging at page 1.
            pageNum = 1;
            mSwipeRefreshLayout.setRefreshing(true);
            requestMessages();
        }
    }

    @Override
    protected void loadMoreData2() {
        Logger.debug("dong", "loadMorePageData()---------------> ");
        pageNum++;
        setRefreshing(true);
        requestMessages();
    }

    /**
     * 网络请求
     */
    private void requestMessages() {
        // Offline: footer 1, a network tip, page state 3 only when the list is empty, and both
        // refreshing flags cleared, with no request sent.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            messageAdapter.setFooterState(1);
            tipsBar.showGthTip(ErrorMessages.getNetUnavailableMsg(context));
            if (messageAdapter.getDataCount() == 0) {
                stateView.setPageState(3);
            }
            setRefreshing(false);
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            // Fixed page size 20 and listType 3 are sent with the current open id and page, signed
            // after every entry has been added.
            Map<String, String> params = new HashMap<>();
            params.put("openid", UserInfoUtil.getOpenId());
            params.put("pageSize", "20");
            params.put("pageNum", pageNum + "");
            params.put("listType", "3");
            params = SignUtil2.signParams(context, params);
            call = apiService.getMessageList(params);
            call.enqueue(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    // The untyped ResponseCallback payload is cast to MessageListEntity before
                    // handling.
                    handleResponse((MessageListEntity) response);
                }

                public void handleResponse(MessageListEntity resp) {
                    onMessageListLoaded(resp);
                }

                @Override
                public void onFailure() {
                    onRequestFailed();
                }
            });


        }
    }

    /**
     * 网络请求失败
     */
    public void onRequestFailed() {
        if (isAdded()) {
            tipsBar.showArrowTip(ErrorMessages.getServiceFailMsg(context));
            setRefreshing(false);

            mSwipeRefreshLayout.setRefreshing(false);
            if (pageNum > 1) {
                pageNum--;
            }
            messageAdapter.setFooterState(3);
            if (messageAdapter.getDataCount() == 0) {
                stateView.setPageState(3);
            }
        }
    }
    /**
     * 网络请求成功回调
     */
    public void onMessageListLoaded(MessageListEntity resp) {
        // Skipped when the fragment is no longer added, so late responses do not touch the views.
        if (isAdded()) {
            setRefreshing(false);
            mSwipeRefreshLayout.setRefreshing(false);
            // On a null or failed response, existing rows stay. The server message appears only
            // for page 1, and a failed later page gets footer 3 and the pageNum rollback.
            if (resp == null || !resp.succeed()) {
                if (messageAdapter.getDataCount() == 0) {
                    stateView.setPageState(3);
                }

                if (pageNum == 1 && resp != null && !TextUtils.isEmpty(resp.msg)) {
                    tipsBar.showArrowTip(resp.msg);
                }

                if (pageNum > 1) {
                    messageAdapter.setFooterState(3);
                    pageNum--;
                }
            } else {
                stateView.setPageState(0);
                // needClearRedPoint true marks this as network data, so the refresh time is stored
                // and the page is cached.
                applyMessageList(resp, true);
            }
        }
    }
    /**
     * 应用 数据 刷新 数据
     */
    private void applyMessageList(MessageListEntity resp, boolean needClearRedPoint) {
        // A response with a null msgs list leaves the adapter, footer and page state unchanged.
        if (resp.msgs != null) {
            if (pageNum == 1) {
                if (resp.msgs.size() > 0) {
                    // fillNicknames runs on the list before it reaches the adapter, so rows bind
                    // with its results.
                    ConcernRemarkManager.getInstance().fillNicknames(resp.msgs);
                    if (needClearRedPoint) {
                        // This timestamp is what hideLoading's 60-second check reads through
                        // isNeedToUpdate.
                        PrefsHelper.putLong2("KEY_MESSAGE_CHAT_REFRESH_TIME", System.currentTimeMillis());
                        MessageManager.getInstance().cacheMessages(resp, 0);
                    }
                    messageAdapter.setMessages(resp.msgs);
                } else {
                    // Only an empty network first page switches to page state 2; an empty cache
                    // leaves the state as it was.
                    if (needClearRedPoint) {
                        stateView.setPageState(2);
                    }
                }

                // Page-1 footer rule: 20 or more rows in the adapter gives footer 0; otherwise
                // fewer than 7 new rows hides the footer, 7 to 19 gives footer 2, and none gives
                // footer 4. Example: 12 rows gives footer 2, 5 rows hides it.
                if (messageAdapter.getDataCount() >= 20) {
                    messageAdapter.setFooterState(0);
                } else {
                    if (resp.msgs.size() > 0) {
                        if (resp.msgs.size() < 7) { //可见item小于7时  不显示显示foot_view
                            messageAdapter.setFooterVisible(false);
                        } else {
                            messageAdapter.setFooterState(2);
                        }
                    } else {//list为空时 显示foot_view
                        messageAdapter.setFooterState(4);
                    }
                }
            } else {
                // Later pages: a full page of 20 is appended with footer 0, 1 to 19 rows are
                // appended with footer 2, and an empty page only sets footer 2.
                if (resp.msgs.size() >= 20) {
                    ConcernRemarkManager.getInstance().fillNicknames(resp.msgs);
                    messageAdapter.addMessages(resp.msgs);
                    messageAdapter.setFooterState(0);
                } else if (resp.msgs.size() > 0) {
                    ConcernRemarkManager.getInstance().fillNicknames(resp.msgs);
                    messageAdapter.addMessages(resp.msgs);
                    messageAdapter.setFooterState(2);
                } else {
                    messageAdapter.setFooterState(2);
                }
            }

            // Checked last so footer 1 replaces whatever footer was chosen above when the device
            // is offline.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                messageAdapter.setFooterState(1);
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info(TAG + " :  onDestroyView  -------->  ");
        // After this, ChatEvents are not delivered until onCreateView registers again.
        BusProvider.unregister(this);
    }

    /**
     * Reads the row's MessageEntity from the view tag and ignores views without one. It marks the
     * row read before handleClick so the list is updated even if handleClick leaves the screen.
     */
    BaseCardAdapter.OnItemClickListener messageClickListener = new BaseCardAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            MessageEntity entity = (MessageEntity) view.getTag();
            if (entity != null) {
                markAsReadVisually(entity, position);
                entity.handleClick(context, position);
            }
        }
    };

    /**
     * 标记某一类型消息为已读
     * @param message
     * @param position
     */
    public void markAsReadVisually(final MessageEntity message, int position) {

        if (message.status == 0) {
            message.unreadCount = 0;
            messageAdapter.notifyItemChanged(position);
        }
        int unreadCount = 0;
        List<MessageEntity> entities = messageAdapter.getMessages();
        if (entities != null && !entities.isEmpty()) {
            // Only the existence of an unread row matters, so the scan stops at the first one
            // found.
            for (MessageEntity e : entities) {
                if (e.unreadCount > 0) {
                    unreadCount = e.unreadCount;
                    break;
                }
            }
        } else {
            unreadCount = 0;
        }
        Logger.debug(TAG, "markAsReadVisually unreadCount -->" + unreadCount);
        if (unreadCount == 0) { //如果所有的消息都已读
            clearRedPoint(0);
        }

        //  刷新底层数据持久化
        MessageManager.getInstance().loadMessages(pageNum, 0, new MessageManager.MessageListCallback() {
            @Override
            public void onMessagesLoaded(List<MessageEntity> entities, int messageType) {
                if (entities != null && entities.size() > 0) {
                    MessageListEntity entity = new MessageListEntity();
                    entity.msgs = new ArrayList<>();
                    for (MessageEntity e : entities) {
                        if (e.messageId == message.messageId) {
                            e.unreadCount = 0;
                        }
                        entity.msgs.add(e);
                    }
                    MessageManager.getInstance().cacheMessages(entity, 0);
                }
            }
        });
    }


    @Subscribe
    public void onChatEvent(ChatEvent chatEvent) {
        if (chatEvent != null) {
            Logger.debug("position", "------" + chatEvent.position);
            if (chatEvent.position == -1) {
                loadFirstPageData();
            } else {
                MessageEntity entity = messageAdapter.getMessage(chatEvent.position);
                if (entity != null) {
                    entity.text = chatEvent.content;
                    entity.createTime = "" + chatEvent.createTime;
                    messageAdapter.notifyItemChanged(chatEvent.position);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG + " :  onDestroy  -------->  ");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.info(TAG + " :  onAttach  --------> ");
    }

    private boolean isUserChanged() {
        return openId == null || !openId.equals(UserInfoUtil.getOpenId());
    }

    protected MessageAdapter createAdapter2() {
        // Rows go to itemClickListener2 and user taps to itemClickListener. adapter4 must exist
        // before onMessageListResponse, bindMessages or onItemClicked use it.
        adapter4 = new MessageAdapter(context);

		adapter4.setItemClickListener(itemClickListener2);
		adapter4.setUserClickListener(itemClickListener);
		return adapter4;
	}

    //子页面加载成功缓存数据后，刷新数据
    private void checkChildFragmentRefresh(){
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getBoolean("child_fragment_init_refresh")){
            hideLoading();
        }
    }

	private void requestMessageList() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            adapter4.setFooterState(1);
            tipsBar.showGthTip(ErrorMessages.getNetUnavailableMsg(context));
            if (adapter4.getDataCount() == 0) {
                stateView.setPageState(3);
            }
            setRefreshing(false);
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("openid", UserInfoUtil.getOpenId());
        dataMap.put("pageSize", "20");
        dataMap.put("pageNum", pageNum+"");
        dataMap.put("listType", "1");
        messageCall = apiService.getMessageList(SignUtil2.sign(context, dataMap));
        messageCall.enqueue(new ResponseCallback<MessageListEntity>() {
            @Override
            public void onResponse(MessageListEntity response) {
                onMessageListResponse(response);
            }

            @Override
            public void onFailure() {
                onRequestFailed();
            }
        });

    }

    /**
     * Mirrors onMessageListLoaded for adapter4, and calls notifyCategoryLoaded(1) after either
     * outcome while the fragment is added. Failure handling still calls onRequestFailed-style
     * rollback: a later page gets footer 3 and pageNum moves back.
     */
    public void onMessageListResponse(MessageListEntity res) {
        if (isAdded()) {
            setRefreshing(false);
            mSwipeRefreshLayout.setRefreshing(false);

            if (res != null && res.succeed()) {
                stateView.setPageState(0);
                bindMessages(res, true);
            } else {
                if (adapter4.getDataCount() == 0) {
                    stateView.setPageState(3);
                }

                if (pageNum == 1 && res != null
                        && !TextUtils.isEmpty(res.msg)) {
                    tipsBar.showArrowTip(res.msg);
                }
                if (pageNum > 1) {
                    adapter4.setFooterState(3);
                    pageNum--;
                }
            }
            notifyCategoryLoaded(1);
        }
    }

	/**
	 * Same paging rules as applyMessageList, with two differences: network data clears red point 1
	 * when hasUnread finds nothing, and stores KEY_MESSAGE_COMMENT_REFRESH_TIME and caches as type
	 * 1; a first page under 7 rows disables load-more instead of hiding the footer.
	 */
	private void bindMessages(MessageListEntity res, boolean isNetworkData) {
		if (res.msgs == null) {
			return;
		}

		if (pageNum == 1) {
			if (res.msgs.size() > 0) {
				ConcernRemarkManager.getInstance().fillNicknames(res.msgs);
				if (isNetworkData) {
					if (!hasUnread(res.msgs)) {
						clearRedPoint(1);
					}
					PrefsHelper.putLong2("KEY_MESSAGE_COMMENT_REFRESH_TIME", System.currentTimeMillis());
					MessageManager.getInstance().cacheMessages(res, 1);
				}
				adapter4.setMessages(res.msgs);
			} else if (isNetworkData) {
				//第一页并且不是缓存数据的时候才有下面的页面展示
				stateView.setPageState(2);
			}

			if (adapter4.getDataCount() >= 20) {
				adapter4.setFooterState(0);
			} else {
				if(res.msgs.size()>0){
					if(res.msgs.size()<7){
						adapter4.setLoadMoreEnabled(false);
					}else{
					    adapter4.setFooterState(2);
					}
				}else{
					adapter4.setFooterState(4);
				}
			}
		} else {
            // An empty later page also sets footer 2, so the footer is updated even when nothing
            // is appended.
            if (res.msgs.size() >= 20) {
				ConcernRemarkManager.getInstance().fillNicknames(res.msgs);
				adapter4.addMessages(res.msgs);
				adapter4.setFooterState(0);
			} else {
				if (res.msgs.size() > 0) {
					ConcernRemarkManager.getInstance().fillNicknames(res.msgs);
					adapter4.addMessages(res.msgs);
				}
				adapter4.setFooterState(2);
			}
		}
		// As in applyMessageList, the offline footer 1 overrides the footer chosen above.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			adapter4.setFooterState(1);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 某类消息（1 为评论）的一次加载结束，成功或失败都记一次；宿主页没有等这个通知的监听者
	 */
	protected void notifyCategoryLoaded(int categoryCode) {
		// Only logs the code; it has no other effect.
		DebugLog.logi(TAG2 + " :  category loaded  --------> " + categoryCode);
	}

	/**
	 * Unlike markAsReadVisually, it flips status instead of unreadCount and does not touch the
	 * cache. Example: with two unread rows, the first click leaves one and keeps the red point,
	 * and the second click clears red point 1.
	 */
	private void onItemClicked(MessageEntity item, int position) {
		if (item.status == 0) {
			item.status = 1;
			adapter4.notifyItemChanged(position);
		}

		int unread = 0;
		List<MessageEntity> compareMessage = adapter4.getMessages();
        if (compareMessage != null) {
			for (MessageEntity msg : compareMessage) {
				if (msg.status == 0) {
					unread++;
				}
			}
		}
		if (unread == 0) {
			clearRedPoint(1);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
        DebugLog.logi( TAG2 + " :  onDetach  -------->  ");
	}

    BaseCardAdapter.OnItemClickListener itemClickListener2 = new BaseCardAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Rows without a tagged MessageEntity are ignored. Marking read happens before the
            // branch, so dialog types are marked too.
            MessageEntity item = (MessageEntity) view.getTag();

            if (item != null) {
                onItemClicked(item, position);

                // TYPE_COMMENT, TYPE_REPLY and TYPE_MARK open the reply/view dialog; all other types
                // handle the click themselves.
                if (item.messageType == MessageEntity.TYPE_COMMENT
                        || item.messageType == MessageEntity.TYPE_REPLY
                        || item.messageType == MessageEntity.TYPE_MARK) {
                    showCommentOptions(item);
                } else {
                    item.handleClick(context, position);
                }
            }
        }
    };

    private void showCommentOptions(final MessageEntity message) {
        // articleType 0 with extra gets two options. Every other case, including a null extra,
        // gets a third option to open the article, so the later branches check extra themselves.
        if (message.extra != null && message.extra.articleType == 0) {
	        new AlertDialog.Builder(context, R.style.AlertDialogStyle).setItems(
	                new String[]{"回复评论", "查看评论"}, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        switch (which) {
	                            case 0:
	                                startReplyComment(message);
	                                break;
	
	                            case 1:
	                                // Viewing requires a non-empty reviewId, then opens
	                                // CommentActivity with the article and mark ids.
	                                if (TextUtils.isEmpty(message.extra.reviewId)) {
	                                    ToastUtils.showShortToast(context, "找不到该评论");
	                                } else {
	                                    CommentActivity.startWithArticleMark(context,
	                                            message.extra.articleId, message.extra.markId);
	                                }
	                                break;
	                        }
	                    }
	                }).show();
        } else {
            new AlertDialog.Builder(context, R.style.AlertDialogStyle).setItems(
                    new String[]{"回复评论", "查看评论", "查看原文"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    startReplyComment(message);
                                    break;

                                case 1:
                                    if (message.extra == null || TextUtils.isEmpty(message.extra.reviewId)) {
                                        ToastUtils.showShortToast(context, "找不到该评论");
                                    } else {
                                        CommentActivity.startWithArticleMark(context,
                                                message.extra.articleId, message.extra.markId);
                                    }
                                    break;
                                case 2:
                                    openArticle(message);
                                    break;
                            }
                        }
                    }).show();
        }
    }
    public void startReplyComment(MessageEntity message) {
        // Needs an attached activity and extra. The activity, not this fragment, starts the
        // activity with request code 2, so its own onActivityResult receives the result.
        // overridePendingTransition(0, 0) turns off the transition animation.
        Activity activity = getActivity();
        if (activity != null && message.extra != null) {
            Intent intent = new Intent(activity, InputForReplyCommentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(InputForReplyCommentActivity.EXTRA_REVIEW_ID,
                    message.extra.reviewId);
            bundle.putString("nickname", message.nickName);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 2);
            activity.overridePendingTransition(0, 0);
        }
    }
    public void openArticle(MessageEntity message) {
        // Does nothing when the message has no extra.
        if (message.extra != null) {
            ArticleDetailActivity.startArticleWithMark(context, message.extra.articleId, message.extra.markId);
        }
    }

    /**
     * 将列表中的未读消息标记为已读，并刷新对应条目
     */
    public void markAllAsRead() {
        // Walks every adapter position and skips those where getMessage returns null. It changes
        // status only and redraws each changed row, without clearing any red point or updating the
        // cache.
        if (adapter4 != null) {
            for (int i = 0; i <adapter4.getItemCount(); i++) {
                MessageEntity message = adapter4.getMessage(i);
                if (message != null && message.status == 0) {
                    message.status = 1;
                    adapter4.notifyItemChanged(i);
                }
            }
        }
    }
}
