/*
 * Shows one article in a ViewPager of one or two fragments, or, in mark mode, shows text passed in
 * the intent so the user can highlight key passages and return them to the caller. The static
 * launchers build the intent, initData reads it and creates the ArticleRequest and read tracker,
 * and initViews then either sets up the mark editor or starts loading. When content arrives,
 * onArticleContent rebuilds the adapter, hands the entity to each fragment, marks the article
 * read, schedules the read-score timer and asks for related info, which onRelatedInfoLoaded
 * spreads to the fragments, header and bottom bar. Bus events adjust share and comment counts and
 * deliver the mark result while the window is attached. onStop and onRestart pause and resume each
 * fragment's ReadSession, and onDestroy caches the content and reports reading stats.
 */
package com.cn21.android.news.ui.home;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.manage.ReadMarkManager;
import com.cn21.android.news.manage.ScoreManager;
import com.cn21.android.news.manage.article.ArticleRequest;
import com.cn21.android.news.manage.read.ReadSession;
import com.cn21.android.news.manage.read.ReadTracker;
import com.cn21.android.news.manage.read.ReadTrackerFactory;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.CommentEvent;
import com.cn21.android.news.material.events.SetMarkEvent;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.ArticleMarkRes;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.model.DeleteMarkDataEntity;
import com.cn21.android.news.model.IArticleContentListener;
import com.cn21.android.news.model.IArticleInfoListener;
import com.cn21.android.news.model.ShareEvent;
import com.cn21.android.news.ui.home.fragment.ArticleDetailFragment;
import com.cn21.android.news.ui.home.fragment.ArticleMarkFragment;
import com.cn21.android.news.ui.home.fragment.BaseArticleFragment;
import com.cn21.android.news.activity.MainActivity;
import com.cn21.android.news.utils.ActionConstants;
import com.cn21.android.news.utils.ArticleHtmlHelper;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.GsonUtils;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.utils.ImageUrlUtils;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.RapidClickChecker;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ArticleBottomBar;
import com.cn21.android.news.view.ArticleHeaderView;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.ZoomPageTransformer;
import com.cn21.ued.apm.util.UEDAgent;
import com.squareup.otto.Subscribe;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the pager's page-change listener and as the click handler for the mark-submit button.
 */
public class ArticleDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
    View.OnClickListener {

  public ArticleContentEntity articleContent;
  /**
   * Static, so every instance shares it and the most recently created activity decides it:
   * initData resets it to 1 and mark mode sets it to 2.
   */
  public static int viewMode = 1;
  private boolean isMark = false;// 是否是划线
  /**
   * Stays -1 when no source is given; markArticleRead posts the bus read event only when it
   * differs from -1.
   */
  protected int fromView = -1;
  protected int position = -1;
  private String from;// 文章来源，用于统计
  private String author_open_id = "";

  private ViewPager mViewPager;
  private ArticleRequest mArticleManager;
  private String mArticleId;
  private String mMarkId;
  private ArticlePagerAdapter mArticlePagerAdapter;
  private ArticleHeaderView mReadModeTopView;
  private ArticleBottomBar mBottomBarView;
  private CommonStateView mStateView;

  private ArticleRelatedInfoRes mRelateInfo;

  private ReadTimerTask mReadTimerTask;
  private Timer timer;
  /**
   * Set when the server timestamp differs from the loaded content or on error 20019; it stops
   * onDestroy from re-caching content whose cache was just removed.
   */
  private boolean mNeedRefresh;

  private ClipboardManager cm;
  private String articleUrl;

  private String markData;// 重点回顾
  private LinearLayout toolBarLayout;
  private RelativeLayout headerLayout;

  /**
   * Pager indices of the reading-mode page and the original page; applyReadMode swaps them to
   * match the fragment order ArticlePagerAdapter picks from the same preference.
   */
  private int readModePage = 1;
  private int normalPage = 0;
  private ReadTracker mStatsCollector;

  private boolean showReadModeGuide = false;
  private boolean activityFromSchemeNoshow = false;

  /**
   * 进入文章详情
   * 
   * @param context
   * @param articleId
   */
  public static void startArticle(Context context, String articleId) {
    // Empty markId means initViews hides the bottom bar for this entry point.
    launchArticle(context, articleId, "", -1, -1, "", "");
  }

  /**
   * 重点回顾
   * 
   * @param context
   * @param isNewClousedMark
   * @param articleTitle
   * @param articleContent
   * @param markData
   */
  public static void startMarkArticle(Context context, boolean isNewClousedMark,
      String articleTitle, String articleContent, String markData) {
    // No articleId is passed, so nothing is loaded over the network; isMark makes initViews build
    // the mark editor from the title, content and markData extras.
    Intent intent = new Intent(context, ArticleDetailActivity.class);
    intent.putExtra("from", "");
    intent.putExtra("author_open_id", "");
    intent.putExtra("markArticleContent", articleContent);
    intent.putExtra("markArticleTitle", articleTitle);
    intent.putExtra("markId", "");
    intent.putExtra("isMark", isNewClousedMark);
    intent.putExtra("markData", markData);
    intent.putExtra("position", -1);
    intent.putExtra("fromView", -1);

    // Only an Activity can receive the mark result (request code 100, filled in by setMarkResult);
    // other contexts need FLAG_ACTIVITY_NEW_TASK and get no result back.
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, 100);
      ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  /**
   * 从渠道来源进入文章详情
   * 
   * @param context
   * @param articleId
   * @param markId
   * @param from
   */
  public static void startArticleFromSource(Context context, String articleId, String markId,
      String from) {
    launchArticle(context, articleId, markId, -1, -1, from, "");
  }

  /**
   * 进入带划线的文章详情
   * 
   * @param context
   * @param articleId
   * @param markId
   */
  public static void startArticleWithMark(Context context, String articleId, String markId) {
    launchArticle(context, articleId, markId, -1, -1, "", "");
  }

  /**
   * 入口
   * 
   * @param context
   * @param articleId
   * @param markId
   * @param from
   * @param author_open_id
   */
  public static void startArticleWithFrom(Context context, String articleId, String markId,
      String from, String author_open_id) {
    launchArticle(context, articleId, markId, -1, -1, from, author_open_id);
  }

  /**
   * 入口
   * 
   * @param context
   * @param articleId
   * @param markId
   * @param fromView
   * @param position
   * @param from
   * @param author_open_id
   */
  public static void launchArticle(Context context, String articleId, String markId, int fromView,
      int position, String from, String author_open_id) {
    // Shared builder for the short starters, which pass -1 for fromView and position so no bus
    // read event is posted.
    Intent intent = new Intent(context, ArticleDetailActivity.class);
    intent.putExtra("articleId", articleId);
    intent.putExtra("from", from);
    intent.putExtra("author_open_id", author_open_id);
    intent.putExtra("markId", markId);
    intent.putExtra("position", position);
    intent.putExtra("fromView", fromView);
    if (context instanceof Activity) {
      context.startActivity(intent);
      ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_article_detail);

    // get data;
    initData();
    // init views
    initViews();
    // init StateView
    initStateView();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Subscribing on attach and unsubscribing on detach ties the @Subscribe handlers to the
    // window's lifetime.
    BusProvider.register(this);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    BusProvider.unregister(this);
  }

  /** 分享事件 */
  @Subscribe
  public void onShareArticle(ShareEvent event) {
    if (event != null) {
      if (!TextUtils.isEmpty(event.articleId) && !isFinishing()) {
        // Matches either the article id or the current mark id, because a share may target the
        // mark rather than the article.
        if (event.articleId.equals(mArticleId)
            || mRelateInfo != null
            && mRelateInfo.mark != null
            && event.articleId.equals(mRelateInfo.mark.markId)) {
          // 增加分享点击数
          mBottomBarView.onShared();
        }
      }
    }
  }

  /** 更新重点回顾数据 */
  @Subscribe
  public void setArticleMarkRes(ArticleMarkRes articleMarkRes) {
    if (articleMarkRes != null && articleMarkRes.markResult != null && mRelateInfo != null) {
      // Keeps mRelateInfo.mark current so later share and comment matching and the read timer's
      // target id use the new mark; the event is ignored before any related info exists.
      mRelateInfo.mark = articleMarkRes.markResult;
    }
  }

  /** 删除mark的通知 */
  @Subscribe
  public void deleteMarkDataEntity(DeleteMarkDataEntity mDeleteMarkDataEntity) {
    if (mDeleteMarkDataEntity != null) {
      String markId = mDeleteMarkDataEntity.markId;
      if (mRelateInfo != null && mRelateInfo.mark != null && !TextUtils.isEmpty(markId)) {
      }
    }
  }

  /*
   * 评论事件
   */
  @Subscribe
  public void onComment(CommentEvent commentEvent) {
    if (commentEvent != null) {
      if (!isFinishing() && !TextUtils.isEmpty(commentEvent.articleId)) {
        // Same id matching as onShareArticle: either the article or the current mark counts as
        // this page.
        if (commentEvent.articleId.equals(mArticleId)
            || (mRelateInfo != null
            && mRelateInfo.mark != null
            && commentEvent.articleId.equals(mRelateInfo.mark.markId))) {
          mBottomBarView.onCommented();
        }
      }
    }
  }

  /*
   * 更换新的style
   */
  public void setReadModeStyle(int styleIndex) {
    mReadModeTopView.setMode(styleIndex);
  }

  /**
   * 顶、踩
   * 
   * @param isVotLike
   *          true：顶 false：踩
   */
  public void loadArticleInfo(boolean isVotLike) {
    // The current related info carries the like and unlike state that the request works from.
    mArticleManager.likeArticle(isVotLike, this.mRelateInfo);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    UEDAgent.trackCustomKVEvent(this, "article_more_click", null, null);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onBackPressed() {
    handleBack();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A login result with login_state 1 reloads related info and replays the bottom-bar action
    // tagged by login_to; every other result code goes only to the first fragment.
    if (resultCode == 200) {
      if (null != data) {
        int tag = data.getIntExtra("login_to", 0);
        int loginState = data.getIntExtra("login_state", -1);
        if (loginState == 1) {
          refreshArticle();
          mBottomBarView.onPageEvent(tag);
        }
      }
    } else if (mArticlePagerAdapter != null
        && mArticlePagerAdapter.fragments != null
        && mArticlePagerAdapter.fragments.length > 0) {
      mArticlePagerAdapter.fragments[0].onActivityResult(requestCode, resultCode, data);
    }
  }

  /** 获取上个页面传递过来的数据 */
  private void initData() {
    // Reset because the field is static and a previous instance may have left it at 2.
    viewMode = 1;

    if (getIntent() != null) {
      // For a view intent the ids come from URI query parameters; markData, isMark, from and
      // position are not read, so a deep link always opens in normal mode with a null from.
      if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {// 获取URI
        Uri uri = getIntent().getData();
        if (uri != null) {
          //获取被分享的文章 ID
          mArticleId = uri.getQueryParameter("articleId");
          mMarkId = uri.getQueryParameter("markId");
          fromView = getIntent().getIntExtra("fromView", -1);
          if (fromView == -1) {
            // deep link默认来源
            fromView = 7;
          }
        }
      } else {
        markData = getIntent().getStringExtra("markData");
        isMark = getIntent().getBooleanExtra("isMark", false);
        mMarkId = getIntent().getStringExtra("markId");
        mArticleId = getIntent().getStringExtra("articleId");
        fromView = getIntent().getIntExtra("fromView", -1);
        position = getIntent().getIntExtra("position", -1);
        articleUrl = getIntent().getStringExtra("article_url");
        from = getIntent().getStringExtra("from");
        author_open_id = getIntent().getStringExtra("author_open_id");
        // A fromView of -5233 also changes handleBack, which then returns to MainActivity instead
        // of simply finishing.
        if (fromView == -5233) {
          UEDAgent.trackCustomKVEvent(this, "clickNews", null, null);
        }
      }
    }

    cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    // Created only after the ids are read, with both callbacks attached before initViews calls
    // loadContent.
    mArticleManager = new ArticleRequest(this, mMarkId, mArticleId, from, author_open_id);
    mArticleManager.setContentCallback(new ArticleContentCallback());
    mArticleManager.setRelatedCallback(new RelatedInfoCallback());
    // Needs mArticleId and from, so it must run after the intent is parsed.
    initStatsCollector();
  }

  private void initViews() {
    mViewPager = (ViewPager) findViewById(R.id.article_detail_viewpager);
    mViewPager.setPageTransformer(true, new ZoomPageTransformer());
    mViewPager.addOnPageChangeListener(this);

    // The header and the bottom bar take mArticleManager, so initViews must run after initData.
    mReadModeTopView = new ArticleHeaderView(this, mViewPager, mArticleManager);
    if (!TextUtils.isEmpty(articleUrl)) {
      mReadModeTopView.setUrl(articleUrl);
    }
    mReadModeTopView.setListener(new ArticleHeaderView.HeaderListener() {
      @Override
      public void onBack() {
        handleBack();
      }

      @Override
      public void onReadModeToggle() {
        boolean newMode = !mReadModeTopView.isReadMode();
        mReadModeTopView.setReadMode(newMode);
        // Jumps to the page for the new mode; onPageSelected then syncs the header flag to that
        // page again.
        mViewPager.setCurrentItem(newMode ? readModePage : normalPage);
      }
    });

    mBottomBarView = new ArticleBottomBar(this, mArticleManager);

    // Mark mode swaps the bottom bar for the submit button and the header for a toolbar, and
    // builds the content locally instead of loading it.
    if (isMark) {
      viewMode = 2;
      LinearLayout check_bottom = (LinearLayout) findViewById(R.id.check_bottom);
      check_bottom.setVisibility(View.VISIBLE);
      check_bottom.setOnClickListener(this);
      findViewById(R.id.article_detail_bottom_view).setVisibility(View.GONE);

      toolBarLayout = (LinearLayout) findViewById(R.id.toolbarLayout);
      toolBarLayout.setVisibility(View.VISIBLE);
      headerLayout = (RelativeLayout) findViewById(R.id.article_detail_header);
      headerLayout.setVisibility(View.GONE);
      ToolBarView toobar = (ToolBarView) findViewById(R.id.article_tool_header);
      setSupportActionBar(toobar);
      toobar.setCenterTitleTxt("长按划出文章重点");
      toobar.setRightTxtVisibility(View.GONE);
      toobar.setClickListener(new ToolBarView.ToolBarListener() {
        @Override
        public void onRightTextClick() {
        }

        @Override
        public void onLeftClick() {
          finishActivity();
        }

        @Override
        public void onRightIconClick() {
        }
      });

      // 划线直接传参数，修改title跟修改重点回顾，统一，都用markData
      if (!TextUtils.isEmpty(markData)) {
        DebugLog.info("msg", "------markData=" + markData);
        // mRelateInfo is still null during onCreate, so a fresh container is created to hold the
        // parsed mark.
        if (mRelateInfo == null) {
          mRelateInfo = new ArticleRelatedInfoRes();
        }
        mRelateInfo.mark = new Gson().fromJson(markData, ArticleMarkList.class);
        // Persists under the same key that onRelatedInfoLoaded writes; the literal "initMark" is
        // stored when no mark data was passed.
        PrefsHelper.putString2("ArticleRelatedInfoRes", GsonUtils.toJson(mRelateInfo));
      } else {
        // 没有划线数据时写入初始标记
        PrefsHelper.putString2("ArticleRelatedInfoRes", "initMark");
      }

      ArticleContentEntity mArticleContentEntity = new ArticleContentEntity();
      mArticleContentEntity.title = getIntent().getStringExtra("markArticleTitle");
      mArticleContentEntity.content = getIntent().getStringExtra("markArticleContent");
      // Empty content only triggers a toast; the fragments still receive the empty entity.
      if (TextUtils.isEmpty(mArticleContentEntity.content)) {
        ToastUtils.showShortToast(mContext, "此文章暂不支持圈亮");
      }
      // An empty list rather than null, because the entity never passes through the normal loader.
      mArticleContentEntity.articlePictureList = new ArrayList<>();

      mArticlePagerAdapter =
          new ArticlePagerAdapter(getSupportFragmentManager(), mArticleContentEntity);
      mViewPager.setAdapter(mArticlePagerAdapter);
      // Each fragment gets the entity right away, flagged as from cache, since no request follows
      // in this mode.
      for (int i = 0; i < mArticlePagerAdapter.getCount(); i++) {
        IArticleContentListener contentListener =
            (IArticleContentListener) mArticlePagerAdapter.getItem(i);
        contentListener.onPostResult(mArticleContentEntity, true);
      }
    } else {
      DebugLog.info("msg", "-----markId=" + mMarkId);
      // An empty markId or the literal "undefined" (any case) hides the bottom bar before loading
      // starts.
      if (TextUtils.isEmpty(mMarkId) || "undefined".equalsIgnoreCase(mMarkId)) {
        mBottomBarView.setBarVisibility(View.GONE);
      }
      loadArticle();
    }
  }

  /**
   * 根据状态显示或隐藏底部条
   * 
   * @param state
   */
  public void onPageEvent(int state) {
    if (mBottomBarView != null) {
      // Only state 1 shows the bar; any other value hides it.
      if (state == 1) {
        mBottomBarView.setBarVisibility(View.VISIBLE);
      } else {
        mBottomBarView.setBarVisibility(View.GONE);
      }
    }
  }

  private void initStateView() {
    mStateView = (CommonStateView) findViewById(R.id.stateView);
    mStateView.setPageFrom(0);
    mStateView.setPageState(0);
    // A retry puts the state view back into the loading state and repeats the full load, including
    // a new start time.
    mStateView.setErrorListener(new CommonStateView.OnErrorListener() {
      @Override
      public void onRetry() {
        mStateView.setPageState(1);
        loadArticle();
      }
    });
  }

  /**
   * 记录开始加载时间并加载正文
   */
  private void loadArticle() {
    // Records the start time before the request so the tracker can measure load duration; this key
    // passes through putStat unchanged.
    putStat("startLoadTime", System.currentTimeMillis());
    fetchArticle();
  }

  /**
   * 加载正文
   */
  private void fetchArticle() {
    mArticleManager.loadContent();
  }

  /**
   * 标记已读
   */
  private void markArticleRead() {
    // Needs the loaded content for its id; the bus event also needs a real source, while the local
    // read mark is always stored.
    if (articleContent == null || isFinishing()) {
      return;
    }
    // 已读
    if (fromView != -1) {
      BusProvider.markRead(articleContent.id, position, fromView);
    }
    // 已读信息持久化
    ReadMarkManager.getInstance().markRead(articleContent.id);
  }

  private void scheduleReadTimer() {
    // The timer is created only once, so if content arrives twice (for example from cache and then
    // from the network) the read score still fires only once, three seconds after the first
    // delivery.
    if (timer == null) {
      timer = new Timer();
      if (mReadTimerTask != null) {
        mReadTimerTask.cancel();
      }
      mReadTimerTask = new ReadTimerTask();
      timer.schedule(mReadTimerTask, 3 * 1000);
    }
  }

  /** 预加载封面图 */
  protected void loadCoverImage() {
    if (isFinishing()) {
      return;
    }
    if (articleContent == null) {
      return;
    }
    String coverImg = articleContent.firstPicUrl;
    // Preloads the first picture as a 100x100 WebP URL so later thumbnail loads can use it.
    ImageLoaderUtils.preloadFileSize(this,
        ImageUrlUtils.toWebpUrl(ImageUrlUtils.get100x100Url(coverImg)), 100, 100);
  }

  public void refreshArticle() {
    requestRelatedInfo();
  }

  private void requestRelatedInfo() {
    mArticleManager.loadRelated();
  }

  /**
   * 有阅读模式时，按优先设置排列阅读模式页和原文页
   * 
   * @param entity
   */
  private void applyReadMode(ArticleContentEntity entity) {
    // Without reading mode the page indices keep their current values and the read-mode switch
    // stays hidden.
    if (!entity.hasReadMode()) {
      return;
    }
    mReadModeTopView.setReadModeVisible(true);
    boolean readMode = ArticleHtmlHelper.isPrecedenceReadMode();
    // Must follow the same preference as ArticlePagerAdapter: when it is set,
    // ArticleDetailFragment sits at index 0 and is the reading-mode page.
    if (readMode) {
      readModePage = 0;
      normalPage = 1;
      mReadModeTopView.setReadMode(true);
    } else {
      normalPage = 0;
      readModePage = 1;
      mReadModeTopView.setReadMode(false);
    }
  }

  private void checkArticleReady() {
    if (articleContent == null) {
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.check_bottom:
        // Rapid repeat taps are dropped; otherwise the first fragment, cast to
        // ArticleDetailFragment, submits the highlighted mark.
        if (RapidClickChecker.isQuickClick()) {
          return;
        } else {
          if (mArticlePagerAdapter != null
              && mArticlePagerAdapter.fragments != null
              && mArticlePagerAdapter.fragments.length > 0) {
            ((ArticleDetailFragment) mArticlePagerAdapter.fragments[0]).submitMark();
          }
        }
        break;
    }
  }

  /**
   * 划线结果返回给上一个页面
   */
  @Subscribe
  public void setMarkResult(SetMarkEvent setMarkEvent) {
    if (setMarkEvent != null) {
      // The mark JSON goes back to the caller under "markData" with RESULT_OK, and the activity
      // then finishes.
      setResult(Activity.RESULT_CANCELED);
      Intent intent = new Intent();
      DebugLog.info("msg", "publishMarkJson=" + setMarkEvent.markJson);
      intent.putExtra("markData", setMarkEvent.markJson);
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  private void syncReadMode(int pos) {
    // For example, with readModePage 0 selecting page 1 turns the header's read mode off.
    mReadModeTopView.setReadMode(pos == readModePage);
  }

  @Override
  public void onPageSelected(int arg0) {
    mBottomBarView.invalidateBar();
    syncReadMode(arg0);
  }

  @Override
  public void onPageScrollStateChanged(int arg0) {

  }

  private void handleBack() {
    // When the guide flag is set, the first back press only clears it and records the guide as
    // seen, without leaving.
    if (showReadModeGuide) {
      showReadModeGuide = false;
      PrefsHelper.putBoolean2("key_is_read_mode_guide_has_visible", true);
    } else if (!mReadModeTopView.stopFollowing()) {
      if (fromView == -5233) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_notmove, R.anim.push_right_out);
      } else {
        finishActivity();
      }
    } else {
      finishActivity();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels the timer so a pending read-score task does not run after the activity is gone.
    if (timer != null) {
      timer.cancel();
    }
    // Mark mode skips caching and stats because its content came from extras; the content is not
    // cached once mNeedRefresh is set.
    if (!isMark) {
      // 缓存
      if (articleContent != null && !mNeedRefresh) {
        mArticleManager.cacheContent(articleContent);
      }

      reportReadStats();
    }
  }

  public void onArticleContent(ArticleContentEntity contentEntity, boolean fromCache,
      boolean isComplete) {
    if (isFinishing()) {
      return;
    }
    // Each delivery builds a new adapter with new fragments, so a cached result followed by a
    // network result replaces the pages twice.
    this.articleContent = contentEntity;
    mStateView.setPageState(0);
    mArticlePagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), contentEntity);
    mViewPager.setAdapter(mArticlePagerAdapter);
    for (int i = 0; i < mArticlePagerAdapter.getCount(); i++) {
      IArticleContentListener contentListener =
          (IArticleContentListener) mArticlePagerAdapter.getItem(i);
      contentListener.onPostResult(contentEntity, fromCache);
    }
    loadCoverImage();
    markArticleRead();
    scheduleReadTimer();
    // Related info is requested only after content arrives, so there are fragments to receive it.
    requestRelatedInfo();
    checkArticleReady();
    mReadModeTopView.setContent(contentEntity);
    mBottomBarView.setContent(contentEntity);
    // Runs after the adapter exists and uses the same preference, so the page indices match the
    // new fragment order.
    applyReadMode(contentEntity);
  }

  private void onRelatedTimestampChanged(ArticleRelatedInfoRes res) {
    if (articleContent != null) {
      // A timestamp that differs from the related info's drops both caches and sets mNeedRefresh
      // so onDestroy won't cache the stale content.
      if (res != null && res.article != null && articleContent.articleTimeStamp != res.article.articleTimeStamp) {
        mNeedRefresh = true;
        mArticleManager.removeContentCache();
        mArticleManager.removeRelatedCache();
      }
    }
  }

  public void onArticleInfoError(int code, String message, boolean fromCache) {
    if (isFinishing()) {
      return;
    }
    // Code 20019 clears both caches and flags a refresh instead of notifying the fragments; other
    // errors reach the fragments only when they come from the network.
    if (code == 20019) {
      mNeedRefresh = true;
      mArticleManager.removeContentCache();
      mArticleManager.removeRelatedCache();
    } else {
      if (!fromCache && mArticlePagerAdapter != null) {
        for (int i = 0; i < mArticlePagerAdapter.getCount(); i++) {
          IArticleInfoListener infoListener =
              (IArticleInfoListener) mArticlePagerAdapter.getItem(i);
          infoListener.onFailed(code, message, mMarkId);
        }
      }
    }
  }

  public void onRelatedInfoLoaded(ArticleRelatedInfoRes relateInfo, boolean fromCache,
      boolean isComplete) {
    if (isFinishing()) {
      return;
    }
    onRelatedTimestampChanged(relateInfo);

    // 保留本地已有的顶、踩状态
    if (mRelateInfo != null && mRelateInfo.article != null ) {
      if (mRelateInfo.article.isLike == 1 && relateInfo != null && relateInfo.article != null )
        relateInfo.article.isLike = mRelateInfo.article.isLike;
      if (mRelateInfo.article.isUnLike == 1 && relateInfo != null && relateInfo.article != null ) {
        relateInfo.article.isUnLike = mRelateInfo.article.isUnLike;
      }
    }
    mRelateInfo = relateInfo;
    // Stored as JSON under the same key the mark mode uses.
    PrefsHelper.putString2("ArticleRelatedInfoRes", GsonUtils.toJson(mRelateInfo));
    if (mArticlePagerAdapter != null) {
      for (int i = 0; i < mArticlePagerAdapter.getCount(); i++) {
        IArticleInfoListener infoListener =
            (IArticleInfoListener) mArticlePagerAdapter.getItem(i);
        infoListener.onPostResult(relateInfo, fromCache);
      }
    }
    mReadModeTopView.setRelatedInfo(relateInfo);
    mBottomBarView.setRelatedInfo(relateInfo);

    // Rebuilding the menu triggers onPrepareOptionsMenu, which logs the more-menu event.
    invalidateOptionsMenu();
  }

  private void initStatsCollector() {
    mStatsCollector = ReadTrackerFactory.create(1);
    // The session is keyed by the article id, so for a deep link it uses the id taken from the
    // URI.
    mStatsCollector.start(new String[] {mArticleId}, this);
    mStatsCollector.onEvent("from", from);
  }

  public void reportReadStats() {
    // The three branches mirror ArticlePagerAdapter's layouts: with reading mode, totalLen comes
    // from the readModePage fragment and urlTotalLen from the normalPage fragment; articleType 1
    // has one page reported under the url keys; anything else has one page reported under the
    // plain keys.
    if (mArticlePagerAdapter != null && articleContent != null) {
      long endTime = System.currentTimeMillis();
      if (articleContent.hasReadMode()) {
        putStat("endReadTime", endTime);
        putStat("urlEndReadTime", endTime);
        putStat("hasReadMode", 1);
        putStat("articleType", 1);
        putStat("totalLen",
            ((ReadSession) mArticlePagerAdapter.getItem(this.readModePage)).getProgress());
        putStat("urlTotalLen",
            ((ReadSession) mArticlePagerAdapter.getItem(this.normalPage)).getProgress());
        putStat("urlReadLen", 0);
        putStat("readLen", 0);
      } else if (articleContent.articleType == 1) {
        putStat("urlEndReadTime", endTime);
        putStat("hasReadMode", 0);
        putStat("articleType", 1);
        ReadSession u = (ReadSession) mArticlePagerAdapter.getItem(0);
        putStat("urlTotalLen", u.getProgress());
        putStat("urlReadLen", 0);
      } else {
        putStat("endReadTime", endTime);
        putStat("hasReadMode", 0);
        putStat("articleType", articleContent.articleType);
        putStat("totalLen",
            ((ReadSession) mArticlePagerAdapter.getItem(0)).getProgress());
        putStat("readLen", 0);
      }
    }
    // finish runs even when no content was loaded, which closes the session started in
    // initStatsCollector.
    mStatsCollector.finish();
  }

  public void putStat(String key, Object value) {
    Object newValue = value;
    // 阅读长度加上页面可见高度
    if (key.equals("readLen") || key.equals("urlReadLen")) {
      // For these keys the value must be an Integer: a readLen of 0 with a 1600-pixel pager is
      // reported as 1600.
      newValue = (Integer) value + mViewPager.getHeight();
    }
    mStatsCollector.onEvent(key, newValue);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Resumes each page's reading session when the activity comes back to the foreground, pairing
    // with end() in onStop.
    if (mArticlePagerAdapter != null) {
      for (int i = 0; i < mArticlePagerAdapter.getCount(); i++) {
        ((ReadSession) mArticlePagerAdapter.getItem(i)).begin();
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (mArticlePagerAdapter != null) {
      // Ends every page's reading session while the activity is not visible, so hidden time is not
      // counted.
      for (int i = 0; i < mArticlePagerAdapter.getCount(); i++) {
        ((ReadSession) mArticlePagerAdapter.getItem(i)).end();
      }
    }
  }

  /**
   * Builds two pages when the article has reading mode, in the order given by the read-mode
   * preference, and one page otherwise: ArticleMarkFragment for articleType 1 and
   * ArticleDetailFragment for the rest.
   */
  static class ArticlePagerAdapter extends FragmentPagerAdapter {

    public BaseArticleFragment[] fragments;

    public ArticlePagerAdapter(FragmentManager fm, ArticleContentEntity contentEntity) {
      super(fm);
      if (contentEntity.hasReadMode()) {
        fragments = new BaseArticleFragment[2];
        if (ArticleHtmlHelper.isPrecedenceReadMode()) {
          fragments[0] = new ArticleDetailFragment();
          fragments[1] = new ArticleMarkFragment();
        } else {
          fragments[0] = new ArticleMarkFragment();
          fragments[1] = new ArticleDetailFragment();
        }
      } else if (contentEntity.articleType == 1) {
        fragments = new BaseArticleFragment[1];
        fragments[0] = new ArticleMarkFragment();
      } else {
        fragments = new BaseArticleFragment[1];
        fragments[0] = new ArticleDetailFragment();
      }
    }

    @Override
    public int getCount() {
      return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
      return fragments[position];
    }


    @Override
    public long getItemId(int position) {
      // Ids come from the fragment instances, so a rebuilt adapter reports new ids and
      // FragmentPagerAdapter does not reuse fragments it attached for an earlier adapter.
      return fragments[position].hashCode();
    }

  }

  /**
   * 定时上报文章阅读
   */
  class ReadTimerTask extends TimerTask {
    @Override
    public void run() {
      if (articleContent != null && !isFinishing()) {
        // Scores against the current mark when related info has one, and against the article id
        // otherwise.
        String targetId = mRelateInfo != null && mRelateInfo.mark != null ? mRelateInfo.mark.markId
            : articleContent.id;
        ScoreManager.doScore(ArticleDetailActivity.this, ActionConstants.INFORMATION_READ,
            3, targetId, from, new ScoreManager.ScoreCallback() {
              @Override
              public void callBackResult(int retCode, int score, String collectGold) {
                // The toast appears only for return code 0, while the activity is alive and the
                // user is logged in.
                if (retCode == 0 && !isFinishing() && LoginManager.isLoggedIn()) {
                  ToastUtils.showLikeResult(ArticleDetailActivity.this,
                      getResources().getString(R.string.read), score);
                }
              }
            });
      }
    }
  }

  /**
   * 文章内容加载回调
   */
  class ArticleContentCallback implements ArticleRequest.ArticleRequestCallback<ArticleContentEntity> {
    @Override
    public void onLoading(boolean ready) {
      // When ready is true the state view is left alone; otherwise it switches to page state 1.
      if (isFinishing() || ready) {
        return;
      }
      mStateView.setPageState(1);
    }

    @Override
    public void onSuccess(ArticleContentEntity data, boolean fromCache, boolean isComplete) {
      onArticleContent(data, fromCache, isComplete);
    }

    @Override
    public void onError(int rtnCode, String rtnMsg, boolean fromCache) {
      if (isFinishing()) {
        return;
      }
      switch (rtnCode) {
        // These three codes change the state view only for a network result; any other code sets
        // state 4, hides the bottom bar and shows the server message if there is one.
        case -9091:
        case -9090:
        case -9092:
          if (!fromCache) {
            mStateView.setPageState(3);
          }
          break;
        default:
          mStateView.setPageState(4);
          if (mBottomBarView != null) {
            mBottomBarView.setBarVisibility(View.GONE);
          }
          if (!TextUtils.isEmpty(rtnMsg)) {
            mStateView.setTipTitle(rtnMsg);
          }
          break;
      }
    }
  }

  /**
   * 获取相关跟文章有关的信息
   */
  class RelatedInfoCallback implements ArticleRequest.ArticleRequestCallback<ArticleRelatedInfoRes> {
    @Override
    public void onLoading(boolean ready) {
      if (isFinishing() || ready) {
        return;
      }
      // Warns every current page that related info is about to be fetched; nothing happens before
      // the first adapter exists.
      if (mArticlePagerAdapter != null) {
        for (int i = 0; i < mArticlePagerAdapter.getCount(); i++) {
          IArticleInfoListener infoListener =
              (IArticleInfoListener) mArticlePagerAdapter.getItem(i);
          infoListener.onPreRequest();
        }
      }
    }

    @Override
    public void onSuccess(ArticleRelatedInfoRes data, boolean fromCache, boolean isComplete) {
      onRelatedInfoLoaded(data, fromCache, isComplete);
    }

    @Override
    public void onError(int rtnCode, String rtnMsg, boolean fromCache) {
      onArticleInfoError(rtnCode, rtnMsg, fromCache);
    }
  }
}
