/*
 * Shows pending submitted articles in a pager so a reviewer can adopt or reject them one after
 * another, and reports the results to the caller when it closes. Entry comes either with a single
 * submit id (author details arrive later through updateUserInfo) or with a list and a start
 * position. Adopting calls AuditManager with an AdoptCallback; rejecting opens a RejectDialog
 * whose choices call auditWithReason with a RejectCallback or open the reason page. Each finished
 * or failed audit moves the article's submit id into passedSubmitIds or rejectedSubmitIds and
 * removes it from articles, and finishWithResult returns both lists once the list is empty or the
 * user leaves. The loading flag blocks new audits while a request is in flight.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.pager.AuditArticlePagerAdapter;
import com.cn21.android.news.manage.audit.AuditCallback;
import com.cn21.android.news.manage.audit.AuditManager;
import com.cn21.android.news.model.AuditArticleEntity;
import com.cn21.android.news.model.AuditTopicEntity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.utils.ImageLoader2;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.article.RejectDialog;
import com.cn21.android.news.view.article.RejectListener;
import com.cn21.ued.apm.util.UEDAgent;

import java.util.ArrayList;

/**
 * Description 文章审核详情页(可连续审核多篇)
 */
public class AuditArticleDetailActivity extends BaseActivity
		implements View.OnClickListener {
	private static int LIST_ENTER = 1;
	private static int SINGLE_ENTER = 2;

	/**
	 * Opens the page for one submission with request code 3000. From a non-Activity context there
	 * is no result to return, so the page starts in a new task instead.
	 */
	public static void start(Context context, String tpId, String submitId,
			int from) {
		Intent i1 = new Intent(context, AuditArticleDetailActivity.class);
		i1.putExtra("key_submit_id", submitId);
		i1.putExtra("key_tp_id", tpId);
		i1.putExtra("key_from", from);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(i1, 3000);
			((Activity) context).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		} else {
			i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i1);
		}
	}

	/**
	 * Opens the page over a list of articles starting at curPosition, with request code 3001. The
	 * list uses the same extra key that finishWithResult later uses for the passed submit ids.
	 */
	public static void startWithArticles(Context context,
			ArrayList<AuditArticleEntity> articles, int curPosition, int from) {
		Intent i1 = new Intent(context, AuditArticleDetailActivity.class);
		i1.putParcelableArrayListExtra("key_pass_article_list", articles);
		i1.putExtra("key_position", curPosition);
		i1.putExtra("key_from", from);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(i1,
					3001);
			((Activity) context).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		} else {
			i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i1);
		}
	}

	private ImageView prevButton;
	private ImageView nextButton;
	private TextView adoptButton;
	private TextView refuseButton;
	private AuditArticlePagerAdapter pagerAdapter;
	private ArrayList<AuditArticleEntity> articles;
	/**
	 * Index into articles that the pager shows first; it stays 0 unless the list entry supplies a
	 * position.
	 */
	private int currentPosition;
	/**
	 * Submit ids collected for the result Intent; both lists are created lazily on first use.
	 */
	private ArrayList<String> passedSubmitIds;
	private ArrayList<String> rejectedSubmitIds;
	private ViewPager viewPager;

	private ImageView backButton;
	private TextView nicknameText;
	private TextView userInfoText;
	private ImageView avatarImage;
	private int fromPage;
	private ImageView roleImage;
	private TextView topicStatusText;

	/**
	 * True from onAuditStart until a result or failure arrives; audit() ignores taps while it is
	 * set.
	 */
	boolean loading = false;
	/**
	 * Once set by finishWithResult it is never cleared, so the result flag reports any change
	 * recorded during this visit.
	 */
	private boolean hasAuditChange = false;

	private void init() {
		initData();
		initViews();
	}

	private void initData() {
		supportActionBar = false;
		fromPage = getIntent().getIntExtra("key_from", 0);
		// Any entry other than the list one builds a one-element list from the extras, so
		// currentPosition stays 0.
		if (fromPage != LIST_ENTER) {
			articles = new ArrayList<>();
			AuditArticleEntity e1 = new AuditArticleEntity();
			e1.submitId = getIntent().getStringExtra("key_submit_id");
			e1.articleId = getIntent().getStringExtra("key_article_id");
			e1.tpId = getIntent().getStringExtra("key_tp_id");
			articles.add(e1);
		} else {
			currentPosition = getIntent().getIntExtra("key_position", 0);
			articles = getIntent().getParcelableArrayListExtra(
					"key_pass_article_list");
		}
		pagerAdapter = new AuditArticlePagerAdapter(getSupportFragmentManager(),
				articles);
	}

	private void initViews() {
		prevButton = (ImageView) findViewById(R.id.iv_prev);
		nextButton = (ImageView) findViewById(R.id.iv_next);
		adoptButton = (TextView) findViewById(R.id.tv_adopt);
		refuseButton = (TextView) findViewById(R.id.tv_refuse);
		viewPager = (ViewPager) findViewById(R.id.vertical_view_pager);
		backButton = (ImageView) findViewById(R.id.iv_back);
		nicknameText = (TextView) findViewById(R.id.tv_nick_name);
		avatarImage = (ImageView) findViewById(R.id.iv_avatar);
		roleImage = (ImageView) findViewById(R.id.iv_role);
		userInfoText = (TextView) findViewById(R.id.tv_user_info);
		topicStatusText = (TextView) findViewById(R.id.tv_topic_status);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		adoptButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
		nicknameText.setOnClickListener(this);
		roleImage.setOnClickListener(this);
		userInfoText.setOnClickListener(this);
		// The page-change listener is attached before setCurrentItem so that moving to a non-zero
		// start position triggers it. At position 0 the item does not change, so the author info
		// and buttons are filled in directly below.
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new AuditArticlePageChangeListener(this));
		viewPager.setCurrentItem(currentPosition);
		if (currentPosition == 0) {
			updateArticleView(0);
		}

		// The single entry has no author data yet, so author info and the action buttons stay
		// hidden until updateUserInfo shows them.
		if (fromPage == SINGLE_ENTER) {
			nicknameText.setVisibility(View.INVISIBLE);
			avatarImage.setVisibility(View.INVISIBLE);
			roleImage.setVisibility(View.INVISIBLE);
			userInfoText.setVisibility(View.INVISIBLE);
			topicStatusText.setVisibility(View.INVISIBLE);
			adoptButton.setVisibility(View.INVISIBLE);
			refuseButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Refreshes the paging arrows and the author row for the article at position. With 3 articles,
	 * position 2 hides next and position 0 hides prev; a single article hides both. A role flag of
	 * 2 shows auth_v_m, 1 shows the blue badge, and anything else hides the badge.
	 */
	final void updateArticleView(int position) {
		// 更新翻页按钮
		nextButton.setVisibility(View.VISIBLE);
		prevButton.setVisibility(View.VISIBLE);
		if (articles.size() > 1) {
			if (position == articles.size() - 1) {
				nextButton.setVisibility(View.INVISIBLE);
			} else if (position == 0) {
				prevButton.setVisibility(View.INVISIBLE);
			}
		} else {
			nextButton.setVisibility(View.INVISIBLE);
			prevButton.setVisibility(View.INVISIBLE);
		}
		// 展示作者信息
		AuditArticleEntity cur = articles.get(position);
		nicknameText.setText(cur.userNickName);
		if (2 == UserEntity.getRoleFlag(cur.userRoles)) {
			roleImage.setVisibility(View.VISIBLE);
			roleImage.setImageResource(R.mipmap.auth_v_m);
		} else if (1 == UserEntity
				.getRoleFlag(cur.userRoles)) {
			roleImage.setVisibility(View.VISIBLE);
			roleImage.setImageResource(R.mipmap.auth_v_m_blue);
		} else {
			roleImage.setVisibility(View.GONE);
		}
		ImageLoader2.loadUserIcon(this, cur.userIconUrl, avatarImage);
	}

	/**
	 * action 1 adopts the current page straight away, and any other action opens the reject
	 * dialog. The page index is captured now and travels in the callback, so the result is applied
	 * to that index even if the user pages on.
	 */
	private void audit(final int action) {
		if (!loading) {
			int cur = viewPager.getCurrentItem();
			if (action == 1) {
				if (!ListUtils.isEmpty(articles) && cur < articles.size()) {
					AuditArticleEntity temp = articles.get(cur);
					AuditManager.getInstance().audit(
							this,
							temp.articleId,
							temp.tpId,
							temp.submitId,
							action,
							new AdoptCallback(this,
									cur));
				}
			} else {
				showRejectDialog(cur);
			}
		}
	}

	private void showRejectDialog(final int curPosition) {
		RejectDialog dialog = new RejectDialog(this);
		dialog.setRejectListener(new RejectChoiceListener(this, curPosition));
		dialog.show();
	}

	/**
	 * Puts whichever id lists are non-empty into the result, always sets key_has_audit, and
	 * returns result code 3000 whatever request code opened the page.
	 */
	private void finishWithResult() {
		Intent i1 = new Intent();
		if (!ListUtils.isEmpty(passedSubmitIds)) {
			i1.putStringArrayListExtra("key_pass_article_list", passedSubmitIds);
			hasAuditChange = true;
		}
		if (!ListUtils.isEmpty(rejectedSubmitIds)) {
			i1.putStringArrayListExtra("key_reject_article_list",
					rejectedSubmitIds);
			hasAuditChange = true;
		}
		i1.putExtra("key_has_audit", hasAuditChange);
		setResult(3000, i1);
		overridePendingTransition(R.anim.activity_notmove,
				R.anim.push_right_out);
		finish();
	}

	public int getFrom() {
		return fromPage;
	}

	public void onAuditStart(int action) {
		if (!isFinishing()) {
			loading = true;
			showLoadingDialog();
		}
	}

	/**
	 * Records the outcome from the topic's oldAuditStatus. A null entity gives 0, which leaves the
	 * list untouched; 1 is recorded as passed, and 2 or 3 as rejected. Any other non-zero status
	 * removes the article without recording it.
	 */
	public void onAuditSuccess(int position, int action, AuditTopicEntity entity) {
		int topicStatus = entity != null ? entity.oldAuditStatus
				: 0;
		// 1 记为通过, 2、3 记为拒绝
		if (topicStatus == 1) {
			if (passedSubmitIds == null) {
				passedSubmitIds = new ArrayList<>();
			}
			passedSubmitIds.add(articles.get(position).submitId);
		} else if (topicStatus == 2
				|| topicStatus == 3) {
			if (rejectedSubmitIds == null) {
				rejectedSubmitIds = new ArrayList<>();
			}
			rejectedSubmitIds.add(articles.get(position).submitId);
		}

		if (topicStatus != 0) {
			// Example: 3 articles, position 1 removed, 2 remain, and the author info and page
			// buttons follow the page now shown.
			// Removing the last article closes the page.
			articles.remove(position);
			if (!ListUtils.isEmpty(articles)) {
				pagerAdapter.setArticles(articles);
				pagerAdapter.notifyDataSetChanged();
				if (articles.size() == 1) {
					prevButton.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.INVISIBLE);
				} else {
					prevButton.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.VISIBLE);
				}
				// The current item can point past the new end after a removal, so it is clamped.
				// For example, with 2 articles left and the pager still at index 2, position 1 is
				// shown.
				updateArticleView(Math.min(viewPager.getCurrentItem(), articles.size() - 1));
			} else {
				finishWithResult();
			}
		}
	}

	/**
	 * A failed audit still takes the article out of the queue; the error code decides which list
	 * it joins.
	 */
	public void onAuditFailed(String msg, int errorCode, int position) {
		if (!isFinishing()) {
			loading = false;
			dismissLoadingDialog();
			markAndRemove(position, errorCode);
		}
	}

	/**
	 * errorCode 1 files the submit id as passed and any other code as rejected, then removes the
	 * article. With articles left, the adapter and arrows are refreshed; an empty list closes the
	 * page with the result.
	 */
	void markAndRemove(int position, int errorCode) {
		if (errorCode == 1) {
			if (passedSubmitIds == null) {
				passedSubmitIds = new ArrayList<>();
			}
			passedSubmitIds.add(articles.get(position).submitId);
		} else {
			if (rejectedSubmitIds == null) {
				rejectedSubmitIds = new ArrayList<>();
			}
			rejectedSubmitIds.add(articles.get(position).submitId);
		}
		articles.remove(position);
		if (!ListUtils.isEmpty(articles)) {
			pagerAdapter.setArticles(articles);
			pagerAdapter.notifyDataSetChanged();
			if (articles.size() == 1) {
				prevButton.setVisibility(View.INVISIBLE);
				nextButton.setVisibility(View.INVISIBLE);
			} else {
				prevButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
			}
			updateArticleView(Math.min(viewPager.getCurrentItem(), articles.size() - 1));
		} else {
			finishWithResult();
		}
	}

	/**
	 * Sends a reject (action 2) for the article at position. typeId and actionType come from the
	 * dialog choice: a listed reason sends (0,0), no reason sends (0,1) and "other" sends (1,0).
	 * An out-of-range position sends nothing.
	 */
	public void auditWithReason(int position, String reason, int typeId,
			int actionType) {
		if (!ListUtils.isEmpty(articles) && position < articles.size()) {
			final AuditArticleEntity temp = articles.get(position);
			final int curPosition = position;
			final int curActionType = actionType;
			AuditManager.getInstance().auditWithReason(
					this,
					temp.articleId,
					temp.tpId,
					temp.submitId,
					2,
					reason,
					typeId,
					actionType,
					new RejectCallback(this,
							curPosition, curActionType, temp));
		}
	}

	/**
	 * Only the single-article entry uses this. It copies the author fields into the lone article,
	 * so avatar clicks get the right openId, and then shows the author row. A non-zero
	 * topicArticleStatus shows the status text in place of the adopt and reject buttons.
	 */
	public void updateUserInfo(AuditArticleEntity article) {
		if (!isFinishing() && fromPage == SINGLE_ENTER) {
			AuditArticleEntity cur = articles.get(0);
			cur.openId = article.openId;
			cur.userRoles = article.userRoles;
			cur.userIconUrl = article.userIconUrl;
			cur.userNickName = article.userNickName;
			nicknameText.setVisibility(View.VISIBLE);
			avatarImage.setVisibility(View.VISIBLE);
			roleImage.setVisibility(View.VISIBLE);
			userInfoText.setVisibility(View.VISIBLE);
			nicknameText.setText(article.userNickName);
			if (2 == UserEntity
					.getRoleFlag(article.userRoles)) {
				roleImage.setVisibility(View.VISIBLE);
				roleImage.setImageResource(R.mipmap.auth_v_m);
			} else if (1 == UserEntity
					.getRoleFlag(article.userRoles)) {
				roleImage.setVisibility(View.VISIBLE);
				roleImage.setImageResource(R.mipmap.auth_v_m_blue);
			} else {
				roleImage.setVisibility(View.GONE);
			}
			ImageLoader2.loadUserIcon(this, article.userIconUrl, avatarImage);
			if (article.topicArticleStatus != 0) {
				topicStatusText.setVisibility(View.VISIBLE);
				adoptButton.setVisibility(View.INVISIBLE);
				refuseButton.setVisibility(View.INVISIBLE);
			} else {
				topicStatusText.setVisibility(View.INVISIBLE);
				adoptButton.setVisibility(View.VISIBLE);
				refuseButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Callback entry for an adopt result: clears loading and the dialog, shows the server message,
	 * then applies the outcome at the captured position.
	 */
	public void onAuditFinished(AuditTopicEntity topic, String msg,
			int actionType, int position) {
		if (!isFinishing()) {
			loading = false;
			dismissLoadingDialog();
			ToastUtils.show(this, msg);
			onAuditSuccess(position, actionType, topic);
		}
	}

	/**
	 * Rejects every article whose author has this openId. The ids are collected first and removed
	 * in a second pass, because removing while scanning by index would skip the element after each
	 * removal. Each collected id removes only its first match. An empty openId changes nothing.
	 */
	public void removeByOpenId(String openId) {
		if (rejectedSubmitIds == null) {
			rejectedSubmitIds = new ArrayList<>();
		}
		ArrayList<String> deletedSideIds = new ArrayList<>();
		if (!TextUtils.isEmpty(openId)) {
			for (int i = 0; i < articles.size(); i++) {
				AuditArticleEntity temp = articles.get(i);
				if (!TextUtils.isEmpty(temp.openId)
						&& openId.equals(temp.openId)) {
					deletedSideIds.add(temp.submitId);
					rejectedSubmitIds.add(temp.submitId);
				}
			}
			for (int i = 0; i < deletedSideIds.size(); i++) {
				String id = deletedSideIds.get(i);
				for (int j = 0; j < articles.size(); j++) {
					if (id.equals(articles.get(j).submitId)) {
						articles.remove(j);
						break;
					}
				}
			}
			if (articles.size() == 0) {
				finishWithResult();
			} else {
				pagerAdapter.setArticles(articles);
				pagerAdapter.notifyDataSetChanged();
				updateArticleView(viewPager.getCurrentItem());
			}
		}
	}

	/**
	 * The reason page receives the position and returns it under key_cur_position with result code
	 * 4001, which onActivityResult handles.
	 */
	public void openRejectPage(int position) {
		AuditArticleEntity cur = articles.get(position);
		RejectArticleReasonActivity.start(this, cur.articleId, cur.submitId,
				cur.tpId, position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the reason page's 4001 result is acted on, whatever the request code. The returned
		// position is then recorded as rejected (code 2) and removed.
		if (resultCode == 4001) {
			int position = data.getIntExtra("key_cur_position", -1);
			if (position != -1) {
				markAndRemove(position, 2);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:
		case R.id.iv_role:
		case R.id.tv_nick_name:
			// Avatar, badge and nickname all open the current article's author page. userInfoText
			// is also registered for clicks but reaches the default branch.
			UserInfoActivity.launch(
					this,
					articles.get(viewPager.getCurrentItem()).openId);
			break;
		case R.id.iv_next:
			// ViewPager clamps an out-of-range item, so tapping next on the last page or prev on
			// the first does nothing.
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			break;
		case R.id.iv_prev:
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			break;
		case R.id.tv_refuse:
			UEDAgent.trackCustomKVEvent(this, "Review_refuse_click", null);
			audit(2);
			break;
		case R.id.tv_adopt:
			UEDAgent.trackCustomKVEvent(this, "Review_adopt_click", null);
			audit(1);
			break;
		case R.id.iv_back:
			finishWithResult();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit_article_detail);
		init();
	}

	/**
	 * Routes AuditManager events for an adopt back to the activity, carrying the page index
	 * captured when the request was made.
	 */
	static class AdoptCallback implements AuditCallback {
		final AuditArticleDetailActivity activity;
		final int position;

		AdoptCallback(AuditArticleDetailActivity activity, int position) {
			this.activity = activity;
			this.position = position;
		}

		@Override
		public void onAuditStart(int action) {
			this.activity.onAuditStart(action);
		}

		@Override
		public void onAuditSuccess(AuditTopicEntity auditTopicEntity, String msg, int actionType) {
			this.activity.onAuditFinished(auditTopicEntity, msg, actionType, this.position);
		}

		@Override
		public void onAuditFailed(String msg, int errorCode) {
			this.activity.onAuditFailed(msg, errorCode, this.position);
		}
	}

	/**
	 * Handles the reject request on the activity's behalf and keeps the dialog choice and the
	 * article it applies to.
	 */
	static class RejectCallback implements AuditCallback {
		final AuditArticleDetailActivity activity;
		final int actionType;
		final AuditArticleEntity article;
		final int position;

		RejectCallback(AuditArticleDetailActivity activity, int position, int actionType, AuditArticleEntity article) {
			this.activity = activity;
			this.position = position;
			this.actionType = actionType;
			this.article = article;
		}

		@Override
		public void onAuditStart(int action) {
			if (!this.activity.isFinishing()) {
				this.activity.loading = true;
				this.activity.showLoadingDialog();
			}
		}

		@Override
		public void onAuditSuccess(AuditTopicEntity auditTopicEntity, String msg, int actionType) {
			if (!this.activity.isFinishing()) {
				this.activity.loading = false;
				this.activity.dismissLoadingDialog();
				ToastUtils.show(this.activity, msg);
				this.activity.onAuditSuccess(this.position, actionType, auditTopicEntity);
			}
		}

		@Override
		public void onAuditFailed(String msg, int errorCode) {
			if (!this.activity.isFinishing()) {
				this.activity.loading = false;
				this.activity.dismissLoadingDialog();
				// When a no-reason reject (actionType 1) fails for an article with a known author,
				// every article by that author is dropped. Otherwise only this article is dropped.
				if (this.actionType != 1 || TextUtils.isEmpty(this.article.openId)) {
					this.activity.markAndRemove(this.position, errorCode);
				} else {
					this.activity.removeByOpenId(this.article.openId);
				}
			}
		}
	}

	/**
	 * Maps each choice in the reject dialog to a request, or to the reason page, for the page
	 * index captured when the dialog opened.
	 */
	static class RejectChoiceListener implements RejectListener {
		final AuditArticleDetailActivity activity;
		final int position;

		RejectChoiceListener(AuditArticleDetailActivity activity, int position) {
			this.activity = activity;
			this.position = position;
		}

		@Override
		public void onBackClick() {
			this.activity.openRejectPage(this.position);
		}

		@Override
		public void onReasonSelected(int reasonId, String reasonName) {
			this.activity.auditWithReason(this.position, reasonName, 0, 0);
		}

		@Override
		public void onRejectNoReason() {
			this.activity.auditWithReason(this.position, "", 0, 1);
		}

		@Override
		public void onRejectOther() {
			this.activity.auditWithReason(this.position, "", 1, 0);
		}
	}
}
