/*
 * Drives the article detail screen's bottom toolbar, which holds the like, comment, excerpt and
 * share buttons and their counters. The owning activity builds it, then supplies data through
 * setContent and setRelatedInfo. Each counter reads from relatedInfo.mark when a mark is present
 * and from the article info otherwise. onClick rejects rapid clicks and, for three of the buttons,
 * checks the network and login state before it animates the button and opens a dialog, the comment
 * screen or the share screen. The slide show and hide animators are built after the first pre-draw
 * pass, because they need the measured bar height.
 */
package com.cn21.android.news.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.ArticleMarkAdapter;
import com.cn21.android.news.dialog.ArticleMarksDialog;
import com.cn21.android.news.manage.article.ArticleRequest;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.CommentEvent;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleInfoEntity2;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.ui.main.CommonShareActivity;
import com.cn21.android.news.ui.message.CommentActivity;
import com.cn21.android.news.utils.AnimUtil;
import com.cn21.android.news.utils.ArticleHtmlHelper;
import com.cn21.android.news.utils.ImageUrlUtils;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.RapidClickChecker;
import com.cn21.android.news.utils.ShareUrls;
import com.cn21.android.news.utils.ShareUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UrlUtil;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.effect.FloatTextView;
import com.cn21.ued.apm.util.UEDAgent;

public class ArticleBottomBar implements View.OnClickListener {

	private View zanBtn;

	private View lightBtn;

	private View shareBtn;

	private ImageView commentIcon;

	private ImageView shareIcon;

	private ImageView zanIcon;

	private ImageView lightIcon;

	private TextView commentSum;

	private TextView shareSum;

	private TextView zanSum;

	private TextView lightSum;

	/**
	 * Mirrors the state the like icon shows: updateLikeState sets it from the server data, and a
	 * like click flips it locally.
	 */
	private boolean liked = false;

	private AnimatorSet zanAnim;

	/**
	 * Set by onPageEvent(4) and consumed by runPendingAction on the next setRelatedInfo, which
	 * then opens the share editor.
	 */
	private boolean refreshPending = false;

	/**
	 * Share type handed to openShareEditor; it is reset to -1 once a share dialog has been shown.
	 */
	private int pendingType = -1;

	private AnimatorSet lightAnim;

	private AnimatorSet shareAnim;

	private AnimatorSet commentAnim;

	private ArticleContentEntity articleContent;

	private View divider;

	private Toolbar bottomBar;

	private View commentBtn;

	private ArticleRelatedInfoRes relatedInfo;

	private ArticleInfoEntity2 articleInfo;

	private ArticleDetailActivity activity;

	private ArticleRequest manager;

	private ArticleMarksDialog commentDialog;

	/**
	 * Becomes 1 when the show animation ends and 2 when the hide animation ends; it starts at 1
	 * because the bar begins on screen.
	 */
	private int barState = 1;

	private AnimatorSet showAnim;

	private AnimatorSet hideAnim;

	private boolean unusedFlag = false;

	/**
	 * The activity's layout must already be inflated, because initViews looks up every view by id
	 * straight away.
	 */
	public ArticleBottomBar(ArticleDetailActivity activity, ArticleRequest manager) {
		this.activity = activity;
		this.manager = manager;
		initViews();
	}

	private void initViews() {
		bottomBar = (Toolbar) activity.findViewById(R.id.article_detail_bottom_view);
		// Installs the bottom Toolbar as the activity's support action bar.
		activity.setSupportActionBar(bottomBar);
		commentSum = (TextView) activity.findViewById(R.id.article_detail_bottom_comment_sum);
		lightSum = (TextView) activity.findViewById(R.id.article_detail_bottom_light_sum);
		zanSum = (TextView) activity.findViewById(R.id.article_detail_bottom_zan_sum);
		shareSum = (TextView) activity.findViewById(R.id.article_detail_bottom_share_sum);
		commentBtn = activity.findViewById(R.id.article_detail_bottom_comment_btn);
		zanBtn = activity.findViewById(R.id.article_detail_bottom_zan_btn);
		lightBtn = activity.findViewById(R.id.article_detail_bottom_light_btn);
		shareBtn = activity.findViewById(R.id.article_detail_bottom_share_btn);
		commentIcon = (ImageView) activity.findViewById(R.id.article_detail_bottom_comment_icon);
		shareIcon = (ImageView) activity.findViewById(R.id.article_detail_bottom_share_icon);
		zanIcon = (ImageView) activity.findViewById(R.id.article_detail_bottom_zan_icon);
		lightIcon = (ImageView) activity.findViewById(R.id.article_detail_bottom_light_icon);
		divider = activity.findViewById(R.id.article_detail_bottom_divider);
		commentBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		zanBtn.setOnClickListener(this);
		lightBtn.setOnClickListener(this);
		// Before layout, getHeight() returns 0, so the animators are only built once the bar has
		// been measured.
		AnimUtil.runOnPreDraw(bottomBar, true, new Runnable() {
			@Override
			public void run() {
				initAnimators();
			}
		});
	}

	private void initAnimators() {
		// Slides the bar from one bar height below its resting place up to 0, and moves the
		// divider one pixel further; with a height of 144 the divider starts at 145.
		ObjectAnimator showAnimBody = ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getHeight(), 0);
		ObjectAnimator showAnimDivider = ObjectAnimator.ofFloat(divider, "translationY", bottomBar.getHeight() + 1, 0);
		showAnim = new AnimatorSet();
		showAnim.play(showAnimBody).with(showAnimDivider);
		showAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				barState = 1;
			}
		});
		showAnim.setDuration(300);
		showAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		hideAnim = new AnimatorSet();
		ObjectAnimator hideAnimBody = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, bottomBar.getHeight());
		ObjectAnimator hideAnimDivider = ObjectAnimator.ofFloat(divider, "translationY", 0, bottomBar.getHeight() + 1);
		hideAnim.play(hideAnimBody).with(hideAnimDivider);
		hideAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				barState = 2;
			}
		});
		hideAnim.setDuration(300);
		hideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void setBarVisibility(int visibility) {
		bottomBar.setVisibility(visibility);
	}

	public void invalidateBar() {
		bottomBar.invalidate();
	}

	public void setRelatedInfo(ArticleRelatedInfoRes relatedInfo) {
		// Ignores null data and a finishing activity; all update methods dereference articleInfo,
		// so the null-article check also protects them.
		if (relatedInfo == null || relatedInfo.article == null || activity.isFinishing()) {
			return;
		}
		this.relatedInfo = relatedInfo;
		articleInfo = relatedInfo.article;

		// The counters are refreshed before any pending share runs, so the share editor opens over
		// a bar whose numbers are already current.
		updateMarkCount();
		updateCommentCount();
		updateShareCount();
		updateLikeState();
		runPendingAction();

	}

	public void setContent(ArticleContentEntity articleContent) {
		if (articleContent == null || activity.isFinishing()) {
			return;
		}
		this.articleContent = articleContent;
	}

	/**
	 * Increments the mark's share count when a mark exists, otherwise the article's, then redraws;
	 * relatedInfo must already be set, since it is read without a check.
	 */
	public void onShared() {
		if (relatedInfo.mark != null) {
			relatedInfo.mark.shareNum++;
			updateShareCount();
		} else if (articleInfo != null) {
			articleInfo.shareNum++;
			updateShareCount();
		}
	}

	/**
	 * Same choice as onShared, but it also posts a CommentEvent with the id and the new count so
	 * that bus listeners can sync their own counters.
	 */
	public void onCommented() {
		if (relatedInfo.mark != null) {
			relatedInfo.mark.commentNum++;
			postCommentEvent(relatedInfo.mark.markId, relatedInfo.mark.commentNum);
			updateCommentCount();
		} else if (articleInfo != null) {
			articleInfo.commentNum++;
			postCommentEvent(articleInfo.id, articleInfo.commentNum);
			updateCommentCount();
		}
	}

	/**
	 * markId carries the article id when the article has no mark.
	 */
	public void postCommentEvent(String markId, int commentNum) {
		CommentEvent commentEvent = new CommentEvent();
		commentEvent.markId = markId;
		commentEvent.commentNum = commentNum;
		BusProvider.setCommentEvent(commentEvent);
	}

	/**
	 * Only page 4 arms the pending share; any other value leaves the flag as it is.
	 */
	public void onPageEvent(int page) {
		if (page == 4) {
			refreshPending = true;
		}
	}

	/**
	 * 更新点赞数与点赞状态
	 */
	private void updateLikeState() {
		// Starts from the article's digNum; the mark's likeNum and isLiked replace the article
		// values when a mark exists.
		int dig = articleInfo.digNum;
		if (relatedInfo.mark != null) {
			dig = relatedInfo.mark.likeNum;
			if (relatedInfo.mark.isLiked == 0) {
				liked = false;
				zanIcon.setImageResource(R.mipmap.like_home);
			} else {
				liked = true;
				zanIcon.setImageResource(R.mipmap.icon_zan_red);
			}
		} else {
			if (articleInfo.isLike == 0) {
				liked = false;
				zanIcon.setImageResource(R.mipmap.like_home);
			} else {
				liked = true;
				zanIcon.setImageResource(R.mipmap.icon_zan_red);
			}
		}
		// A formatted "0" hides the counter with INVISIBLE, so it keeps its space, and forces the
		// unliked icon even if isLiked said otherwise; for example, isLiked=1 with likeNum 0 shows
		// the grey icon with liked=false.
		String counter = ArticleHtmlHelper.formatCount(dig);
		if ("0".equals(counter)) {
			liked = false;
			zanSum.setVisibility(View.INVISIBLE);
			zanIcon.setImageResource(R.mipmap.like_home);
		} else {
			zanSum.setVisibility(View.VISIBLE);
			zanSum.setText(counter);
		}
	}

	/**
	 * The mark's shareNum takes precedence over the article's; a formatted "0" hides the counter
	 * while keeping its space.
	 */
	private void updateShareCount() {
		int count = articleInfo.shareNum;
		if (relatedInfo.mark != null) {
			count = relatedInfo.mark.shareNum;
		}
		String counter = ArticleHtmlHelper.formatCount(count);
		if ("0".equals(counter)) {
			shareSum.setVisibility(View.INVISIBLE);
		} else {
			shareSum.setVisibility(View.VISIBLE);
			shareSum.setText(counter);
		}
	}

	private void updateCommentCount() {
		int count = articleInfo.commentNum;
		if (relatedInfo.mark != null) {
			count = relatedInfo.mark.commentNum;
		}
		String counter = ArticleHtmlHelper.formatCount(count);
		if ("0".equals(counter)) {
			commentSum.setVisibility(View.INVISIBLE);
		} else {
			commentSum.setVisibility(View.VISIBLE);
			commentSum.setText(counter);
		}
	}

	/**
	 * Reads markCount from the response itself, not from the mark, so it shows how many marks
	 * exist rather than a per-mark value.
	 */
	private void updateMarkCount() {
		String counter = ArticleHtmlHelper.formatCount(relatedInfo.markCount);
		if ("0".equals(counter)) {
			lightSum.setVisibility(View.INVISIBLE);
		} else {
			lightSum.setVisibility(View.VISIBLE);
			lightSum.setText(counter);
		}
	}

	/**
	 * Clears the flag before opening the editor, so each page-4 event triggers at most one share
	 * attempt.
	 */
	private void runPendingAction() {
		if (refreshPending) {
			refreshPending = false;
			openShareEditor(pendingType);
		}
	}

	/**
	 * Shakes the button as visual feedback next to the "network unavailable" toast.
	 */
	private void flashView(View view) {
		AnimUtil.shake(view, 0);
	}

	/**
	 * ShareAction
	 */
	private void playShareAnim() {
		// The scale set is created once and reused; a click while it is still running does not
		// restart it.
		if (shareAnim != null) {
			if (!shareAnim.isRunning()) {
				shareAnim.start();
			}
		} else {
			shareAnim = AnimUtil.createScaleSet(shareBtn, 0.6f, 200, 0);
			shareAnim.start();
		}
	}

	/**
	 * CommentAction
	 */
	private void playCommentAnim() {
		if (commentAnim != null) {
			if (!commentAnim.isRunning()) {
				commentAnim.start();
			}
		} else {
			commentAnim = AnimUtil.createScaleSet(commentBtn, 0.6f, 200, 0);
			// The listener is attached only when the set is created, and it stays on the reused
			// set, so every later run also opens the comment screen when it ends. With a mark, it
			// reports read stats and opens comments by markId; otherwise it uses the content id,
			// and does nothing if setContent has not been called yet.
			commentAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (relatedInfo.mark != null) {
						activity.reportReadStats();
						CommentActivity.startWithArticle(activity, relatedInfo.mark.markId, false, "2");
					} else {
						if (articleContent != null) {
							CommentActivity.startWithArticle(activity, articleContent.id, false, "2");
						}
					}

				}
			});
			commentAnim.start();
		}
	}

	protected void shareArticle() {
		// Sharing needs a mark with a non-empty markId; the share link is ShareUrls.markUrl
		// followed by that id. Without one, only a toast appears.
		if (relatedInfo != null && relatedInfo.mark != null && !TextUtils.isEmpty(relatedInfo.mark.markId)) {

			String title = activity.getString(R.string.article_detail_share);
			String url = ShareUrls.markUrl + relatedInfo.mark.markId;
			CommonShareActivity.launch(activity, title, url, 1 + 32, 8, relatedInfo.mark.markId);

		} else {
			ToastUtils.showShortToast(activity, "暂无摘抄内容，无法分享");
		}
	}

	/**
	 * 分享文章
	 * 
	 * @param type
	 *            分享类型
	 */
	private void openShareEditor(int type) {
		// Does nothing until setContent has supplied content, and in that case pendingType keeps
		// its value.
		if (articleContent != null) {
			activity.reportReadStats();
			ShareUtils.ShareContent model = new ShareUtils.ShareContent();
			model.articleId = articleContent.id;
			model.title = articleContent.title;
			model.content = articleContent.summary;
			// The open id is appended to the content URL, and the first picture is converted to
			// its 100x100 variant and then to a WebP URL.
			model.url = UrlUtil.appendOpenId(articleContent.contentUrl);
			model.picUrl = ImageUrlUtils.toWebpUrl(ImageUrlUtils.get100x100Url(articleContent.firstPicUrl));
			ShareUtils.showShareDialog(activity, type, model);
			pendingType = -1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.article_detail_bottom_zan_btn:
			// Each button ignores rapid repeat clicks and any click that arrives before
			// setRelatedInfo has stored data.
			if (RapidClickChecker.isQuickClick() || relatedInfo == null) {
				return;
			}
			UEDAgent.trackCustomKVEvent(activity, "article_like_click", null, null);
			if (!NetworkUtil.isNetworkAvailable(activity)) {
				ToastUtils.showShortToast(activity, activity.getString(R.string.net_not_available));
				flashView(zanBtn);
			} else {
				// Request code 14 is shared by the like, excerpt and share buttons; the click is
				// dropped, so the user taps again after logging in.
				if (!LoginManager.isLoggedIn()) {
					LoginManager.launchLoginForResult(activity, 14);
					return;
				}
				if (zanAnim != null) {
					if (!zanAnim.isRunning()) {
						zanAnim.start();
					}
				} else {
					zanAnim = AnimUtil.createScaleSet(zanBtn, 0.6f, 200, 0);
					zanAnim.start();
				}
				// Optimistic update: the icon, a floating "+1" and the counter change first, then
				// activity.loadArticleInfo(true) reports the like.
				if (!liked) {
					liked = true;
					zanIcon.setImageResource(R.mipmap.icon_zan_red);
					FloatTextView text = new FloatTextView(activity);
					text.setText("+1");
					text.show(zanIcon);
					if (null != articleInfo) {
						String counter = "";
						if (relatedInfo.mark != null) {
							relatedInfo.mark.likeNum += 1;
							// If the increment lands on 0, 1 is formatted instead; for example, a
							// stale likeNum of -1 becomes 0 but displays as 1.
							counter = ArticleHtmlHelper.formatCount(relatedInfo.mark.likeNum == 0 ? 1
									: relatedInfo.mark.likeNum);
						} else {
							articleInfo.digNum += 1;
							counter = ArticleHtmlHelper.formatCount(articleInfo.digNum == 0 ? 1 : articleInfo.digNum);
						}
						zanSum.setVisibility(View.VISIBLE);
						zanSum.setText(counter);
						UserInfoUtil.saveArticleZan(articleInfo.id, true);
						activity.loadArticleInfo(true);
					}
				} else {
					// The unlike path decrements without a floor, and a formatted "0" hides the
					// counter with GONE rather than INVISIBLE.
					liked = false;
					zanIcon.setImageResource(R.mipmap.like_home);
					String counter = "";
					if (relatedInfo.mark != null) {
						relatedInfo.mark.likeNum -= 1;
						counter = ArticleHtmlHelper.formatCount(relatedInfo.mark.likeNum);
					} else {
						articleInfo.digNum -= 1;
						counter = ArticleHtmlHelper.formatCount(articleInfo.digNum);
					}
					if ("0".equals(counter)) {
						zanSum.setVisibility(View.GONE);
					} else {
						zanSum.setVisibility(View.VISIBLE);
						zanSum.setText(counter);
					}
					// Stores the per-article like flag locally, then lets the activity report the
					// unlike.
					UserInfoUtil.saveArticleZan(articleInfo.id, false);
					activity.loadArticleInfo(false);
				}
			}
			break;

		case R.id.article_detail_bottom_comment_btn:
			if (RapidClickChecker.isQuickClick() || relatedInfo == null) {
				return;
			}
			UEDAgent.trackCustomKVEvent(activity, "article_comment_click", null, null);
			playCommentAnim();
			break;
		case R.id.article_detail_bottom_light_btn:
			if (RapidClickChecker.isQuickClick() || relatedInfo == null) {
				return;
			}
			UEDAgent.trackCustomKVEvent(activity, "article_thisExcerpt_click", null, null);
			if (!NetworkUtil.isNetworkAvailable(activity)) {
				ToastUtils.showShortToast(activity, activity.getString(R.string.net_not_available));
				flashView(lightBtn);
			} else {
				if (!LoginManager.isLoggedIn()) {
					LoginManager.launchLoginForResult(activity, 14);
					return;
				}
				if (lightAnim != null) {
					if (!lightAnim.isRunning()) {
						lightAnim.start();
					}
				} else {
					lightAnim = AnimUtil.createScaleSet(lightBtn, 0.6f, 200, 0);
					lightAnim.start();
				}
				// The dialog lists the marks in relatedInfo; picking one dismisses it and opens
				// the mark detail with the chosen content for this article.
				if (relatedInfo.article != null) {
					commentDialog = new ArticleMarksDialog(activity, relatedInfo, relatedInfo.article.id);
					commentDialog.setListener(new ArticleMarkAdapter.MarkSelectListener() {
						@Override
						public void onMarkSelected(ArticleMarkList mark, String content) {
							commentDialog.dismiss();
							CommentActivity.startMarkDetail(activity, mark, content, relatedInfo.article.id, true);
						}
					});
					commentDialog.show();
				}
			}

			break;

		case R.id.article_detail_bottom_share_btn:
			if (RapidClickChecker.isQuickClick() || relatedInfo == null) {
				return;
			}
			UEDAgent.trackCustomKVEvent(activity, "article_share_click", null, null);
			if (!NetworkUtil.isNetworkAvailable(activity)) {
				ToastUtils.showShortToast(activity, activity.getString(R.string.net_not_available));
				flashView(shareBtn);
			} else {
				if (!LoginManager.isLoggedIn()) {
					LoginManager.launchLoginForResult(activity, 14);
					return;
				}
				// Unlike the comment button, the share runs immediately and does not wait for the
				// animation to end.
				playShareAnim();
				shareArticle();
			}
			break;

		}
	}

}
