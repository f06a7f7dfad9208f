/*
 * Shows a paged list of the signed-in user's messages for category 1, the code passed to every
 * MessageManager, red-point and request call here. onActivityCreated first binds the cached page
 * from MessageManager. hideLoading runs when the fragment becomes visible, on resume after a user
 * change, or from showError, and under a lock decides whether to refetch page 1.
 * requestMessageList sends a signed request for 20 items per page, and the callback goes to
 * onMessageListResponse or onRequestFailed; those undo a failed page increment and pass data to
 * bindMessages, which fills the adapter and sets footer and state views. Item clicks mark messages
 * read, clear the red point once none are unread, and for some message types open a
 * reply/view/article dialog.
 */
package com.cn21.android.news.ui.message.category;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
 * 评论
 */
public class MessageCategoryFragment extends MessageListFragment implements View.OnClickListener,LoadingView {
    private static final String TAG2 = MessageCategoryFragment.class.getSimpleName();
	/**
	 * Holds the most recently enqueued list request; each call of requestMessageList replaces it.
	 */
	private ApiCalls.ApiCall<MessageListEntity> messageCall;
	/**
	 * Set at the end of onCreateView; setUserVisibleHint checks it so hideLoading never runs
	 * before stateView exists.
	 */
	private boolean isViewCreated = false;
	/**
	 * Serialises the unread check and refresh decision in hideLoading.
	 */
	private final Object lock = new Object();
	private Handler handler = new Handler(Looper.getMainLooper());
    private MessageAdapter adapter4;
    /**
     * Open id captured in onCreate; isUserChanged compares it with the current one to detect a
     * switched or logged-out account.
     */
    private String openId;
    //第一次加载空页面，和请求巡找不到的页面
    private CommonStateView stateView;
    private CommonTipsBar tipsBar;

    @Override
    protected BaseCardAdapter createAdapter() {
        // Builds the MessageAdapter through createAdapter2 so the field adapter4 and the base
        // class use the same instance.
        return createAdapter2();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DebugLog.logi(TAG2 + "    --------> setUserVisibleHint  " + isVisibleToUser);
        // Visibility alone is not enough: stateView is only assigned in onCreateView, so an early
        // hint before view creation is skipped.
        if (isVisibleToUser){
            if (isViewCreated){
                hideLoading();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A different account than the one seen in onCreate means the list shown belongs to
        // someone else, so the refresh check in hideLoading is forced.
        if (isUserChanged()){
            hideLoading();
        }

    }

    @Override
    public void showLoading() {
        // Skips the request while a page load is already running, which avoids two overlapping
        // page-1 requests.
        if(!isRefreshing()){
            loadFirstPageData();
        }
    }

    @Override
    public void hideLoading() {
        DebugLog.logi(TAG2 + "     ------> onFragmentVisible() ");
        // Rows already on screen are marked read first, before any refetch replaces them.
        markAllAsRead();
        synchronized (lock) {
        	// Reads the unread flag inside the lock so that the check and the refresh decision run
        	// as one step.
        	boolean hasUnreadMsg = MessageManager.getInstance().hasUnread(1);
            try {
                // Refetches when there is unread mail, the account changed, or isNeedToUpdate says
                // so for the timestamp key written by bindMessages and a span of 600000 ms (ten
                // minutes).
                if (hasUnreadMsg || isUserChanged() || isNeedToUpdate("KEY_MESSAGE_COMMENT_REFRESH_TIME", 600000L)){
                    // With an empty list, the state view is switched to state 1 so the page does
                    // not look blank while page 1 loads.
                    if(adapter4.getDataCount()==0){
                        stateView.setPageState(1);
                    }
                    if(!isRefreshing()){
                        loadFirstPageData();
                    }
				}
                // The red point is cleared whether or not a refresh starts, since the user is now
                // looking at this list.
                clearRedPoint(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

    }

    @Override
    public void showError(){
        DebugLog.logi(TAG2 + "     ------> onFragmentVisibleFromNotificationBar()");
        hideLoading();
    }

    private boolean isUserChanged() {
        // Returns true when no id was captured or the current id differs; note the captured id is
        // only set in onCreate.
        return openId == null || !openId.equals(UserInfoUtil.getOpenId());
    }

    protected MessageAdapter createAdapter2() {
        adapter4 = new MessageAdapter(context);

		// Row clicks go to itemClickListener2, which opens the dialog or the message target, while
		// user clicks use the base class listener.
		adapter4.setItemClickListener(itemClickListener2);
		adapter4.setUserClickListener(itemClickListener);
		return adapter4;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.logi( TAG2 + " :  onCreate  -------->  ");
        openId = UserInfoUtil.getOpenId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		DebugLog.logi( TAG2 + " :  onCreateView  -------->  ");
		View view = inflater.inflate(R.layout.message_fragment_by_category, container, false);
        // Runs before context is set below, which is fine because the retry listener reads context
        // only when it fires.
        initStateView(view);
		context = getActivity();
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.common_f1);
        tipsBar = (CommonTipsBar) view.findViewById(R.id.common_tip_bar);
		// Registration here is paired with unregister in onDestroyView.
		BusProvider.register(this);
        isViewCreated = true;
		return view;
	}

    private void initStateView(View view) {
        stateView = (CommonStateView) view.findViewById(R.id.stateView);
        stateView.setPageFrom(1);
        stateView.setErrorListener(new CommonStateView.OnErrorListener() {
            @Override
            public void onRetry() {
                // Offline retries only show the network tip and leave the state view as it is;
                // online retries switch to state 1 and reload page 1.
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
		super.onActivityCreated(savedInstanceState);
		DebugLog.logi( TAG2 + " :  onActivityCreated  -------->  ");
		setOnRefreshListener();
        setLoadMoreListener();
        SpacingDividerDecoration spacingDecoration = new SpacingDividerDecoration(getActivity(), R.drawable.item_divider);
        spacingDecoration.setDividerHeight(DividerLineView.getLineHeight(context));
        recyclerView.addItemDecoration(spacingDecoration);
        // Shows cached data before any network request, so the list is filled even when offline.
        loadCachedMessages();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.logi( TAG2 + " :  onSaveInstanceState  -------->  ");
        // Saves the category code 1 under "categoryCode".
        outState.putInt("categoryCode", 1);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        DebugLog.logi( TAG2 + " :  onViewStateRestored  -------->  ");
    }
    private void loadCachedMessages() {
    	// Starts in state 1; the callback moves to state 0 only if the cache returned at least one
    	// message.
    	stateView.setPageState(1);
        MessageManager.getInstance().loadMessages(pageNum, 1, new MessageManager.MessageListCallback() {
            @Override
            public void onMessagesLoaded(List<MessageEntity> msgs, int resultCode) {
                if (msgs != null && msgs.size() > 0) {
                	stateView.setPageState(0);
                    MessageListEntity listEntity = new MessageListEntity();
                    listEntity.msgs = msgs;
                    // false marks the data as cached, so bindMessages neither saves the refresh
                    // time nor caches it again.
                    bindMessages(listEntity, false);
                }
                // Called whether or not the cache had data, so a requested initial refresh still
                // happens on an empty cache.
                checkChildFragmentRefresh();
            }
        });
    }

    //子页面加载成功缓存数据后，刷新数据
    private void checkChildFragmentRefresh(){
        Bundle bundle = getArguments();
        // Only hosts that pass "child_fragment_init_refresh" as true get an immediate refresh
        // check once the cache has been bound.
        if (bundle != null && bundle.getBoolean("child_fragment_init_refresh")){
            hideLoading();
        }
    }


	@Override
	protected void loadFirstPageData() {
        // The flag is set first so that showLoading and hideLoading, which check isRefreshing, do
        // not start a second load meanwhile.
        setRefreshing(true);
        DebugLog.logi("dong", "loadFirstPageData()---------------> ");
        if (!LoginManager.isLoggedIn()) {
            // When logged out, both the fragment flag and the swipe spinner are reset, since no
            // request will finish to clear them.
            setRefreshing(false);
            mSwipeRefreshLayout.setRefreshing(false);
            stateView.setPageState(2);//LOGIN 页的显示
            return;
        }
		// Resets paging so bindMessages treats the result as a fresh first page that replaces the
		// list.
		pageNum = 1;
        mSwipeRefreshLayout.setRefreshing(true);
		requestMessageList();
	}

	@Override
	protected void loadMoreData2() {
        DebugLog.logi("dong", "loadMorePageData()---------------> ");
		// Advanced before the request; onRequestFailed and onMessageListResponse step it back on
		// failure so a retry asks for the same page.
		pageNum++;
        setRefreshing(true);
        requestMessageList();
	}

	private void requestMessageList() {
        // Offline: the footer goes to state 1, a tip is shown, the full-page state 3 appears only
        // if nothing is listed, and both refresh flags are cleared.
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
        // The parameter map is signed as a whole, so every entry, including pageNum as a string,
        // must be added before this call.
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
	
	public void onRequestFailed(){
		// Reported before the isAdded check, so the host hears of the finished load even after the
		// fragment is detached.
		notifyCategoryLoaded(1);
        // Callbacks may arrive after the fragment left its activity; view and context work is
        // skipped then.
        if (isAdded()) {
            tipsBar.showArrowTip(ErrorMessages.getServiceFailMsg(context));
            setRefreshing(false);
            mSwipeRefreshLayout.setRefreshing(false);
            // Undoes the increment from loadMoreData2; e.g. a failed load of page 3 sets pageNum
            // back to 2, while page 1 stays 1.
            if (pageNum > 1)
                pageNum--;
            adapter4.setFooterState(3);
            if (adapter4.getDataCount() == 0) {
                stateView.setPageState(3);
            }
        }
	}

    public void onMessageListResponse(MessageListEntity res) {
        if (isAdded()) {
            setRefreshing(false);
            mSwipeRefreshLayout.setRefreshing(false);

            // Only a non-null response that reports success is bound; anything else counts as a
            // failed load.
            if (res != null && res.succeed()) {
                stateView.setPageState(0);
                bindMessages(res, true);
            } else {
                if (adapter4.getDataCount() == 0) {
                    stateView.setPageState(3);
                }

                // The server message is shown only for page 1 failures; later pages signal failure
                // through footer state 3 instead.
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

	private void bindMessages(MessageListEntity res, boolean isNetworkData) {
		// A null list leaves the adapter, footer and state view unchanged.
		if (res.msgs == null) {
			return;
		}

		// Page 1 replaces the adapter contents; later pages append.
		if (pageNum == 1) {
			if (res.msgs.size() > 0) {
				ConcernRemarkManager.getInstance().fillNicknames(res.msgs);
				if (isNetworkData) {
					// Network page 1 with no unread item means no red point is needed for this
					// category.
					if (!hasUnread(res.msgs)) {
						clearRedPoint(1);
					}
					// Stores the refresh time read by isNeedToUpdate in hideLoading and caches
					// page 1 for loadCachedMessages.
					PrefsHelper.putLong2("KEY_MESSAGE_COMMENT_REFRESH_TIME", System.currentTimeMillis());
					MessageManager.getInstance().cacheMessages(res, 1);
				}
				adapter4.setMessages(res.msgs);
			} else if (isNetworkData) {
				//第一页并且不是缓存数据的时候才有下面的页面展示
				stateView.setPageState(2);
			}

			// Footer for page 1: 20 or more rows gets state 0; 7 to 19 rows gets state 2; 1 to 6
			// rows turns load-more off; zero rows gets state 4. E.g. 12 rows gives state 2, 5 rows
			// disables load-more.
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
            // A full later page of 20 keeps footer state 0; e.g. 8 rows are appended and the
            // footer goes to state 2, and zero rows append nothing but still set state 2.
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
		// Checked last so that an offline device always ends with footer state 1, overriding the
		// states set above.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			adapter4.setFooterState(1);
		}
	}



	@Override
	public void onClick(View v) {
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BusProvider.unregister(this);
		DebugLog.logi( TAG2 + " :  onDestroyView  -------->  ");
	}


	private void onItemClicked(MessageEntity item, int position) {
		// Status 0 counts as unread; the row is redrawn only when its status actually changes.
		if (item.status == 0) {
			item.status = 1;
			adapter4.notifyItemChanged(position);
		}

		int unread = 0;
		// Counts unread rows left in the whole list after this click; the red point is cleared
		// only when that count is zero.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
        DebugLog.logi( TAG2 +" :  onDestroy  --------> ");
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.logi( TAG2 + " :  onAttach  -------->  ");
    }

    /**
     * Row views carry their MessageEntity as the tag; a row without a tag does nothing.
     */
    BaseCardAdapter.OnItemClickListener itemClickListener2 = new BaseCardAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            MessageEntity item = (MessageEntity) view.getTag();

            if (item != null) {
                onItemClicked(item, position);

                // Types 2, 3 and 2800 get the comment dialog; every other type handles its own
                // click through handleClick.
                if (item.messageType == 2
                        || item.messageType == 3
                        || item.messageType == 2800) {
                    showCommentOptions(item);
                } else {
                    item.handleClick(context, position);
                }
            }
        }
    };

    private void showCommentOptions(final MessageEntity message) {
        // articleType 0 offers only reply and view comment; any other article type, or a message
        // with no extra, also offers opening the article.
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
	                                // extra is known non-null in this branch, so only an empty
	                                // reviewId stops opening the comment page.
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
                                    // extra can be null in this branch, so it is checked before
                                    // reviewId is read.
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
        Activity activity = getActivity();
        // Does nothing when the fragment is detached or the message has no extra; the result with
        // request code 2 is delivered to the activity, not this fragment.
        if (activity != null && message.extra != null) {
            Intent intent = new Intent(activity, InputForReplyCommentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(InputForReplyCommentActivity.EXTRA_REVIEW_ID,
                    message.extra.reviewId);
            bundle.putString("nickname", message.nickName);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 2);
            // Passing 0 for both animations turns off the transition when the reply screen opens.
            activity.overridePendingTransition(0, 0);
        }
    }
    public void openArticle(MessageEntity message) {
        // Without extra there is no article id, so the click is ignored.
        if (message.extra != null) {
            ArticleDetailActivity.startArticleWithMark(context, message.extra.articleId, message.extra.markId);
        }
    }

    /**
     * 将列表中的未读消息标记为已读，并刷新对应条目
     */
    public void markAllAsRead() {
        if (adapter4 != null) {
            // Iterates getItemCount, which may include non-message rows; getMessage can return
            // null for those, and that case is skipped.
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
