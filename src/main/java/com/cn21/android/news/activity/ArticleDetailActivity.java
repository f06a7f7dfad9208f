/*
 * Shows one article as a two-page ViewPager, one page being the read-mode page, and drives its
 * loading, read-mode switching, user actions and reading statistics. onCreate runs initArguments,
 * initPager, initStateView and startLoading in that order: the ArticleLoader has to exist before
 * the controllers that take it are built, and the pager and state view have to exist before
 * results arrive. onArticleLoaded, onRelatedLoaded and onErrorCode take what the loader produces.
 * Each one pushes the data to every pager page and to the read-mode and action controllers.
 * recordStat writes timings and lengths into a ReadStatsRecorder, and reportEndReading submits
 * them.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.article.ArticleActionController;
import com.cn21.android.news.view.article.ArticleReadModeController;
import com.cn21.android.news.view.article.ArticleReadModeListener;
import com.cn21.android.news.view.article.ReadPageTransformer;
import com.cn21.android.news.manage.ArticleCacheManager;
import com.cn21.android.news.manage.article.ArticleLoader;
import com.cn21.android.news.manage.article.ArticleShareInfo;
import com.cn21.android.news.manage.stats.ArticleReaderFragment;
import com.cn21.android.news.manage.stats.ReadStatsFactory;
import com.cn21.android.news.manage.stats.ReadStatsRecorder;
import com.cn21.android.news.listener.ArticleContentListener;
import com.cn21.android.news.listener.ArticleFragmentListener;
import com.cn21.android.news.material.event.CommentEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.ShareEvent;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ArticleUtils;
import com.cn21.android.news.utils.ImageLoader2;
import com.cn21.android.news.utils.ImageUrlUtils;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.MenuUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.ued.apm.util.UEDAgent;
import com.squareup.otto.Subscribe;

import java.util.Timer;

/**
 * 文章详情页
 */
public class ArticleDetailActivity extends BaseActivity
    implements ViewPager.OnPageChangeListener, View.OnClickListener {

  /**
   * Fetched in initArguments and used only by the copy-link menu item.
   */
  private ClipboardManager clipboardManager;
  /**
   * Stays -1 when no source view was given, and recordRead then posts no read event. The value
   * -5233 sends back navigation to MainActivity. VIEW intents whose extra is missing get 7.
   */
  protected int fromView = -1;

  /**
   * Sent along with the read event in recordRead.
   */
  protected int position = -1;

  private String articleId;

  /**
   * Given to the read-mode controller only when it is non-empty.
   */
  private String articleUrl; // 文章的URL

  String from;

  /**
   * initArguments overwrites this default from the intent, and getStringExtra gives null when the
   * extra is absent.
   */
  private String authorOpenId = ""; // 作者的openId

  /**
   * Built in loadPublishStatus, which initArguments calls, so it exists before startLoading
   * records its first value.
   */
  private ReadStatsRecorder statsRecorder;
  private ArticleLoader articleLoader;
  private GuideHideTask guideHideTask;
  /**
   * Used as a one-shot guard: scheduleGuideHide schedules only while this is null. onDestroy
   * cancels it.
   */
  private Timer guideTimer;
  ArticleReadModeController readModeController;
  ArticlePagerAdapter pagerAdapter;
  ViewPager viewPager;
  CommonStateView stateView;
  private ArticleActionController articleActionController;
  private ArticleRelatedInfoRes articleRelatedInfo;
  /**
   * Pager positions of the read-mode page and the normal page. They start as read 1 and normal 0,
   * and applyReadMode swaps them when read mode is preferred. The toggle, updateReadMode and
   * reportEndReading all rely on them.
   */
  int readModePageIndex = 1;
  int normalPageIndex = 0;
  /**
   * Null until the first successful load, so every reader checks it first.
   */
  public ArticleContentEntity articleContent;
  /**
   * Set when the server timestamp differs or status 20019 arrives. It stops onDestroy from saving
   * content that is out of date.
   */
  private boolean needsReload;
  private View readModeGuideView;

  /**
   * While true, a back press only hides readModeGuideView and records that the guide was seen.
   */
  private boolean readModeGuideShowing = false;

  /**
   * Set by a login result whose login_to is 6. It is consumed by the next onRelatedLoaded that
   * carries an article.
   */
  private boolean pendingStoreAfterLogin = false;

  public static void start(Context context, String articleId) {
    start(context, articleId, "", -1, -1, "", "");
  }

  public static void start(Context context, String articleId, String articleUrl) {
    start(context, articleId, articleUrl, -1, -1, "", "");
  }

  /**
   * An Activity context gets the slide-in transition. Any other context needs
   * FLAG_ACTIVITY_NEW_TASK, because Android requires it when an activity is started from outside
   * an activity.
   */
  public static void start(Context context, String articleId, String articleUrl, int fromView,
      int position, String from, String authorOpenId) {
    Intent intent = new Intent(context, ArticleDetailActivity.class);
    intent.putExtra("articleId", articleId);
    intent.putExtra("from", from);
    intent.putExtra("author_open_id", authorOpenId);
    intent.putExtra("article_url", articleUrl);
    intent.putExtra("position", position);
    intent.putExtra("fromView", fromView);

    if (context instanceof Activity) {
      context.startActivity(intent);
      ((Activity) context).overridePendingTransition(R.anim.end_reading_slide_from_right_in,
                                                     R.anim.end_reading_activity_hold_out);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  /**
   * Forwards to the full start with an empty from and an empty author id.
   */
  public static void startDetail(Context context, String articleId, int fromView, int position,
      int weight, String articleUrl) {
    start(context, articleId, articleUrl, fromView, position, "", "");
  }

  public static void start(Context context, String articleId, String articleUrl,
      String authorOpenId) {
    start(context, articleId, articleUrl, -1, -1, "", authorOpenId);
  }

  public static void start(Context context, String articleId, String articleUrl, String from,
      String authorOpenId) {
    start(context, articleId, articleUrl, -1, -1, from, authorOpenId);
  }

  /**
   * 设置阅读相关控制器, 是否显示阅读模式, 是否是阅读模式
   */
  private void applyReadMode(ArticleContentEntity articleContent) {
    // Indices change only for articles that have read mode; otherwise they keep their earlier
    // values. When read mode is preferred, read mode becomes page 0 and normal becomes page 1.
    if (articleContent.hasReadMode()) { // 有阅读模式
      readModeController.setReadModeAvailable(true);
      if (ArticleUtils.isReadModePreferred()) { // 优先阅读模式
        readModePageIndex = 0;
        normalPageIndex = 1;
        readModeController.setReadMode(true);
      } else {
        normalPageIndex = 0;
        readModePageIndex = 1;
        readModeController.setReadMode(false);
      }
    }
  }

  /**
   * Returns without change when the current content, the result or its article is null. For
   * example, a cached stamp of 100 against a server stamp of 120 clears both caches and marks
   * needsReload.
   */
  private void checkArticleChanged(ArticleRelatedInfoRes IN) {
    if (articleContent == null || IN == null || IN.article == null) return;
    if (articleContent.articleTimeStamp != IN.article.articleTimeStamp) {
      needsReload = true;
      // 文章有更新，清除缓存
      articleLoader.clearArticleCache();
      articleLoader.clearRelatedInfoCache();
    }
  }

  private void updateReadMode(int pageIndex) {
    // For example, with readModePageIndex 0, selecting page 0 turns read mode on and selecting
    // page 1 turns it off.
    readModeController.setReadMode(pageIndex == readModePageIndex);
  }

  private void initArguments() {
    String action = getIntent().getAction();
    // A VIEW intent only supplies the articleId query parameter and an optional fromView.
    // position, articleUrl, from and authorOpenId keep their defaults, and nothing is read when
    // the URI is null.
    if (Intent.ACTION_VIEW.equals(action)) {
      Uri data = getIntent().getData();
      if (data != null) {
        articleId = data.getQueryParameter("articleId");
        fromView = getIntent().getIntExtra("fromView", -1);
        if (fromView == -1) {
          fromView = 7;
        }
      }
    } else {
      articleId = getIntent().getStringExtra("articleId");
      fromView = getIntent().getIntExtra("fromView", -1);
      position = getIntent().getIntExtra("position", -1);
      articleUrl = getIntent().getStringExtra("article_url");
      from = getIntent().getStringExtra("from");
      authorOpenId = getIntent().getStringExtra("author_open_id");
      // Entry from -5233 is tracked as a clickNews event and marked as not a normal entry.
      if (fromView == -5233) {
        normalEntry = false;
        UEDAgent.trackCustomKVEvent(this, "clickNews", null);
      } else {
        normalEntry = true;
      }
    }

    clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

    // The loader is created here because initPager builds both controllers with it.
    articleLoader = new ArticleLoader(this, articleId, from, authorOpenId);
    articleLoader.setArticleListener(new ArticleLoadListener(this));
    articleLoader.setRelatedInfoListener(new ArticleRelatedListener(this));

    loadPublishStatus();
  }

  private void initPager() {
    viewPager = (ViewPager) findViewById(R.id.viewPager);
    viewPager.setPageTransformer(true, new ReadPageTransformer());
    viewPager.addOnPageChangeListener(this);
    readModeController = new ArticleReadModeController(this, viewPager, articleLoader);
    if (!TextUtils.isEmpty(articleUrl)) readModeController.setArticleUrl(articleUrl);
    // Handles the back and toggle requests coming from the read-mode view.
    readModeController.setReadModeListener(new ArticleReadModeListener() {

      @Override
      public void onBack() {
        handleBack();
      }

      @Override
      public void onToggleReadMode() {
        // Flips the mode and moves the pager to the matching index. onPageSelected then calls
        // updateReadMode, which sets the same mode again.
        boolean readMode = readModeController.isReadMode();
        if (readMode) {
          readModeController.setReadMode(false);
          viewPager.setCurrentItem(normalPageIndex);
        } else {
          readModeController.setReadMode(true);
          viewPager.setCurrentItem(readModePageIndex);
        }
      }
    });
    articleActionController = new ArticleActionController(this, articleLoader);
  }

  private void initStateView() {
    stateView = (CommonStateView) findViewById(R.id.state_view);
    stateView.setPageFrom(0);
    stateView.setPageState(0);
    // A retry sets page state 1 and starts the whole load again. onArticleLoaded later sets state
    // 0.
    stateView.setErrorListener(new ErrorRetryListener() {
      @Override
      public void onRetry() {
        stateView.setPageState(1);
        startLoading();
      }
    });
  }

  final void startLoading() {
    // The start time is recorded before the request goes out, so the stats cover the whole load.
    recordStat("startLoadTime", System.currentTimeMillis());
    requestArticle();
  }

  private void requestArticle() {
    articleLoader.loadArticle();
  }

  private void recordRead() {
    // Runs on every content load, refreshes included. The read event is posted only when fromView
    // was given, but the cache manager marks the article read each time.
    if (articleContent != null && !isFinishing()) {
      if (fromView != -1) {
        EventBusHelper.postReadEvent(articleContent.id, position, fromView);
      }

      ArticleCacheManager.getInstance().markRead(articleContent.id);
    }
  }

  private void scheduleGuideHide() {
    // Schedules the guide-hide task 3000 ms after the first load only. Later loads find the timer
    // already set.
    if (guideTimer == null) {
      guideTimer = new Timer();

      if (guideHideTask != null) guideHideTask.cancel();

      guideHideTask = new GuideHideTask(this);
      guideTimer.schedule(guideHideTask, 3000);
    }
  }

  private void requestRelated() {
    articleLoader.loadRelatedInfo();
  }

  private void ensureContent() {
    if (articleContent == null) {
    }
  }

  final void handleBack() {
    // Three outcomes, in priority order: dismiss the guide, let the read-mode controller use the
    // press, or leave the activity.
    if (readModeGuideShowing) {
      readModeGuideShowing = false;
      PrefsUtils.putBoolean("key_is_read_mode_guide_has_visible", true);
      readModeGuideView.setVisibility(View.GONE);
    } else if (!readModeController.isBackHandled()) {
      // Return to MainActivity with CLEAR_TOP and a left-in animation.
      if (fromView == -5233) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_from_left_in, R.anim.article_hold);
      } else {
        finishWithoutExtras();
      }
    }
  }

  private void loadPublishStatus() {
    statsRecorder = ReadStatsFactory.create(1);
    // The recorder is initialised with a one-element array holding this article's id.
    statsRecorder.init(new String[] { articleId }, this);
  }

  protected void loadFirstPicture() {
    if (isFinishing() || articleContent == null) {
      return;
    }

    int width = 100;
    int height = 100;

    // The URL is normalised before formatting, then preloaded at a fixed 100×100.
    String url = ImageUrlUtils.format(ImageUrlUtils.normalize(articleContent.firstPicUrl));

    ImageLoader2.preload(this, url, width, height);
  }

  public void setTextSize(int textSize) {
    readModeController.setTextSize(textSize);
  }

  public void onErrorCode(int status, String error, boolean networkError) {
    if (isFinishing()) return;
    // Status 20019 clears both caches and marks needsReload even for network errors. Any other
    // status is dropped on network errors or before an adapter exists. Otherwise it is passed to
    // every page as an ArticleFragmentListener.
    switch (status) {
      case 20019:
        needsReload = true;
        articleLoader.clearArticleCache();
        articleLoader.clearRelatedInfoCache();
        break;
      default:
        if (networkError) return;
        if (pagerAdapter == null) return;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          ArticleFragmentListener l =
              (ArticleFragmentListener) pagerAdapter.getItem(i);
          l.onError(status, error);
        }
        break;
    }
  }

  public void onArticleLoaded(final ArticleContentEntity result, boolean fromCache,
      boolean refresh) {
    if (isFinishing()) return;
    articleContent = result;
    stateView.setPageState(0);
    // Each load, a cache hit or a refresh, replaces the adapter, and every page then receives the
    // content.
    pagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), result);
    viewPager.setAdapter(pagerAdapter);
    for (int i = 0; i < pagerAdapter.getCount(); i++) {
      ArticleContentListener l =
          (ArticleContentListener) pagerAdapter.getItem(i);
      l.onArticleLoaded(result, fromCache);
    }
    loadFirstPicture();
    recordRead();
    scheduleGuideHide();
    // Related info is requested only after articleContent is set, so checkArticleChanged compares
    // against this load's timestamp.
    requestRelated();
    ensureContent();
    readModeController.setArticleContent(result);
    articleActionController.setArticleContent(result);
    // Runs after both controllers have the content, so read mode and page indices match the new
    // article.
    applyReadMode(result);
  }

  public void onRelatedLoaded(ArticleRelatedInfoRes result, boolean fromCache, boolean refresh) {
    if (isFinishing()) return;
    // Runs before merging and storing, so an outdated article clears the caches before the new
    // result replaces articleRelatedInfo.
    checkArticleChanged(result);
    if (articleRelatedInfo != null && articleRelatedInfo.article != null) {
      // Only a 1 is carried forward. For example, an old isLike of 1 with a new 0 becomes 1, while
      // an old 0 with a new 1 stays 1. isUnLike follows the same rule.
      if (articleRelatedInfo.article.isLike == 1
          && (result != null && result.article != null)) // 已点赞的文章再刷新不需要清除点赞效果
        result.article.isLike = articleRelatedInfo.article.isLike;
      if (articleRelatedInfo.article.isUnLike == 1
          && (result != null && result.article != null)) // 已点踩的文章刷新也不要清除
        result.article.isUnLike = articleRelatedInfo.article.isUnLike;
    }
    articleRelatedInfo = result;
    if (pagerAdapter != null) {
      for (int i = 0; i < pagerAdapter.getCount(); i++) {
        ArticleFragmentListener l =
            (ArticleFragmentListener) pagerAdapter.getItem(i);
        l.onRelatedInfoLoaded(result, fromCache);
      }
    }
    readModeController.setRelatedInfo(result);
    articleActionController.setRelatedInfo(result);
    // The options menu is rebuilt because the related info has changed.
    invalidateOptionsMenu();
    if (articleRelatedInfo != null
        && articleRelatedInfo.article != null
        && pendingStoreAfterLogin) {
      // The flag is cleared once an article is present. The store request is sent only if the
      // article is not already stored.
      pendingStoreAfterLogin = false;
      if (articleRelatedInfo.article.isStore != 1) { // 未收藏
        articleActionController.storeArticle(false);
      }
    }
  }

  public void recordStat(String key, Object value) {
    if (key.equals("readLen") || key.equals("urlReadLen")) {
      // For these keys, value must be an Integer, and the pager height is added to it. For
      // example, 0 with a 1600 px pager stores 1600.
      int readheight = ((Integer) value) + viewPager.getHeight();
      value = readheight;
    }
    statsRecorder.put(key, value);
  }

  public void onLikeChanged(boolean isLike) {
    // Passes the current related info so the loader has the article's current like state.
    articleLoader.like(isLike, articleRelatedInfo);
  }

  public void reloadRelated() {
    requestRelated();
  }

  public void onUnlikeChanged(boolean isUnlike) {
    articleLoader.unlike(isUnlike, articleRelatedInfo);
  }

  public void reportEndReading() {
    // Read-mode articles report both pages: the read-mode page gives totalLen and the normal page
    // gives urlTotalLen. Type 1 without read mode gives only the url keys from page 0. Any other
    // type gives the article keys from page 0, with its own type.
    if (pagerAdapter != null && articleContent != null) {
      long endReadTime = System.currentTimeMillis();
      if (articleContent.hasReadMode()) {
        recordStat("endReadTime", endReadTime);
        recordStat("urlEndReadTime", endReadTime);
        recordStat("hasReadMode", 1);
        recordStat("articleType", 1);
        ArticleReaderFragment articleFragment = (ArticleReaderFragment) pagerAdapter.getItem(
                                                                                            readModePageIndex);
        recordStat("totalLen", articleFragment.getTotalLength());
        ArticleReaderFragment autoFragment = (ArticleReaderFragment) pagerAdapter.getItem(
                                                                                          normalPageIndex);
        recordStat("urlTotalLen", autoFragment.getTotalLength());
        recordStat("urlReadLen", 0);
        recordStat("readLen", 0);
      } else if (articleContent.articleType == 1) {
        recordStat("urlEndReadTime", endReadTime);
        recordStat("hasReadMode", 0);
        recordStat("articleType", 1);
        ArticleReaderFragment articleFragment = (ArticleReaderFragment) pagerAdapter.getItem(0);
        recordStat("urlTotalLen", articleFragment.getTotalLength());
        recordStat("urlReadLen", 0);
      } else {
        recordStat("endReadTime", endReadTime);
        recordStat("hasReadMode", 0);
        recordStat("articleType", articleContent.articleType);
        ArticleReaderFragment articleFragment = (ArticleReaderFragment) pagerAdapter.getItem(0);
        recordStat("totalLen", articleFragment.getTotalLength());
        recordStat("readLen", 0);
      }
    }

    // Submitted even when no content was loaded. Menu actions and onDestroy can each call this.
    statsRecorder.submit();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only result code 200 with login_state 1 counts as a successful login. It reloads related
    // info so the like, store and similar flags match the account.
    if (resultCode == 200 && data != null) {
      int from = data.getIntExtra("login_to", 0);
      int state = data.getIntExtra("login_state", -1);
      if (state == 1) {
        reloadRelated();
        articleActionController.onLoginResult(from);
        // Storing waits until the reload reaches onRelatedLoaded. Code 24 matches the login
        // started by the publish menu item.
        if (from == 6) { // 登录后,收藏文章
          pendingStoreAfterLogin = true;
        } else if (from == 24) {
          PublishSelectBlackBoardActivity.startWithArticle(this, articleId);
        }
      }
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registering with the event bus here and unregistering on detach means the @Subscribe
    // handlers get events only while the window is attached.
    EventBusHelper.register(this);
  }

  @Override
  public void onBackPressed() {
    handleBack();
  }

  @Override
  public void onClick(View v) {
  }

  @Subscribe
  public void onComment(CommentEvent event) {
    if (event == null) return;
    if (isFinishing()) return;
    // Only comments on this article update the action controller.
    if (event.articleId.equals(articleId)) {
      articleActionController.onCommentAdded();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_article_detail);
    initArguments();
    initPager();
    initStateView();
    startLoading();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.article_detail, menu);
    MenuUtils.showIcons(menu, false);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (guideTimer != null) guideTimer.cancel();
    // Content is saved for later visits unless it was marked out of date.
    if (articleContent != null && !needsReload) articleLoader.saveArticle(articleContent);
    reportEndReading();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    EventBusHelper.unregister(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean isConsumed = true;
    int id = item.getItemId();
    switch (id) {
      case R.id.menu_copy_link:
        if (articleContent != null) {
          // The original URL is used as both the clip label and the clip text.
          ClipData clip = ClipData.newPlainText(articleContent.originalUrl, articleContent.originalUrl);
          clipboardManager.setPrimaryClip(clip);
          ToastUtils.show(this, getString(R.string.copy_done));
        }
        break;
      case R.id.menu_report:
        ArticleReportActivity.start(this, articleId, 2);
        // Report, forward and publish each submit reading stats before leaving for another screen.
        reportEndReading();
        break;
      case R.id.menu_refresh:
        articleLoader.refresh();
        break;
      case R.id.menu_forward:
        if (articleContent != null) {
          UEDAgent.trackCustomKVEvent(ArticleDetailActivity.this, "article_relay_click", null);
          ArticleShareInfo info = new ArticleShareInfo();
          info.articleId = articleContent.id;
          info.url = articleContent.originalUrl;
          PublishDetailActivity.startWithEntity(this, info);
          reportEndReading();
        }
        break;
      case R.id.menu_publish:
        // An account type of -1 starts login with code 24, and onActivityResult then opens
        // publishing.
        if (AccountUtils.getAccountType() == -1) {
          // 未登录, 先登录
          LoginUtils.startLogin(this, 24, true);
        } else {
          UEDAgent.trackCustomKVEvent(this, "ArticleDetail_RecommenToBb_click", null);
          PublishSelectBlackBoardActivity.startWithArticle(this, articleId);
          reportEndReading();
        }
        break;
      default:
        isConsumed = super.onOptionsItemSelected(item);
        break;
    }
    return isConsumed;
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // Every page change notifies the action controller, then syncs read mode with the new
    // position.
    articleActionController.onPageChanged();
    updateReadMode(position);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Tracks an event each time the menu is prepared.
    UEDAgent.trackCustomKVEvent(this, "article_more_click", null);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if (pagerAdapter != null) {
      // Every page is cast to ArticleReaderFragment and told that the host has restarted. onStop
      // does the same for stops.
      for (int i = 0; i < pagerAdapter.getCount(); i++) {
        ArticleReaderFragment l =
            (ArticleReaderFragment) pagerAdapter.getItem(i);
        l.onHostRestart();
      }
    }
  }

  @Subscribe
  public void onShareArticle(ShareEvent event) {
    // Ignores share events with no article id and events for other articles.
    if (event == null || TextUtils.isEmpty(event.articleId)) return;
    if (isFinishing()) return;
    if (event.articleId.equals(articleId)) {
      articleActionController.onArticleShared();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (pagerAdapter != null) {
      for (int i = 0; i < pagerAdapter.getCount(); i++) {
        ArticleReaderFragment l =
            (ArticleReaderFragment) pagerAdapter.getItem(i);
        l.onHostStop();
      }
    }
  }
}
