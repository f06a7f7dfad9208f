/*
 * Controls the article detail header: a back button, a read-mode button, the source-address text,
 * and a recommender strip that cross-fades with the address. The activity constructs it, then
 * calls setContent, which enables the address for editing, and setRelatedInfo, which fills the
 * avatar, badge and recommender label. setMode has an effect only after related info is stored,
 * and it fades between the address (1) and the recommender strip (2). Back and read-mode taps go
 * to the HeaderListener; other taps open the address editor, a follow page, or a GuideTipManager
 * popup listing every recommender, whose visibility is tracked for stopFollowing.
 */
package com.cn21.android.news.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.AuthorListAdapter;
import com.cn21.android.news.manage.article.ArticleRequest;
import com.cn21.android.news.manage.article.GuideTipManager;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.ui.home.ArticleAddressEditActivity;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.ui.mine.RNFollowActivity;
import com.cn21.android.news.utils.AnimUtil;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleHeaderView implements View.OnClickListener {

	private RelativeLayout addressBar;

	private TextView addressText;

	private ImageView backBtn;

	private ImageView readModeBtn;

	private String originalUrl;

	private ArticleContentEntity articleContent;

	/**
	 * Only records the state for isReadMode and the icon; the toggle itself goes through the
	 * listener, and the owner must call setReadMode to update the button.
	 */
	private boolean readMode = false;

	private ArticleDetailActivity activity;

	private ArticleRequest manager;

	private HeaderListener listener;

	private View view;

	private int screenWidth;

	private int screenHeight;

	/**
	 * Kept in sync by the GuideTipManager callback set in openFollowList; stopFollowing reads it.
	 */
	private boolean followActive = false;

	/**
	 * The screen size is captured once and later used to place the recommender popup.
	 */
	public ArticleHeaderView(ArticleDetailActivity activity, View view, ArticleRequest manager) {
		this.activity = activity;
		this.view = view;
		screenWidth = AppUtils.getScreenWidth(activity);
		screenHeight = AppUtils.getScreenHeight(activity);
		this.manager = manager;
		initViews();
	}

	/**
	 * Can show a URL before content arrives; the text stays disabled until updateAddressText finds
	 * an originalUrl.
	 */
	public void setUrl(String url) {
		originalUrl = url;
		addressText.setText(url);
	}

	public void setContent(ArticleContentEntity articleContent) {
		if(articleContent == null || activity.isFinishing()) {
			return;
		}
		this.articleContent = articleContent;
		updateAddressText();
	}
	/**
	 * Must run before setMode, which ignores requests while relatedInfo is null.
	 */
	public void setRelatedInfo(ArticleRelatedInfoRes relatedInfo){
		if(relatedInfo == null || activity.isFinishing()){
			return;
		}
		this.relatedInfo = relatedInfo;
		updateRecommendInfo();
	}
	
	public void setListener(HeaderListener listener) {
		this.listener = listener;
	}

	/*--readmode相关--*/
	public void setReadModeVisible(boolean visible) {
		// Does nothing before content is set; showing the button also shakes the address bar.
		if (articleContent == null || activity.isFinishing()) {
			return;
		}
		if (visible) {
			readModeBtn.setVisibility(View.VISIBLE);
			AnimUtil.shake(addressBar, 0);
		} else {
			readModeBtn.setVisibility(View.GONE);
		}
	}

	public void setReadMode(boolean readMode) {
		if (articleContent == null|| activity.isFinishing()) {
			return;
		}
		this.readMode = readMode;
		readModeBtn.setImageResource(readMode ? R.mipmap.article_detail_read_mode_selected
				: R.mipmap.article_detail_read_mode);
	}

	public boolean isReadMode() {
		return this.readMode;
	}
	
	/**
	 * Returns whether the popup was showing and, if so, asks GuideTipManager to dismiss it; a
	 * false result means nothing was done.
	 */
	public boolean stopFollowing() {
		boolean active = followActive ;
		if(followActive){
			GuideTipManager.getInstance().dismiss();
		}
		return active;
	}
	/*--/readmode相关--*/
	
	/**
	 * 切换地址栏与推荐栏
	 * @param mode 1 显示地址栏，2 显示推荐栏
	 */
	public void setMode(int mode) {
		// The mode is stored only when related info exists; values other than 1 and 2 are stored
		// but start no animation.
		if (relatedInfo != null) {
			this.mode = mode;
			if (this.mode == 1) {
				animateRecommend(true);
			} else if (this.mode == 2) {
				animateRecommend(false);
			}
		}
	}
	/*--组件相关--*/
	private View recommendLayout;

	private ImageView recommendAvatar;

	private TextView recommendText;

	private TextView recommendName;

	private ImageView expandIcon;

	private ImageView vipIcon;

	private ArticleRelatedInfoRes relatedInfo;

	private AnimatorSet recommendShowAnim;

	private AnimatorSet addressShowAnim;

	private AnimatorSet recommendHideAnim;

	private AnimatorSet addressHideAnim;

	private int mode;
	/*--/组件相关--*/

	/**
	 * 视图初始化
	 */
	private void initViews() {
		initAddressBar();
		initRecommendViews();
		initAnimators();
	}

	private void initAddressBar() {
		addressBar = (RelativeLayout) activity.findViewById(R.id.addressBarLayout);
		backBtn = (ImageView) activity.findViewById(R.id.backBtn);
		addressText = (TextView) activity.findViewById(R.id.articleUrlAddress);
		readModeBtn = (ImageView) activity.findViewById(R.id.read_mode_btn);
		readModeBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		// A disabled view does not deliver clicks, so tapping the address does nothing until
		// updateAddressText enables it.
		addressText.setEnabled(false);
		addressText.setOnClickListener(this); 
	}

	private void initRecommendViews() {
		recommendLayout = activity.findViewById(R.id.article_detail_multi_recommend_layout);
		recommendAvatar = (ImageView) activity.findViewById(R.id.article_detail_multi_recommend_user_iv);
		recommendName = (TextView) activity.findViewById(R.id.article_detail_multi_name_tv);
		recommendText = (TextView) activity.findViewById(R.id.article_detail_multi_recommend_tv);
		vipIcon = (ImageView) activity.findViewById(R.id.article_detail_multi_recommend_is_vip);
		expandIcon = (ImageView) activity.findViewById(R.id.article_detail_multi_recommend_expand_iv);
		recommendLayout.setOnClickListener(this);
		recommendAvatar.setOnClickListener(this);
	}

	/**
	 * The fade-ins make their view VISIBLE when they start so the fade can be seen, and the
	 * fade-outs set INVISIBLE when they end, so each view keeps its layout space.
	 */
	private void initAnimators() {
		recommendShowAnim = AnimUtil.createFadeSet(recommendLayout, 0, 1, 500);
		recommendShowAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				recommendLayout.setVisibility(View.VISIBLE);
			}
		});
		addressShowAnim = AnimUtil.createFadeSet(addressText, 0, 1, 500);
		addressShowAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				addressText.setVisibility(View.VISIBLE);
			}
		});
		recommendHideAnim = AnimUtil.createFadeSet(recommendLayout, 1, 0, 500);
		recommendHideAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				recommendLayout.setVisibility(View.INVISIBLE);
			}
		});
		addressHideAnim = AnimUtil.createFadeSet(addressText, 1, 0, 500);
		addressHideAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				addressText.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void updateAddressText() {
		if (articleContent != null && !TextUtils.isEmpty(articleContent.originalUrl)) {
			addressText.setText(articleContent.originalUrl);
			addressText.setEnabled(true);
		}
	}

	private void updateRecommendInfo() {
		if (relatedInfo == null || relatedInfo.article == null || relatedInfo.article.user == null) {
			return;
		}
		ImageLoaderUtils.loadHeadImage(activity, relatedInfo.article.user.iconUrl, recommendAvatar);
		// Role flag 1 shows the blue badge, 2 shows the other badge, and any other value hides the
		// badge while keeping its space.
		if (UserEntity.getRoleFlag(relatedInfo.article.user.roles) == 1) {
			vipIcon.setVisibility(View.VISIBLE);
			vipIcon.setImageResource(R.mipmap.auth_v_m_blue);
		} else if (UserEntity.getRoleFlag(relatedInfo.article.user.roles) == 2) {
			vipIcon.setVisibility(View.VISIBLE);
			vipIcon.setImageResource(R.mipmap.auth_v_m);
		} else {
			vipIcon.setVisibility(View.INVISIBLE);
		}
		String recommend = "";
		// With extra recommenders, the name is hidden, the expand arrow appears, and the string is
		// formatted with the total; a total of 3 is passed as "3". With a single recommender, the
		// name shows and the text is empty.
		if (relatedInfo.article.otherUsers != null && relatedInfo.article.otherUsers.size() > 0) {
			expandIcon.setVisibility(View.VISIBLE);
			recommendName.setVisibility(View.GONE);
			recommend = String.format(activity.getString(R.string.article_detail_multi_recommend),
					String.valueOf(relatedInfo.article.total));
		} else {
			recommendName.setVisibility(View.VISIBLE);
			recommendName.setText(relatedInfo.article.user.getName());
			expandIcon.setVisibility(View.GONE);
		}
		recommendText.setText(recommend);
	}

	/**
	 * 动画化推荐信息
	 * 
	 * @param visible true 显示地址栏，false 显示推荐栏
	 */
	private void animateRecommend(boolean visible) {
		// Returns early if the target is already VISIBLE. Otherwise it cancels the opposite show,
		// starts the opposite hide if it is not running, and starts the target show unless it is
		// already running. Example: address visible, setMode(2) hides the address and fades in the
		// recommender strip.
		if (visible) {
			if (addressText.getVisibility() != View.VISIBLE) {
				if (addressShowAnim.isRunning()) {
					if (recommendShowAnim.isRunning()) {
						recommendShowAnim.cancel();
					}
					if (!recommendHideAnim.isRunning()) {
						recommendHideAnim.start();
					}
				} else {
					if (recommendShowAnim.isRunning()) {
						recommendShowAnim.cancel();
					}
					if (!recommendHideAnim.isRunning()) {
						recommendHideAnim.start();
					}
					addressShowAnim.start();
				}
			}
		} else {
			if (recommendLayout.getVisibility() != View.VISIBLE) {
				if (recommendShowAnim.isRunning()) {
					if (addressShowAnim.isRunning()) {
						addressShowAnim.cancel();
					}
					if (!addressHideAnim.isRunning()) {
						addressHideAnim.start();
					}
				} else {
					if (addressShowAnim.isRunning()) {
						addressShowAnim.cancel();
					}
					if (!addressHideAnim.isRunning()) {
						addressHideAnim.start();
					}
					recommendShowAnim.start();
				}
			}
		}
	}

	protected void openFollowList() {
		// Needs a non-null otherUsers list; the main recommender goes first, followed by the
		// others, and the article id becomes the popup key.
		if (relatedInfo == null || relatedInfo.article == null || relatedInfo.article.otherUsers == null) {
			return;
		}
		List<UserEntity> authors = new ArrayList<>();
		authors.add(relatedInfo.article.user);
		for (UserEntity author : relatedInfo.article.otherUsers) {
			authors.add(author);
		}
		GuideTipManager.getInstance().setUsers(authors);
		GuideTipManager.getInstance().setKey(relatedInfo.article.id);
		GuideTipManager.getInstance().setClickListener(new AuthorListAdapter.AuthorClickListener() {
			@Override
			public void onAuthorClick(String authorOpenId) {
				GuideTipManager.getInstance().dismiss();
				RNFollowActivity.launch(activity, authorOpenId);
				activity.reportReadStats();
			}
		});
		GuideTipManager.getInstance().setCallback(new GuideTipManager.GuideTipCallback() {
			@Override
			public void onVisibilityChange(boolean visible) {
				// onVisibilityChange keeps followActive current; onScaleChange rotates the expand
				// arrow by 180 times the scale, so a scale of 0.5 gives 90 degrees.
				followActive = visible;
			}

			@Override
			public void onScaleChange(float mScale) {
				setExpandRotation(mScale);
			}
		});
		GuideTipManager.getInstance().show(view, screenWidth, screenHeight);
	}

	private void setExpandRotation(float mScale) {
		expandIcon.setRotation(180 * mScale);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			if (listener != null) {
				listener.onBack();
			}
			break;
		case R.id.read_mode_btn:
			if(listener != null){
				listener.onReadModeToggle();
			}
			break;
		case R.id.articleUrlAddress:
			if (articleContent != null) {
				ArticleAddressEditActivity.start(activity, articleContent.originalUrl);
				activity.reportReadStats();
			}
			break;
		// With other recommenders, the popup opens and the break skips the single-user path;
		// otherwise it opens the main recommender's follow page.
		case R.id.article_detail_multi_recommend_layout:
			if (relatedInfo != null && relatedInfo.article != null && relatedInfo.article.otherUsers != null
					&& relatedInfo.article.otherUsers.size() > 0) {
				openFollowList();
				break;
			}
			if (relatedInfo != null && relatedInfo.article != null && relatedInfo.article.user != null) {
				RNFollowActivity.launch(activity, relatedInfo.article.user.openid);
				activity.reportReadStats();
			}
			break;
		case R.id.article_detail_multi_recommend_user_iv:
			if (relatedInfo == null || relatedInfo.article == null || relatedInfo.article.user == null) {
				return;
			}
			RNFollowActivity.launch(activity, relatedInfo.article.user.openid);
			activity.reportReadStats();
			break;
		}
	}

	/**
	 * Implemented by the owner to handle the back tap and the read-mode toggle, since the header
	 * holds no navigation or mode logic of its own.
	 */
	public interface HeaderListener {

		public void onBack();
		
		public void onReadModeToggle();

	}
}
