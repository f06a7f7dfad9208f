/*
 * Lets the user pick their own published articles and submit them to the board whose id arrives in
 * the launch intent. Articles are fetched 20 per page. The first server page is cached in
 * preferences, tagged with the account's openid, and shown on the next open before the request
 * returns. loadedPageMode holds the last page handled, pageNo the page just requested, and
 * loadingMore blocks overlapping loads. Taps build selectedArticleIds, whose emptiness enables or
 * disables the toolbar submit text, and a successful submit finishes with result code 800.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.api.BlackBoardManager;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.PublishResultEntity;
import com.cn21.android.news.model.RecommendInfoListEntity;
import com.cn21.android.news.model.SubmitToBlackBoardEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.JsonUtils;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RegexUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.StateButtonListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BlackBoardSubmitActivity extends BaseActivity2 {
  /**
   * Set to this in readIntentExtras; used by the URL banner click and the submit callback toasts.
   */
  Context context;

  ArrayList<ArticleItem> articles;

  /**
   * True from requestArticles until onRecommendLoaded runs, so loadIfNeeded cannot start a second
   * request for the same page.
   */
  boolean loadingMore = false;
  /**
   * Page number of the last response handled; 0 until the first response, so only then does
   * loadArticles look at the cache, and 1 makes appendArticles replace the list instead of
   * appending.
   */
  int loadedPageMode = 0;
  /**
   * Incremented before each request and decremented on failure, so a retry asks for the same page:
   * page 2 fails, pageNo drops back to 1, and the retry requests 2 again.
   */
  int pageNo = 0;

  /** 是否正在展示缓存 */
  boolean showingCache = false;

  private View rootView;
  ToolBarView toolBar;
  private CommonStateView stateView;

  TextView urlTextView;
  com.cn21.android.news.adapter.recycler.BlackBoardArticleAdapter adapter;

  /**
   * Adapter position of the single-select choice, -1 when nothing is chosen; used to redraw the
   * old row when another is picked.
   */
  private int selectedPosition = -1;

  private String openId;

  // 黑板报传递进来用于提交的数据
  private String blackBoardId;

  /**
   * Defaults to -1 when the extra is absent; values 2 and 3 switch selectArticle to multi-select,
   * and the adapter gets it for drawing.
   */
  private int memberState;

  /**
   * Created lazily on the first tap; submit leaves articleIdList unset while this is null or
   * empty.
   */
  private ArrayList<String> selectedArticleIds;

  /**
   * Events are received for the whole life of the screen, including while a screen opened from
   * here covers it; onDestroy unregisters.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBusHelper.unregister(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBusHelper.register(this);
    setContentView(R.layout.activity_black_board_submit);
    initData();
    initLoadMore();
    loadArticles();
  }

  /**
   * A non-null publish result restarts paging at page 1; when that response arrives loadedPageMode
   * is 1, so the shown list is cleared and replaced, picking up the new article.
   */
  @com.squareup.otto.Subscribe
  public void onPublish(PublishResultEntity publishResult) {
    if (publishResult != null) {
      refreshArticles();
    }
  }

  private void initData() {
    readIntentExtras();
    initViews();
  }

  /**
   * Also builds the adapter, which has to exist before initViews attaches it to the RecyclerView,
   * hence readIntentExtras runs first in initData.
   */
  private void readIntentExtras() {
    articles = new ArrayList<ArticleItem>();
    openId = AccountUtils.getOpenId();
    blackBoardId = getIntent().getStringExtra("black_board_id");
    memberState = getIntent().getIntExtra("member_state", -1);
    context = this;
    initAdapter();
  }

  private void initAdapter() {
    adapter = new com.cn21.android.news.adapter.recycler.BlackBoardArticleAdapter(this);
    // 设置点击监听
    adapter.setOnItemClickListener(new com.cn21.android.news.adapter.recycler.OnArticleClickListener() {
      @Override
      public void onItemClick(int position, RecyclerView.ViewHolder holder) {
        ArticleItem clickedItem = articles.get(position);
        ArticleDetailActivity.start(BlackBoardSubmitActivity.this, clickedItem.id, clickedItem.originalUrl);
      }

      @Override
      public void onItemViewClick(int position, View view) {
        BlackBoardSubmitActivity.this.onItemViewClick(position, view);
      }
    });
    adapter.setOnFooterClickListener(new com.cn21.android.news.view.recycler.OnItemClickListener2() {
      @Override
      public void onFooterRetry(View view, int footerType) {
        // Only the load-failed footer (state 3, set by showLoadFailedFooter) reacts to a tap, by
        // loading the next page again.
        if (adapter.getFooterState() == 3) {
          loadArticles();
        }
      }
    });
  }

  private void initViews() {
    rootView = findViewById(R.id.base_rl);
    initToolBar();
    initUrlView();
    initRecyclerView();
    initStateView();
  }

  /**
   * 初始化状态
   */
  private void initStateView() {
    stateView = (CommonStateView) findViewById(R.id.blackboard_submit_state_view);
    stateView.setPageFrom(14);
    stateView.setErrorListener(new ErrorRetryListener() {
      @Override
      public void onErrorRetry() {
        // Checks connectivity first, so no request is sent while offline and a toast explains
        // instead.
        boolean connected = NetworkUtils.isNetworkAvailable(BlackBoardSubmitActivity.this);
        if (!connected) {
          showToast(getString(R.string.net_not_available));
        } else {
          loadArticles();
        }
      }
    });
    stateView.setOnButtonClickListener(new StateButtonListener() {
      @Override
      public void onEmptyButtonClick() {
        PublishDetailActivity.start(BlackBoardSubmitActivity.this);
      }
    });
    // Page states used by the helpers below: 0 content, 1 loading with no cache, 2 no data, 3
    // error; loadArticles moves to 1 when nothing is cached.
    stateView.setPageState(0);
  }

  /**
   * 初始化顶部的URL显示
   */
  private void initUrlView() {
    urlTextView = (TextView) findViewById(R.id.blackboard_submit_url);
    // The clipboard URL is compared with the last one stored, so a link shows only once: the same
    // link copied on two visits is shown on the first and hidden on the second.
    String inputUrl = RegexUtils.getClipboardUrl(this);
    String urlCached = PrefsUtils.getString("key_black_board_url", "");
    if (!TextUtils.isEmpty(inputUrl)) {
      PrefsUtils.putString("key_black_board_url", inputUrl);
      if (inputUrl.equals(urlCached)) {
        // URL显示出一次后，就不要再显示了
        urlTextView.setVisibility(View.GONE);
      } else {
        // 记录下来当前的最新URL，避免重复提示
        PrefsUtils.putString("key_black_board_url", inputUrl);
        urlTextView.setVisibility(View.VISIBLE);
        // 显示URL
        urlTextView.setText(getString(R.string.black_board_submit_url_label) + ": " + inputUrl);
      }
    } else {
      // 设置URL不可见
      urlTextView.setVisibility(View.GONE);
    }
    // Tapping the banner hides it and opens the publish screen.
    urlTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 隐藏URL
        urlTextView.setVisibility(View.GONE);
        PublishDetailActivity.start(context);
      }
    });
  }

  private void initRecyclerView() {
    recyclerView = (RecyclerView) findViewById(R.id.blackBoardSubmit_recyclerView);
    layoutManager = new LinearLayoutManager(this);  // 定义加载方式,这里是线性加载
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
  }

  /**
   * 初始化 Toolbar
   */
  private void initToolBar() {
    toolBar = (ToolBarView) findViewById(R.id.blackBoardSubmit_toolbar);
    setSupportActionBar(toolBar);
    toolBar.setCenterTitleTxt(getString(R.string.black_board_submit_title));
    toolBar.setRightTxtVisibility(View.VISIBLE);
    // Starts in the disabled color; setSubmitEnabled switches it once something is selected.
    toolBar.setRightTxtColor(getResources().getColor(R.color.black_board_submit_disabled));
    toolBar.setCenterTitleColor(getResources().getColor(R.color.black));
    toolBar.setLeftIvResource(R.mipmap.icon_back);
    toolBar.setRightTxt(getString(R.string.black_board_submit_action));

    // 5.0以下为返回按钮设置背景
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      toolBar.setLeftIvBg(R.drawable.article_detail_layout_selector);
    }

    toolBar.setClickListener(new ToolBarListener() {
      @Override
      public void onLeftClick() {
        finishWithResult(false);
      }

      @Override
      public void onCenterClick() {
      }

      @Override
      public void onRightClick() {
        submitToBlackBoard();
      }
    });
  }

  @Override
  protected void loadIfNeeded() {
    // Ignored while a request is in flight.
    if (!loadingMore) {
      loadArticles();
    }
  }

  @Override
  public void onBackPressed() {
    finishWithResult(false);
  }

  /**
   * Before the first response, shows matching cached articles at once, or the loading state when
   * there are none; in every case it then requests the next page, whose page-1 result replaces the
   * cached rows.
   */
  final void loadArticles() {
    // 首页加载前先查看缓存
    if (loadedPageMode == 0) {
      ArrayList<ArticleItem> cachedArticleList = loadCachedArticles();
      if (!ListUtils.isEmpty(cachedArticleList)) {
        showingCache = true;
        appendArticles(cachedArticleList);
      } else {
        showingCache = false;
        // 缓存没有先展示loading
        showEmptyState();
      }
    }
    requestArticles();
  }

  /**
   * Resetting to 0 makes requestArticles ask for page 1.
   */
  private void refreshArticles() {
    pageNo = 0;
    requestArticles();
  }

  /**
   * Sends this board's id as the only target plus any selected ids; the loading dialog and
   * disabled submit text block a second tap until a callback re-enables them.
   */
  final void submitToBlackBoard() {
    SubmitToBlackBoardEntity submitToBlackBoardEntity = new SubmitToBlackBoardEntity();
    submitToBlackBoardEntity.tpIdList = new ArrayList<String>();
    submitToBlackBoardEntity.tpIdList.add(blackBoardId);
    if (!ListUtils.isEmpty(selectedArticleIds)) {
      submitToBlackBoardEntity.articleIdList = selectedArticleIds;
    }
    showLoadingDialog();     // 接口定义在父类中
    setSubmitEnabled(false);

    BlackBoardManager.getInstance().submitToBlackBoard(this, submitToBlackBoardEntity, new ApiCallback<BaseEntity>() {
      @Override
      public void onSuccess(BaseEntity baseEntity) {
        // 成功
        setSubmitEnabled(true);
        dismissLoadingDialog();  // 接口定义在父类中
        // On success the screen finishes before the server message is toasted; a null entity is
        // treated as a network failure, any other failure shows the server message.
        if (baseEntity != null && baseEntity.succeed()) {
          finishWithResult(true);
          if (!TextUtils.isEmpty(baseEntity.msg)) {
            showToast(baseEntity.msg);    // 接口定义在父类中
          }
        } else if (baseEntity == null) {
          ToastUtils.show(context, context.getString(R.string.net_not_available));
        } else {
          ToastUtils.show(context, baseEntity.msg);
        }
      }

      @Override
      public void onFailure() {
        setSubmitEnabled(true);
        dismissLoadingDialog();
        ToastUtils.show(BlackBoardSubmitActivity.this, getString(R.string.net_not_available));
      }
    });
  }

  /**
   * 发起请求
   */
  private void requestArticles() {
    loadingMore = true;
    pageNo = pageNo + 1;
    Map<String, String> paramsMap = new HashMap<String, String>();
    // The page size of 20 must match the full-page check in onRecommendLoaded, which decides
    // whether more pages may exist.
    paramsMap.put("pageSize", String.valueOf(20));
    paramsMap.put("pageNo", String.valueOf(pageNo));
    paramsMap.put("openid", openId);
    paramsMap.put("isPublish", "1");    // 只请求我发布的页面

    ApiService.getArticleList(RequestParamUtils.buildParams(this, paramsMap)).enqueue(new ArticleListCallback(this));
  }

  /**
   * 加载缓存
   *
   * @return 缓存到本地的列表
   */
  private ArrayList<ArticleItem> loadCachedArticles() {
    ArrayList<ArticleItem> cachedArticleList = null;

    // Cached data is used only when its stored openid equals the current account's; otherwise null
    // is returned and loadArticles shows the loading state.
    String recommendListCache = PrefsUtils.getString("key_black_board_submit", "");
    if (!TextUtils.isEmpty(recommendListCache)) {
      RecommendInfoListEntity recommendInfoList = JsonUtils.fromJson(recommendListCache, RecommendInfoListEntity.class);
      if (recommendInfoList != null) {
        String lastOpenId = recommendInfoList.lastOpenId;
        String currentOpenId = AccountUtils.getOpenId();
        if (currentOpenId.equals(lastOpenId)) {
          // openId匹配上的时候显示, 保证不会出现两个账号数据混淆的情况
          cachedArticleList = recommendInfoList.list;
        }
      }
    }
    return cachedArticleList;
  }

  private void appendArticles(ArrayList<ArticleItem> articleList) {
    // Page 1 replaces whatever is shown (cache or an earlier load), so rows are not duplicated;
    // later pages append.
    if (loadedPageMode == 1 && !ListUtils.isEmpty(articles)) {
      articles.clear();
    }
    articles.addAll(articleList);
    adapter.setData(articles, memberState);
    adapter.notifyDataSetChanged();
  }

  private void cacheRecommendList(RecommendInfoListEntity recommendInfoList) {
    // Stamping the openid before saving lets loadCachedArticles reject this cache for another
    // account.
    recommendInfoList.lastOpenId = AccountUtils.getOpenId();
    String json = JsonUtils.toJson(recommendInfoList);
    PrefsUtils.putString("key_black_board_submit", json);
  }

  /**
   * Handles one page result: a full page of 20 leaves loading more on; a shorter page is the last
   * one, so page 1 with 7 items hides the footer while page 3 with 7 shows the no-more footer; an
   * empty page 1 shows the no-data state. Only page 1 is cached.
   */
  public void onRecommendLoaded(final RecommendInfoListEntity recommendInfoList) {
    loadingMore = false;
    loadedPageMode = pageNo;
    if (recommendInfoList != null && recommendInfoList.succeed()) {
      if (!ListUtils.isEmpty(recommendInfoList.list)) {
        appendArticles(recommendInfoList.list);
        showContent();
        if (loadedPageMode == 1) {
          cacheRecommendList(recommendInfoList);
        }
        if (recommendInfoList.list.size() == 20) {
          showLoadingFooter();
        } else {
          if (loadedPageMode == 1) {
            hideFooter();
          } else {
            showNoMoreFooter();
          }
        }
      } else {
        if (loadedPageMode == 1) {
          showNoDataState();
        } else {
          showNoMoreFooter();
        }
      }
    } else {
      // On failure the page number is rolled back; if a list is already visible (a later page, or
      // page 1 over cached rows) a retry footer appears, otherwise the full-screen error state,
      // and either retry calls loadArticles.
      pageNo = pageNo - 1;
      if ((loadedPageMode != 1) || showingCache) {
        showLoadFailedFooter();
      } else {
        showErrorState();
      }
      setLoadMoreEnabled(false);
    }
  }

  public void showErrorState() {
    stateView.setPageState(3);
  }

  /**
   * 显示状态
   */
  private void showEmptyState() {
    stateView.setPageState(1);
  }

  private void showContent() {
    stateView.setPageState(0);
  }

  public void showNoDataState() {
    stateView.setPageState(2);
    setLoadMoreEnabled(false);
  }

  public void showLoadingFooter() {
    setLoadMoreEnabled(true);
    adapter.setFooterState(0);
  }

  public void showNoMoreFooter() {
    setLoadMoreEnabled(false);
    adapter.setFooterState(2);
  }

  public void hideFooter() {
    setLoadMoreEnabled(false);
    adapter.setFooterVisible(false);
  }

  public void showLoadFailedFooter() {
    setLoadMoreEnabled(false);
    adapter.setFooterState(3);
  }

  private void setSubmitEnabled(boolean enabled) {
    // Toggles both clickability and color, so the submit text looks and acts disabled together.
    toolBar.setRightTxtClickable(enabled);
    toolBar.setRightTxtColor(enabled ? getResources().getColor(R.color.black_board_submit_enabled) : getResources().getColor(R.color.black_board_submit_disabled));
  }

  /**
   * 关闭界面并回传投递结果
   */
  private void finishWithResult(boolean isSuccess) {
    // Only a success sets result 800 with the success extra; otherwise no result is set before
    // finishing.
    if (isSuccess) {
      Intent intent = new Intent();
      intent.putExtra("black_board_submit_is_success", true);
      setResult(800, intent);
    }
    finish();
    overridePendingTransition(0, R.anim.push_right_out);
  }

  /**
   * From an activity it starts for result with request code 800 so finishWithResult's answer
   * returns; other contexts need NEW_TASK and receive no result.
   */
  public static void start(Context context, String blackBoardId, int memberState) {
    Intent intent = new Intent(context, BlackBoardSubmitActivity.class);
    intent.putExtra("black_board_id", blackBoardId);
    intent.putExtra("member_state", memberState);
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, 800);
      ((Activity) context).overridePendingTransition(R.anim.push_right_in, 0);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  public void onItemViewClick(int position, View view) {
    // The clicked view is the row's check image, which selectArticle redraws directly.
    ImageView checkImageView = (ImageView) view;
    ArticleItem selectedArticle = articles.get(position);
    selectArticle(selectedArticle, checkImageView, position);
  }

  /**
   * 选择或取消选中文章
   */
  private void selectArticle(ArticleItem selectedItem, ImageView checkImageView, int position) {
    if (selectedArticleIds == null) {
      selectedArticleIds = new ArrayList<String>();
    }
    // 多选状态
    if (memberState == 2 || memberState == 3) {
      if (selectedArticleIds.contains(selectedItem.id)) {
        selectedArticleIds.remove(selectedItem.id);
        checkImageView.setImageResource(R.mipmap.black_board_multi_unchecked);
      } else {
        selectedArticleIds.add(selectedItem.id);
        checkImageView.setImageResource(R.mipmap.black_board_multi_checked);
      }
      adapter.setSelectedIds(selectedArticleIds, memberState);
    } else { // 单选状态
      // Single-select: tapping the chosen row clears it; choosing another replaces the list with
      // that id and redraws the old row, e.g. row 2 then row 5 gives ids of row 5 only, refreshes
      // row 2, and sets selectedPosition to 5.
      if (selectedArticleIds.contains(selectedItem.id)) {   // 取消选中
        selectedArticleIds.remove(selectedItem.id);
        checkImageView.setImageResource(R.mipmap.black_board_single_unchecked);
        selectedPosition = -1;
        adapter.setSelectedIds(selectedArticleIds, memberState);
      } else {  // 选择
        selectedArticleIds.clear();
        selectedArticleIds.add(selectedItem.id);
        checkImageView.setImageResource(R.mipmap.black_board_single_checked);
        adapter.setSelectedIds(selectedArticleIds, memberState);
        if (selectedPosition != -1) {     // 原来有选中的，那么把原来的取消选择
          adapter.notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
      }
    }
    // Submit is enabled exactly when at least one id is selected.
    if (selectedArticleIds.size() == 0) {
      setSubmitEnabled(false);
    } else {
      setSubmitEnabled(true);
    }
  }
}
