/*
 * Shared base for the web-style article detail page: it wires the title bar, author row, bottom
 * counters, copy-link button and the loading/error views, then fills them when content arrives.
 * Subclasses call the init methods to find their views, and the package-level callbacks call
 * showDetail or showError and then the onDetailLoaded / onInfoLoaded hooks. Every fill step checks
 * its view for null, so a subclass may skip any init method and the matching part is simply left
 * alone. The loaded articleDetail is shared state: the copy-link button only acts once it is set.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.article.ArticleDetailManager;
import com.cn21.android.news.model.ArticleDetailEntity;
import com.cn21.android.news.model.ArticleInfoEntity;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.pairScrollView.PairScrollView;

/**
 * 文章详情页(网页版)的基类: 标题栏、作者栏(关注状态)、底栏(评论/点赞/分享数, 复制链接)、加载中和出错提示。
 * 子类给出 articleId 等启动参数, 在 onDetailLoaded / onInfoLoaded 里显示文章。
 */
public class BaseArticleDetailActivity extends BaseActivity {

	protected Activity activity;
	protected String articleId;
	protected String articleUrl;
	/**
	 * Both start at -1; the base class never reads them, so their meaning is set by subclasses and
	 * whoever starts the page.
	 */
	protected int fromView = -1;
	protected int position = -1;
	/** 是否统计这次阅读（从通知打开时不统计） */
	protected boolean trackEnabled = true;
	/**
	 * Starts false and is never changed in this class.
	 */
	protected boolean isReady = false;
	protected String deviceId;
	protected String deviceName;
	protected ClipboardManager clipboardManager;
	protected ArticleDetailManager articleManager;
	/**
	 * Kept so a subclass can hold the running detail request; the base class does not use it.
	 */
	protected retrofit2.Call<?> detailRequest;
	protected ArticleDetailEntity articleDetail;
	protected ArticleInfoEntity articleInfo;
	protected PairScrollView scrollView;
	protected View loadingView;

	private ToolBarView toolBar;
	private TextView authorText;
	private TextView followText;
	private TextView commentSum;
	private TextView praiseSum;
	private TextView shareSum;
	private View errorView;

	protected void initScrollView() {
		if (scrollView != null) {
			scrollView.setVisibility(View.VISIBLE);
		}
	}

	protected void initToolBar() {
		toolBar = (ToolBarView) findViewById(R.id.article_url_toolbar);
		toolBar.setRightTxtVisibility(View.GONE);
		toolBar.setClickListener(new ToolBarListener() {
			@Override
			public void onLeftClick() {
				finishWithTransition();
			}

			@Override
			public void onCenterClick() {
			}

			@Override
			public void onRightClick() {
			}
		});
	}

	protected void initBottomBar() {
		// The listener is attached once, but it reads articleDetail when clicked, so it works for
		// whatever detail arrived last.
		findViewById(R.id.article_url_copy_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before the detail arrives, or with no clipboard manager set, do nothing
				// and show no toast.
				if (articleDetail != null && clipboardManager != null) {
					// The original URL is used as both the clip label and its text.
					clipboardManager.setPrimaryClip(ClipData.newPlainText(articleDetail.originalUrl, articleDetail.originalUrl));
					ToastUtils.show(BaseArticleDetailActivity.this, getString(R.string.copy_done));
				}
			}
		});
	}

	protected void initAuthorView() {
		authorText = (TextView) findViewById(R.id.article_url_author);
		followText = (TextView) findViewById(R.id.article_url_follow);
	}

	protected void initCommentView() {
		commentSum = (TextView) findViewById(R.id.article_url_comment_sum);
	}

	protected void initShareView() {
		shareSum = (TextView) findViewById(R.id.article_url_share_sum);
	}

	protected void initFontView() {
	}

	protected void initPraiseView() {
		praiseSum = (TextView) findViewById(R.id.article_url_praise_sum);
	}

	protected void initCollectView() {
	}

	protected void initLoadingView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The error view is hidden at start and only shown again by showError.
	 */
	protected void initErrorView() {
		errorView = findViewById(R.id.article_url_error);
		errorView.setVisibility(View.GONE);
	}

	/** 文章内容到达: 显示标题、作者和计数, 收起加载中 */
	final void showDetail(ArticleDetailEntity detail) {
		// Stored first, so the copy-link button and InfoLoadCallback (which needs a non-null
		// articleDetail) work even if a later view update is skipped.
		articleDetail = detail;
		if (loadingView != null) loadingView.setVisibility(View.GONE);
		if (toolBar != null) toolBar.setCenterTitleTxt(detail.title);
		// The author name is only set when the detail has a user; otherwise the row keeps its old
		// text.
		if (authorText != null && detail.user != null) authorText.setText(detail.user.nickName);
		// The counts are shown as plain numbers, e.g. commentNum 12 shows "12".
		if (commentSum != null) commentSum.setText(String.valueOf(detail.commentNum));
		if (praiseSum != null) praiseSum.setText(String.valueOf(detail.digNum));
		if (shareSum != null) shareSum.setText(String.valueOf(detail.shareNum));
	}

	/** 加载失败: 收起加载中, 显示出错提示 */
	final void showError() {
		if (loadingView != null) loadingView.setVisibility(View.GONE);
		if (errorView != null) errorView.setVisibility(View.VISIBLE);
	}

	/** 1 已关注作者 */
	protected void setFollowState(int isFollow) {
		if (followText != null) {
			// Any value other than 1, such as 0 or -1, shows the subscribe label.
			followText.setText(isFollow == 1 ? R.string.label_subscribed : R.string.label_subscribe);
		}
	}

	/**
	 * Empty hooks: DetailLoadCallback calls onDetailLoaded right after showDetail, and
	 * InfoLoadCallback calls onInfoLoaded, possibly with a null info on failure.
	 */
	protected void onDetailLoaded(ArticleDetailEntity articleDetail, boolean fromCache) {
	}

	protected void onInfoLoaded(ArticleInfoEntity articleInfo) {
	}
}
