/*
 * Shows the comment list for one article, loads it page by page, and lets a logged-in user post a
 * new comment, reply to an existing one, or like or unlike a comment. loadComments sends a paged
 * request and onCommentListLoaded passes each page to CommentManager. The adapter is filled only
 * inside the CommentListener callbacks that this activity registers with CommentManager:
 * onCommentsLoaded appends pages and onCommentAdded inserts a posted comment. submitComment
 * chooses postComment or replyComment from replyReviewId, and the success handlers build a local
 * CommentEntity, post a CommentEvent and pass the entity to CommentManager. The loading and
 * canSubmit flags block duplicate list requests and duplicate submissions while a request is in
 * flight.
 */
package com.cn21.android.news.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.CommentListener;
import com.cn21.android.news.manage.CommentManager;
import com.cn21.android.news.material.event.CommentEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.CommentArticleInfoEntity;
import com.cn21.android.news.model.CommentEntity;
import com.cn21.android.news.model.CommentListRes;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.ImageLoader2;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.CommentAdapter;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.cn21.android.news.view.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * context, recyclerView, layoutManager, apiService, showTip, setLoadMoreEnabled and
 * setUpScrollListener are not declared here and come from BaseActivity2.
 */
public class CommentActivity extends BaseActivity2 implements View.OnClickListener {
	/**
	 * Only the value "message", set by startWithArticle, lets bindArticleHeader show the article
	 * header.
	 */
	private String pageFrom;
	ImageView sendButton;
	EditText commentInput;
	/**
	 * State 0 is set when the adapter has rows, 1 while the first page loads, 2 when the first
	 * page comes back empty, and 3 after a failure with nothing shown.
	 */
	CommonStateView stateView;
	private View articleInfoView;
	View inputPanel;
	String articleId;
	public CommentAdapter adapter;

	// 接口
	private retrofit2.Call<CommentListRes> commentListCall;
	/**
	 * Each new request overwrites the previous Call reference in these fields.
	 */
	private retrofit2.Call<CommentEntity> postCall;
	private retrofit2.Call<CommentEntity> replyCall;
	private retrofit2.Call<BaseEntity> likeCall;

	/**
	 * A returned page shorter than this sets noMoreData.
	 */
	private final int pageSize = 20;
	/**
	 * Number of pages already handed to the adapter, so a request asks for pageNo pageIndex + 1.
	 * From 0, the first request asks for page 1.
	 */
	int pageIndex = 0;
	private boolean noMoreData = false;

	/**
	 * Any value other than -1 makes submitComment send a reply to that review instead of a new
	 * comment.
	 */
	private long replyReviewId = -1;// 默认值为-1
	/**
	 * replyNickname and replyContent are copied into the parent of the local entity built by
	 * onReplyPosted.
	 */
	private String replyNickname = "";
	private String replyContent = "";
	private boolean openKeyboard;
	/**
	 * Saved when the input panel is tapped, restored into the input whenever it gains focus, and
	 * cleared once a submission passes validation.
	 */
	String draft = "";
	private int articleType = -1;
	/**
	 * True from the moment a list request starts until its result or failure is handled;
	 * loadComments returns at once while it is set.
	 */
	public boolean loading;
	/**
	 * False from the moment a comment or reply is sent until a failure callback, an unsuccessful
	 * response or onCommentAdded sets it back.
	 */
	public boolean canSubmit = true;
	private ProgressDialog progressDialog;
	private CommentListener commentListener;
	/**
	 * Static, so it records which instance registered last with CommentManager. onDestroy of an
	 * older instance can then leave a newer instance's listener in place.
	 */
	private static CommentListener activeCommentListener;

	/**
	 * Marks pageFrom as "message" so the article header can appear. A non-Activity context needs
	 * FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	public static void startWithArticle(Context context, String articleId) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra("articleId", articleId);
		intent.putExtra("pageFrom", "message");
		if (context instanceof Activity) {
			ActivityUtils.startActivity((Activity) context, intent);
		}
		else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}


	/**
	 * Sets no pageFrom, so the article header stays hidden. openKeyboard makes onCreate focus the
	 * input shortly after start.
	 */
	public static void startWithKeyboard(Context context, String articleId, boolean openKeyboard) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra("articleId", articleId);
		intent.putExtra("isOpenKeyboard", openKeyboard);
		if (context instanceof Activity) {
			ActivityUtils.startActivity((Activity) context, intent);
		}
		else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Always drops the reply target, so the next send is a top-level comment. Clearing the text
	 * and restoring the default hint are each optional.
	 */
	private void resetInput(boolean clearText, boolean resetHint) {
		hideKeyboard();
		commentInput.clearFocus();
		replyReviewId = -1;
		replyNickname = "";
		replyContent = "";
		if (clearText) {
			commentInput.setText("");
		}
		if (resetHint) {
			String hint = getResources().getString(R.string.comment_hint);
			commentInput.setHint(hint);
		}

	}

	/**
	 * Runs for every successful page, not only the first. The header shows only when the response
	 * has an article and pageFrom is "message"; otherwise it is hidden.
	 */
	private void bindArticleHeader(CommentListRes listRes) {
		if(listRes == null){
			return;
		}
		CommentArticleInfoEntity articleInfo = listRes.article;
		if (articleInfo != null && "message".equals(pageFrom)) {
			articleType = articleInfo.articleType;
			articleInfoView.setVisibility(View.VISIBLE);

			TextView commentTxt = (TextView) findViewById(R.id.list_item_comment_txt);
			ImageView imgImageView = (ImageView) findViewById(R.id.list_item_img_iv);
			TextView readNum = (TextView) findViewById(R.id.list_item_comment_read_num);

			// Concatenating with "" turns a null title into the text "null" rather than passing
			// null.
			commentTxt.setText(articleInfo.title + "");
			// Only the first thumbnail is loaded. A null or empty list falls back to the default
			// drawable.
			if (articleInfo.thumbPicList != null && articleInfo.thumbPicList.size() > 0) {
				ImageLoader2.loadImage(context, articleInfo.thumbPicList.get(0), imgImageView);
			}
			else {
				imgImageView.setImageResource(R.drawable.default_article_item_thumb);
			}
			readNum.setText(articleInfo.readNum + "阅读");
		}
		else {
			articleInfoView.setVisibility(View.GONE);
		}
	}

	/**
	 * The left button hides the keyboard before closing, so the keyboard does not stay up over the
	 * closing animation.
	 */
	private void initToolBar() {
		ToolBarView toolBarView = (ToolBarView) findViewById(R.id.toolbar_view);
		setSupportActionBar(toolBarView);
		toolBarView.setCenterTitleTxt(getResources().getString(R.string.comment_center_title));

		toolBarView.setRightTxtVisibility(View.GONE);

		toolBarView.setClickListener(new ToolBarListener() {
			@Override
			public void onLeftClick() {
				hideKeyboard();
				closeActivity();
			}

			@Override
			public void onRightClick() {
			}

			@Override
			public void onTitleClick() {

			}
		});
	}


	@SuppressLint("InflateParams")
	private void initViews() {
		stateView = (CommonStateView) findViewById(R.id.my_favorite_state_view);
		stateView.setPageFrom(3);
		stateView.setErrorListener(new ErrorRetryListener() {
			@Override
			public void onRetry() {
				// In the empty state (2) a tap opens the input for the first comment. In the error
				// state (3) it reloads only when the network is up, after switching to state 1.
				// Other states are ignored.
				switch (stateView.getPageState()) {
					case 2:
						focusInput();
						break;
					case 3:
						if (!NetworkUtils.isNetworkAvailable(CommentActivity.this)) {
							showTip(getString(R.string.net2none));
						}
						else {
							stateView.setPageState(1);
							loadComments();
						}
						break;
				}
			}
		});

		recyclerView = (RecyclerView) findViewById(R.id.commentRecyclerView);
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);

		// The adapter starts with no rows. Its footer click asks for the next page through
		// loadComments, which returns at once if a load is running or no pages remain.
		adapter = new CommentAdapter(this, new ArrayList<CommentEntity>());
		adapter.setFooterState(0);
		adapter.setOnFooterClickListener(new OnItemClickListener2() {
			@Override
			public void onItemClick(View view, int position) {
				loadComments();
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(context));
		setUpScrollListener();

		sendButton = (ImageView) findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);
		// Send starts disabled.
		sendButton.setEnabled(false);

		commentInput = (EditText) findViewById(R.id.comment);
		commentInput.addTextChangedListener(new CommentTextWatcher2(this));
		commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus replaces whatever the input holds with the saved draft. This
				// includes focus taken by startReply and focusInput.
				if (hasFocus) {
					inputPanel.setVisibility(View.VISIBLE);
					commentInput.setText(draft);
				}
			}
		});

		//关联文章布局
		articleInfoView = findViewById(R.id.article_info_item_layout);
		articleInfoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArticleDetailActivity.start(context, articleId);
			}
		});

		// Tapping the panel hides it, keeps the typed text as the draft and empties the input; see
		// onClick.
		inputPanel = findViewById(R.id.input_panel);
		inputPanel.setOnClickListener(this);
	}

	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the input's window token, so this works only after the input is attached to the
		// window.
		imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.send_btn:
				submitComment();
				break;
			case R.id.input_panel:
				inputPanel.setVisibility(View.INVISIBLE);
				// The draft must be read before resetInput clears the text, or the saved draft
				// would always be empty.
				draft = commentInput.getText().toString();
				resetInput(true, true);
				break;
		}
	}

	/**
	 * Checks run in order: the in-flight guard, then network, then login, then empty content. If
	 * the user is not logged in, login starts with code 4, and onActivityResult calls this method
	 * again after a successful login, so the typed text is sent without retyping.
	 */
	private void submitComment() {
		if (!canSubmit || loading) {
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(this)) {
			showTip(getString(R.string.net2none));
		}
		else if (!LoginUtils.isLoggedIn()) {
			DisplayUtils.hideSoftInput(this, commentInput);
			LoginUtils.startLogin(CommentActivity.this, 4, true);
		}
		else {
			Editable content = commentInput.getText();
			// Emptiness is tested on the trimmed text, but contentStr is sent untrimmed; "  hi "
			// goes out as "  hi ".
			if (content == null || "".equals(content.toString().trim())) {
				ToastUtils.showToast(this, "请输入内容");
				return;
			}
			// Clearing the draft here means a later focus change does not bring back text that has
			// already been sent.
			draft = "";
			showProgress();
			canSubmit = false;
			final String contentStr = content.toString();

			if (replyReviewId == -1) {
				Map<String, String> params = new HashMap<>();
				params.put("openid", AccountUtils.getOpenId());
				params.put("timestamp", String.valueOf(System.currentTimeMillis()));
				// articleId and content are put into the map returned by buildSignedParams after
				// it has run.
				params = RequestParamUtils.buildSignedParams(this, params);
				params.put("articleId", articleId);
				params.put("content", contentStr);
				postCall = apiService.postComment(params);
				postCall.enqueue(new ApiCallback<CommentEntity>() {
					@Override
					public void onFailure() {
						// Once the activity is finishing, the callback leaves the dialog and
						// canSubmit untouched.
						if (isFinishing()) return;
						dismissProgress();
						ToastUtils.showToast(CommentActivity.this, "评论失败");
						canSubmit = true;
					}

					@Override
					public void onSuccess(CommentEntity entity) {
						onCommentPosted(entity, contentStr);
					}
				});
			}
			else {
				Map<String, String> params = new HashMap<>();
				params.put("openid", AccountUtils.getOpenId());
				params.put("timestamp", String.valueOf(System.currentTimeMillis()));
				params = RequestParamUtils.buildSignedParams(this, params);
				params.put("reviewId", String.valueOf(replyReviewId));
				params.put("content", contentStr);
				replyCall = apiService.replyComment(params);
				replyCall.enqueue(new ApiCallback<CommentEntity>() {
					@Override
					public void onFailure() {
						if (isFinishing()) return;
						dismissProgress();
						ToastUtils.showToast(CommentActivity.this, "回复失败");
						canSubmit = true;
					}

					@Override
					public void onSuccess(CommentEntity entity) {
						onReplyPosted(entity, contentStr);
					}
				});
			}
		}
	}

	/**
	 * overridePendingTransition must follow finish directly for the slide-down exit to replace the
	 * default animation.
	 */
	protected final void closeActivity() {
		CommentActivity.this.finish();
		CommentActivity.this.overridePendingTransition(0, R.anim.slide_down_out);
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comment);
		// Assigned before initToolBar and initViews, which use context.
		context = this;

		initToolBar();
		Intent intent = getIntent();
		if (intent != null) {
			articleId = intent.getStringExtra("articleId");
			pageFrom = intent.getStringExtra("pageFrom");
			openKeyboard = intent.getBooleanExtra("isOpenKeyboard", false);
		}

		// The listener is created and registered before the first loadComments, so the first
		// page's results reach this instance.
		commentListener = new CommentListener() {
			@Override
			public void onCommentAdded(CommentEntity entity) {

				if (entity != null) {
					// Emptiness is checked before adding, so only the first comment clears the
					// empty state.
					if (adapter.isEmpty()) {
						stateView.setPageState(0);
					}
					adapter.addComment(entity);
					adapter.notifyDataSetChanged();
					resetInput(true, true);
					ToastUtils.showToast(CommentActivity.this, "评论成功");
				}
				// Reset even for a null entity, so a null notification still unblocks the send
				// button.
				canSubmit = true;
			}

			@Override
			public void onCommentsLoaded(List<CommentEntity> commentList) {

				// Only an empty first page shows the empty state, and stateView then handles its
				// own clicks. Any other result, including an empty later page, counts as a page:
				// for pages of 20, 20 and 5, pageIndex ends at 3.
				if (pageIndex == 0 && (commentList == null || commentList.size() == 0)) {
					stateView.setPageState(2);
					stateView.setClickable(true);
					stateView.setOnClickListener(stateView);
				}
				else {
					stateView.setPageState(0);
					pageIndex++;
					adapter.addComments(commentList);
					adapter.notifyDataSetChanged();
				}
				loading = false;
			}
		};
		registerCommentListener();


		initViews();
		loadComments();
		// Focusing is posted 100 ms later through the input rather than run inside onCreate.
		// Without the flag, the window keeps the keyboard hidden and resizes for it.
		if (openKeyboard) {
			commentInput.postDelayed(new Runnable() {
				@Override
				public void run() {
					focusInput();
				}
			}, 100);
		}
		else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Called in both onCreate and onResume, so whichever instance resumed last receives
	 * CommentManager callbacks.
	 */
	private void registerCommentListener() {
		activeCommentListener = commentListener;
		CommentManager.getInstance().setCommentListener(commentListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerCommentListener();
	}

	@Override
	protected void onDestroy() {
		// Clears the manager only if this instance is still the active one. Otherwise it would
		// remove a newer instance's listener.
		if (activeCommentListener == commentListener) {
			activeCommentListener = null;
			CommentManager.getInstance().setCommentListener(null);
		}
		super.onDestroy();
	}

	/**
	 * Requesting focus also triggers the focus listener, which restores the draft. The hint
	 * changes to the reply form, and the reply target stays set until resetInput.
	 */
	public void startReply(long reviewId, String nickname, String brief) {
		replyReviewId = reviewId;
		replyNickname = nickname;
		replyContent = brief;
		commentInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
		String hint = "回复" + nickname;
		commentInput.setHint(hint);
	}

	/**
	 * isSupport true sends type "1" and false sends "2". Here buildSignedParams runs on an empty
	 * map and every field is added afterwards. The response and the row's views go back to the
	 * adapter, which updates the icon and count.
	 */
	public void supportComment(final long reviewId, String identity, final int position, final ImageView supportIV, final TextView supportNumTV, final boolean isSupport) {
		final String reviewIdStr = String.valueOf(reviewId);
		final String typeStr = isSupport ? "1" : "2";
		Map<String, String> params = new HashMap<>();
		params = RequestParamUtils.buildSignedParams(this, params);
		params.put("openid", AccountUtils.getOpenId());
		params.put("reviewId", reviewIdStr);
		params.put("type", typeStr);
		params.put("articleId", articleId);
		likeCall = apiService.supportComment(params);
		likeCall.enqueue(new ApiCallback<BaseEntity>() {
			@Override
			public void onFailure() {
				if (isFinishing()) return;
				adapter.onSupportFailed(supportIV);
			}

			@Override
			public void onSuccess(BaseEntity entity) {
				if (isFinishing()) return;
				adapter.onSupportResult(entity, reviewId, position, supportIV, supportNumTV, isSupport);
			}
		});

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A login code of 4 matches the login started by submitComment, so only that flow
		// resubmits.
		if (resultCode == 200) {
			int loginTo = data.getIntExtra("login_to", 0);

			//登陆成功回调
			int loginState = data.getIntExtra("login_state", -1);
			if (loginState == 1 && loginTo == 4) {
				submitComment();
			}
		}
	}

	@Override
	protected void onRefresh() {
		loadComments();
	}

	/**
	 * Restores the default hint but leaves any reply target set by startReply in place.
	 */
	public void focusInput() {
		commentInput.setFocusable(true);
		commentInput.setFocusableInTouchMode(true);
		commentInput.requestFocus();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
		String hint = getResources().getString(R.string.comment_hint);
		commentInput.setHint(hint);
	}

	@Override
	public void setFooterVisible(int visibility) {
		// Only View.VISIBLE shows the footer; GONE and INVISIBLE both hide it.
		adapter.setFooterVisible(visibility == View.VISIBLE);
	}

	@Override
	protected void loadComments() {
		if (loading) return;
		loading = true;
		if (!NetworkUtils.isNetworkAvailable(this)) {
			if (adapter.isEmpty()) {
				stateView.setPageState(3);
			}
			else {
				stateView.setPageState(0);
			}
			showTip(getString(R.string.net2none));
			loading = false;
			return;
		}
		else if (adapter.isEmpty()) {
			stateView.setPageState(1);

		}
		else {
			stateView.setPageState(0);
			if (noMoreData) {
				loading = false;
				return;
			}
		}

		Map<String, String> params = new HashMap<>();
		params.put("articleId", articleId);
		params.put("pageNo", String.valueOf(pageIndex + 1));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("order", "new");
		RequestParamUtils.appendCommonParams(this, params);
		commentListCall = apiService.getCommentList(params);
		commentListCall.enqueue(new ApiCallback<CommentListRes>() {
			@Override
			public void onFailure() {
				onLoadFailed();
			}

			@Override
			public void onSuccess(CommentListRes entity) {
				onCommentListLoaded(entity);
			}
		});
	}

	/**
	 * Only reviewId is taken from the response. Content, time, parent and author are filled
	 * locally, and the author name falls back to a fixed default when the account has none.
	 */
	public void onReplyPosted(CommentEntity entity, String contentStr) {
		if (isFinishing()) return;
		dismissProgress();
		if (entity == null) {
			canSubmit = true;
		}
		else if (entity.succeed()) {
			CommentEntity commentEntity = new CommentEntity();
			commentEntity.reviewId = entity.reviewId;
			commentEntity.reviewContent = contentStr;
			commentEntity.parent = new CommentEntity();
			commentEntity.parent.reviewContent = replyContent;
			commentEntity.parent.user = new CommentEntity.User();
			commentEntity.parent.user.nickName = replyNickname;
			commentEntity.createTime = System.currentTimeMillis();
			commentEntity.supportNum = 0;
			commentEntity.user = new CommentEntity.User();
			commentEntity.user.iconUrl = AccountUtils.getIconUrl();
			commentEntity.user.openid = AccountUtils.getOpenId();
			commentEntity.user.roles = AccountUtils.getRoles();
			String accountName = AccountUtils.getNickName();
			if (accountName != null && !"".equals(accountName)) {
				commentEntity.user.nickName = accountName;
			}
			else {
				commentEntity.user.nickName = "21CN网友";
			}

			//评论成功以后发送评论事件
			CommentEvent commentEvent = new CommentEvent();
			commentEvent.articleId = articleId;
			// replyReviewId still holds the target here, because resetInput runs only later in
			// onCommentAdded.
			commentEvent.reviewId = String.valueOf(replyReviewId);
			EventBusHelper.post(commentEvent);

			// The adapter update, input reset and canSubmit reset happen when CommentManager
			// notifies onCommentAdded.
			CommentManager.getInstance().addComment(commentEntity, articleId);
		}
		else {
			ToastUtils.showToast(this, entity.msg);
			canSubmit = true;
		}
	}

	public void onCommentListLoaded(CommentListRes listRes) {
		// loading is cleared even on this early return, so a later load is not blocked.
		if (isFinishing()) {
			loading = false;
			return;
		}

		// A null response, an unsuccessful response or a missing list counts as failure. The
		// server's message is shown when a response exists.
		if (listRes == null || !listRes.succeed() || listRes.list == null) {
			if (adapter.isEmpty()) {
				stateView.setPageState(3);
			}
			else {
				stateView.setPageState(0);
			}
			if (listRes != null) {
				showTip(listRes.msg);
			}
			else {
				showTip("加载失败");
			}
			setFooterVisible(View.GONE);
		}
		else {
            //文章关联布局更新
			bindArticleHeader(listRes);

			List<CommentEntity> commentList = listRes.list;
			// A full page of 20 means more may follow and the footer stays visible. A page of 7
			// ends paging, hides the footer and disables load-more.
			noMoreData = listRes.list.size() < pageSize;
			if (!noMoreData) {
				setFooterVisible(View.VISIBLE);
				CommentManager.getInstance().addComments(commentList, articleId);
			}
			else { //没有更多数据
				CommentManager.getInstance().addComments(commentList, articleId);
				setFooterVisible(View.GONE);
				setLoadMoreEnabled(false);
			}
		}
		loading = false;
	}

	public void onLoadFailed() {
		// Unlike onCommentListLoaded, this returns without clearing loading when the activity is
		// finishing.
		if (isFinishing()) return;
		if (adapter.isEmpty()) {
			stateView.setPageState(3);
		}
		else
			stateView.setPageState(0);
		showTip(getString(R.string.common_no_reachable));
		setFooterVisible(View.GONE);
		loading = false;
	}

	/**
	 * Same flow as onReplyPosted but without a parent entry, and the event carries no reviewId.
	 */
	public void onCommentPosted(CommentEntity entity, String contentStr) {
		if (isFinishing()) return;
		dismissProgress();
		if (entity == null) {
			canSubmit = true;
		}
		else if (entity.succeed()) {
			CommentEntity commentEntity = new CommentEntity();
			commentEntity.reviewId = entity.reviewId;
			commentEntity.reviewContent = contentStr;
			commentEntity.createTime = System.currentTimeMillis();
			commentEntity.supportNum = 0;
			commentEntity.user = new CommentEntity.User();
			commentEntity.user.iconUrl = AccountUtils.getIconUrl();
			commentEntity.user.openid = AccountUtils.getOpenId();
			commentEntity.user.roles = AccountUtils.getRoles();
			String accountName = AccountUtils.getNickName();
			if (accountName != null && !"".equals(accountName)) {
				commentEntity.user.nickName = accountName;
			}
			else {
				commentEntity.user.nickName = "21CN网友";
			}

			//评论成功以后发送评论事件
			CommentEvent commentEvent = new CommentEvent();
			commentEvent.articleId = articleId;
			EventBusHelper.post(commentEvent);

			CommentManager.getInstance().addComment(commentEntity, articleId);
		}
		else {
			ToastUtils.showToast(this, entity.msg);
			canSubmit = true;
		}

	}

	/**
	 * A single dialog is reused across submissions. It is cancelable, so back can close it while
	 * the request runs, and canSubmit stays false until the callback.
	 */
	protected void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.comment_submitting));
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		return;
	}

	final void dismissProgress() {
		// Does nothing when the dialog was never created or is already hidden, so both failure and
		// success paths can call it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
