/*
 * Shows comments for an article or a mark and lets the user post, reply, like, share and report. A
 * launcher packs extras; onCreate reads them or a VIEW link's query, registers a CommentManager
 * listener, and initViews builds the header, then fetches the mark by markId or calls
 * bindMarkInfo, which starts loadComments. Each page goes from onCommentListLoaded to
 * CommentManager, and the listener's onCommentsLoaded fills the adapter and advances pageIndex.
 * Sending runs sendComment, onCommentAdded or onReplyAdded, CommentManager.saveComment and
 * onCommentSaved, while canSend and isLoading block overlapping requests.
 */
package com.cn21.android.news.ui.message;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Call;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.adapter.CommentRecyclerAdapter;
import com.cn21.android.news.adapter.ImageGridAdapter;
import com.cn21.android.news.manage.article.ArticleRequest;
import com.cn21.android.news.manage.article.CommentManager;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.CommentEvent;
import com.cn21.android.news.material.events.HomeEvent;
import com.cn21.android.news.material.events.LikeEvent;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.ArticleMarkRes;
import com.cn21.android.news.model.ArticleThumbPic;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.CommentEntity;
import com.cn21.android.news.model.CommentListRes;
import com.cn21.android.news.model.ShareEvent;
import com.cn21.android.news.ui.circle.MarkListActivity;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.ui.home.ArticleReportActivity;
import com.cn21.android.news.ui.main.CommonShareActivity;
import com.cn21.android.news.ui.mine.SwipeFinishRecyclerViewActivity;
import com.cn21.android.news.utils.ActivityNavigator;
import com.cn21.android.news.utils.AnimUtil;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.ArticleHtmlHelper;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ShareUrls;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonInputBox;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.HomeUpdateBottomView;
import com.cn21.android.news.view.HomeUpdateTopView;
import com.cn21.android.news.view.ImageHintEditText;
import com.cn21.android.news.view.NoScrollGridView;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.effect.FloatTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论列表
 */
public class CommentActivity extends SwipeFinishRecyclerViewActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate; anonymous classes below use it where they need the activity as a
     * Context.
     */
    private Context context;
    /**
     * Lives in the list header and is assigned in HeaderHolder's constructor, so it is null until
     * initViews has built the header. States set here: 0 while rows show, 1 while a first page
     * loads, 2 after an empty first page, 3 after a failed or offline load.
     */
    CommonStateView listStateView; // 网络加载状态提示
    ToolBarView toolBar;
    private String articleId;
    private String markId;
    /**
     * Defaults to "0". The extras path of onCreate overwrites it with the objType extra, which
     * startMarkDetail and startReplyToMark never put; those routes carry markEntity, so
     * loadComments and sendComment send "2" instead of this value.
     */
    private String objType = "0";
    /**
     * Only the value "mark" is tested, in bindMarkInfo, and only together with a non-null
     * markEntity.
     */
    private String pageFrom; // "mark" - 圈子
    private CommentManager.Listener commentListener;
    private String articleTitle;
    private ImageHintEditText commentEdit;
    private TextView sendButton;
    private ArticleMarkList markEntity; // - 圈子
    private boolean openKeyboardOnStart; // 是否打开输入法
    private RelativeLayout contentLayout;
    /**
     * Sent as pageSize with each list request and also the threshold for hasNoMore: a page with
     * fewer than 20 rows is taken as the last one.
     */
    private final int pageSize = 20;
    /**
     * Number of pages already delivered. loadComments asks for pageIndex + 1, and only
     * commentListener.onCommentsLoaded increments it.
     */
    private int pageIndex = 0;
    /**
     * Set from each successful page; once true, loadComments stops before sending any request as
     * long as the adapter already has rows.
     */
    private boolean hasNoMore = false;
    /**
     * Reply target taken from the startReplyToMark extras. It reads as 0 when the extra is absent,
     * which keeps showCommentInput in plain-comment mode.
     */
    private long replyTargetReviewId;
    private String replyTargetNickName;
    private String replyTargetContent;
    /**
     * Target of the reply being written; -1 means a new top-level comment. showReplyInput sets it,
     * resetInput puts it back to -1, and sendComment picks replyComment or addComment by it.
     */
    private long replyReviewId = -1;
    private String replyNickName = "";
    private String replyContent = "";
    public CommentRecyclerAdapter commentAdapter;
    private CommonStateView commonStateView; // 网络加载状态提示-圈子
    private View articleMarkLayout; // 圈子头-圈子
    private LinearLayout markLayout; // 圈子头-圈子
    private TextView zanTv; // 圈子头赞-圈子
    private TextView commonTv; // 圈子头评论-圈子
    private TextView shareTv; // 圈子头分享-圈子
    private ImageView zanIcon; // 圈子头赞-圈子
    private ImageView commonIcon; // 圈子头评论-圈子
    private ImageView shareIcon; // 圈子头分享-圈子
    /**
     * Text kept when the mask is tapped and put back into commentEdit when it regains focus;
     * cleared as soon as a send starts.
     */
    private String draftText = ""; // 输入框暂存评论
    private int lastState = -1;
    private boolean isLiked = false;
    private View abstractLayout;
    private View articleContentView;
    private TextView articleContentTv;
    private TextView authorContentTv;
    private TextView articleFromTv;
    private TextView reportTv;
    private TextView circleFromTv;
    private View maskView;
    /**
     * Created only in the mark branch of bindMarkInfo; likeMark needs it, so liking works only
     * after the mark data has been bound.
     */
    private ArticleRequest markHelper;
    /**
     * Built lazily on the first tap of the comment icon and reused afterwards.
     */
    private AnimatorSet commonAnimator;
    /**
     * Shared guard: true while a list request is outstanding. loadComments returns early while it
     * is set, and sendComment refuses to start then as well.
     */
    public boolean isLoading;
    private ProgressDialog progressDialog;// 进度条
    /**
     * False from the moment a comment or reply request starts until its result is handled, so
     * repeated taps on send do nothing in between.
     */
    public boolean canSend = true;
    private CommonInputBox bottomInputBox;

    /**
     * 启动评论页
     *
     * @param context
     * @param articleId
     */
    public static void startWithArticle(Context context, String articleId, boolean isOpenKeyboard, String objType) {
        // Plain article entry: no pageFrom or markEntity is put, so bindMarkInfo takes its
        // non-mark branch and comments are listed by articleId with the given objType.
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("objType", objType);
        intent.putExtra("isOpenKeyboard", isOpenKeyboard);
        // An Activity context gets the app's transition animation; any other Context must add
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from outside
        // an activity.
        if (context instanceof Activity) {
            ActivityNavigator.startActivityWithAnim((Activity) context, intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens by markId alone, so initViews fetches the mark from the server before binding. This is
     * the only launcher that puts cmd, which loadComments sends with every list request.
     */
    public static void startWithMark(Context context, int cmd, String markId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("pageFrom", "mark");  // 圈子
        intent.putExtra("markId", markId);
        intent.putExtra("objType", "0");
        intent.putExtra("cmd", cmd);
        if (context instanceof Activity) {
            ActivityNavigator.startActivityWithAnim((Activity) context, intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Carries both ids; because markId is non-empty, initViews still fetches the mark, and
     * bindMarkInfo then replaces articleId with the fetched entity's id when the mark has one.
     */
    public static void startWithArticleMark(Context context, String articleId, String markId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("pageFrom", "mark");  // 圈子
        intent.putExtra("markId", markId);
        intent.putExtra("objType", "0");
        if (context instanceof Activity) {
            ActivityNavigator.startActivityWithAnim((Activity) context, intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Passes an already loaded mark, so no fetch is made and initViews binds it at once. No
     * objType is put; with markEntity set and no markId, list and send requests use objType "2".
     */
    public static void startMarkDetail(Context context, ArticleMarkList markEntity, String articleTitle, String
            articleId, boolean isOpenKeyboard) {
        Intent intent = new Intent(context, CommentActivity.class);
        // The cast requires ArticleMarkList to implement Serializable; otherwise it throws
        // ClassCastException here.
        intent.putExtra("markEntity", (Serializable) markEntity); // 圈子
        intent.putExtra("pageFrom", "mark");  // 圈子
        intent.putExtra("articleId", articleId);
        intent.putExtra("articleTitle", articleTitle);
        intent.putExtra("isOpenKeyboard", isOpenKeyboard);
        if (context instanceof Activity) {
            ActivityNavigator.startActivityWithAnim((Activity) context, intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Like startMarkDetail, but always opens the keyboard and carries the review to reply to;
     * showCommentInput turns these extras into reply mode.
     */
    public static void startReplyToMark(Context context, ArticleMarkList markEntity, String articleTitle, String
            articleId, long targetReviewId, String targetNickName, String targetContent) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("markEntity", (Serializable) markEntity); // 圈子
        intent.putExtra("pageFrom", "mark");  // 圈子
        intent.putExtra("articleId", articleId);
        intent.putExtra("targetReviewId", targetReviewId);
        intent.putExtra("targetNickName", targetNickName);
        intent.putExtra("targetContent", targetContent);
        intent.putExtra("articleTitle", articleTitle);
        intent.putExtra("isOpenKeyboard", true);
        if (context instanceof Activity) {
            ActivityNavigator.startActivityWithAnim((Activity) context, intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity);
        context = this;
        // Registers the Otto @Subscribe handlers below for share, home and like events; onDestroy
        // unregisters them.
        BusProvider.register(this);

        // The toolbar must exist before bindMarkInfo sets its title, share icon and user info.
        initToolBar();
        Intent intent = getIntent();
        if (intent != null) {
            // A VIEW intent carries its ids as URI query parameters. A non-empty markId there
            // switches the page to mark mode with objType "0", while the reply target, cmd and
            // keyboard flag keep their defaults.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    markId = uri.getQueryParameter("markId");
                    articleId = uri.getQueryParameter("articleId");
                    if (!TextUtils.isEmpty(markId)) {
                        pageFrom = "mark";
                        objType = "0";
                    }
                }
            } else {
                // Every extra is read even when absent: missing strings become null, the keyboard
                // flag false, and targetReviewId and cmd 0.
                markId = intent.getStringExtra("markId");
                objType = intent.getStringExtra("objType");
                articleId = intent.getStringExtra("articleId");
                pageFrom = intent.getStringExtra("pageFrom");
                articleTitle = intent.getStringExtra("articleTitle");
                markEntity = (ArticleMarkList) intent.getSerializableExtra("markEntity");
                openKeyboardOnStart = intent.getBooleanExtra("isOpenKeyboard", false);
                replyTargetReviewId = intent.getLongExtra("targetReviewId", 0);
                replyTargetNickName = intent.getStringExtra("targetNickName");
                replyTargetContent = intent.getStringExtra("targetContent");
                cmd = intent.getIntExtra("cmd", 0);
            }

        }
        //设置管理器
        commentListener = new CommentManager.Listener() {
            @Override
            public void onCommentsLoaded(List<CommentEntity> comments) {
                // An empty or null first page (pageIndex still 0) sets state 2 and makes the state
                // view clickable with itself as listener; otherwise rows are appended and
                // pageIndex moves on, so the next loadComments asks for the following page.
                if (pageIndex == 0 && (comments == null || comments.size() == 0)) {
                    listStateView.setPageState(2);
                    listStateView.setClickable(true);
                    listStateView.setOnClickListener(listStateView);
                } else {
                    listStateView.setPageState(0);
                    //当前的页码
                    pageIndex++;
                    //将结果加入adapter
                    commentAdapter.addComments(comments);
                    commentAdapter.notifyDataSetChanged();
                }
                //set 正在加载标记为-false
                isLoading = false;
            }

            @Override
            public void onCommentSaved(CommentEntity commentEntity) {
                // A null entity adds nothing but still re-enables sending below. On success the
                // state view leaves its empty state before the first row is added, and resetInput
                // clears the text, the keyboard and any reply target.
                if (commentEntity != null) {
                    if (commentAdapter.isEmpty()) {
                        listStateView.setPageState(0);
                    }
                    commentAdapter.addComment(commentEntity);
                    commentAdapter.notifyDataSetChanged();
                    resetInput(true, true);
                    ToastUtils.showShortToast(CommentActivity.this, "评论成功");
                }
                //set 发送完成标记为-true
                canSend = true;
            }
        };
        // Registered before initViews, because initViews can start the first comment load straight
        // away.
        CommentManager.getInstance().setListener(commentListener);

        initViews();
        // showCommentInput is posted on commentEdit with a 100 ms delay, so it runs after onCreate
        // has returned rather than inline.
        if (openKeyboardOnStart) {
            commentEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCommentInput();
                }
            }, 100);
        } else {

            // Without the keyboard flag the keyboard stays hidden on entry; ADJUST_RESIZE makes
            // the window shrink when it does appear, keeping the bottom input box in view.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 绑定圈子信息
     */
    private void bindMarkInfo() {
        // Mark mode needs both a mark object and pageFrom "mark"; anything else gets the plain
        // layout with a fixed title and an immediate load.
        if (markEntity != null && "mark".equals(pageFrom)) {
            // For a mark wrapping an article, articleId becomes that article's id; the summary tap
            // and the report link use it later.
            if (markEntity.entity != null) {
                articleId = markEntity.entity.id;
            }

            // Loading starts before the header is filled. In this mode the request sends markId or
            // markEntity.markId with objType "2", not articleId.
            loadComments();
            markLayout.setVisibility(View.VISIBLE);
            articleContentView.setVisibility(View.GONE);
            refreshCommentCount();
            refreshLikeView();

            //摘录
            if (TextUtils.isEmpty(markEntity.comment)) {
                authorContentTv.setVisibility(View.GONE);
            } else {
                authorContentTv.setText(markEntity.comment);
            }

            //数据来自文章
            if (markEntity.entity != null) {
                articleFromTv.setText(mContext.getString(R.string.from_article, markEntity.entity.title));
            }

            // Each non-empty position's HTML is turned into plain text, trimmed and joined with
            // newlines; an empty result hides the content view below.
            StringBuilder sb = new StringBuilder();
            if (markEntity.positions != null) {
                for (int i = 0; i < markEntity.positions.size(); i++) {
                    if (!TextUtils.isEmpty(markEntity.positions.get(i).content)) {
                        sb.append((Html.fromHtml(markEntity.positions.get(i).content)).toString().trim());
                        if (i != markEntity.positions.size() - 1) {
                            sb.append("\n");
                        }
                    }
                }
            }
            //文章内容
            if (TextUtils.isEmpty(sb)) {
                articleContentTv.setVisibility(View.GONE);
            } else {
                articleContentTv.setText(sb);
            }
            //圈子title
            circleFromTv.setText(markEntity.listName);

            // Summary styles swap the header's first child for a card layout. style must be
            // non-null here, since equalsIgnoreCase is called on it.
            if (markEntity.style.equalsIgnoreCase("article_summary_image") || markEntity.style.equalsIgnoreCase
                    ("article_summary")) {
                // Removing index 0 and adding the card back at index 0 keeps the card in the same
                // slot of markLayout.
                markLayout.removeViewAt(0);
                final View view = LayoutInflater.from(this).inflate(
                        R.layout.fragment_home_update_card_article_summary_image, null);
                // 隐藏头部与底部view
                HomeUpdateTopView topView = (HomeUpdateTopView) view.findViewById(R.id
                        .top_layout_article_summary_image);
                topView.setVisibility(View.GONE);
                HomeUpdateBottomView bottomView = (HomeUpdateBottomView) view.findViewById(R.id
                        .bottom_layout_article_summary_image);
                bottomView.setVisibility(View.GONE);
                //摘要
                TextView summaryTv = (TextView) view.findViewById(R.id.title_textView_article_summary_image);
                if (markEntity.entity != null && !TextUtils.isEmpty(markEntity.entity.summary)) {
                    // Newlines become <br /> before Html.fromHtml, because HTML parsing treats a
                    // plain newline as whitespace; "a\nb" therefore keeps its line break.
                    summaryTv.setText(Html.fromHtml(markEntity.entity.summary.replace("\n", "<br />")).toString()
                            .trim());
                    summaryTv.setPadding(0, AppUtils.dpToPx(this, 10.0F), 0, 0);
                } else {
                    summaryTv.setVisibility(View.INVISIBLE);
                }
                /***************显示九宫格图片缩略图 */
                NoScrollGridView thumbPicListNineGridImageView = (NoScrollGridView) view.findViewById(R.id
                        .thumbPicList_nineGridImageView_article_summary_image);
                /** 显示单个图片缩略图 */
                ImageView singleImageView = (ImageView) view.findViewById(R.id
                        .single_imageView_article_summary_image);
                // 缩略图
                if (markEntity.entity != null && markEntity.entity.articleThumbPicList != null) {
                    // 单个缩略图
                    if (1 == markEntity.entity.articleThumbPicList.size()) {
                        // Exactly one thumbnail uses the single image view; any other count,
                        // including an empty list, goes to the grid.
                        singleImageView.setVisibility(View.VISIBLE);
                        thumbPicListNineGridImageView.setVisibility(View.GONE);
                        ArticleThumbPic thumbPic = markEntity.entity.articleThumbPicList.get(0);
                        ImageLoaderUtils.loadThumbPic(mContext, thumbPic, singleImageView, R.mipmap
                                .group_default_icon);
                    }
                    // 显示九宫格
                    else {
                        singleImageView.setVisibility(View.GONE);
                        thumbPicListNineGridImageView.setVisibility(View.VISIBLE);
                        List<String> tempList = new ArrayList<>();
                        // Null entries and entries with an empty picUrl are dropped, so four
                        // thumbnails of which one lacks a URL give the grid three URLs and a count
                        // of 3.
                        for (int i = 0; i < markEntity.entity.articleThumbPicList.size(); i++) {
                            if (markEntity.entity.articleThumbPicList.get(i) != null
                                    && !TextUtils.isEmpty(markEntity.entity.articleThumbPicList.get(i).picUrl)) {
                                tempList.add(markEntity.entity.articleThumbPicList.get(i).picUrl);
                            }
                        }
                        ImageGridAdapter imageGridAdapter = new ImageGridAdapter(mContext, tempList);
                        imageGridAdapter.setCount(tempList.size());
                        imageGridAdapter.setPosition(0);
                        thumbPicListNineGridImageView.setAdapter(imageGridAdapter);
                    }
                }
                markLayout.addView(view, 0);
            }
            // The only place markHelper is built; the mark's creator must be non-null, since its
            // openid is read here and again for the toolbar.
            markHelper = new ArticleRequest(this, markEntity.markId, articleId, "mark", markEntity.creator.openid);

            //toolBar信息
            toolBar.setRightIvVisibility(View.VISIBLE);
            toolBar.setRightIvSize(this, 20);
            toolBar.setRightIvResource(R.mipmap.share_home);

            // Shows the mark creator in the toolbar beside the share icon made visible above; taps
            // on that icon go to onRightIconClick.
            toolBar.setUserInfo(markEntity.creator.openid, markEntity.creator.iconUrl, markEntity.creator
                    .nickName, markEntity.creator.roles);

        } else {

            // Plain article mode: the mark header and article preview are hidden and the toolbar
            // shows a fixed title.
            markLayout.setVisibility(View.GONE);
            toolBar.setCenterTitleTxt("评论");
            articleContentView.setVisibility(View.GONE);
            loadComments();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 200 carrying login_state 1 and login_to 5, the value ensureLoggedIn passes
        // to LoginManager.launchLoginActivity, retries sendComment, which runs all its checks
        // again.
        if (resultCode == 200) //登录成功
        {
            int loginTo = data.getIntExtra("login_to", 0);
            int loginState = data.getIntExtra("login_state", -1);
            if (loginState == 1 && loginTo == 5) {
                sendComment();
            }
        }
    }

    /**
     * Both right-side toolbar views start hidden; bindMarkInfo shows the icon only in mark mode.
     */
    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setRightIvVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() { // 退出
                // The keyboard is hidden before the activity finishes.
                hideKeyboard();
                closeWithTransition();
            }

            @Override
            public void onRightTextClick() {

            }

            @Override
            public void onRightIconClick() {
                // Offline taps only toast. Online taps need a login: ensureLoggedIn opens the
                // login screen and returns false when there is none.
                if (!NetworkUtil.isNetworkAvailable(CommentActivity.this)) {
                    ToastUtils.showShortToast(CommentActivity.this, getString(R.string
                            .net_not_available));
                } else if (ensureLoggedIn()) {
                    shareMark();
                }

            }
        });

    }


    @com.squareup.otto.Subscribe
    public void onShareArticle(ShareEvent event) {
        // Ignores events with no article id or arriving while finishing. A match on either the
        // current articleId or the mark's markId counts one more share on the mark.
        if (event != null && !TextUtils.isEmpty(event.articleId) && !isFinishing()) {
            if (markEntity != null && (event.articleId.equals(articleId) || event.articleId.equals(markEntity
                    .markId))) {
                markEntity.shareNum++;
                refreshShareView();
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void setHomeEvent(HomeEvent event) {
        // Only shows the floating +1 over the like icon; unlike onLikeEvent it changes no counts.
        if (event != null && event.isZan) {
            FloatTextView floatTextView = new FloatTextView(this);
            floatTextView.setText("+1");
            floatTextView.show(zanIcon);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Tapping the mask keeps the typed text in draftText before resetInput clears the
            // field, so the focus listener can restore it next time.
            case R.id.mask:
                maskView.setVisibility(View.INVISIBLE);
                draftText = commentEdit.getText().toString();
                resetInput(true, true);
                break;
            case R.id.zan_icon:
                // Offline: toast and shake the icon. Online and logged in: isLiked chooses between
                // like and unlike, and nothing happens without a mark.
                if (!NetworkUtil.isNetworkAvailable(CommentActivity.this)) {
                    ToastUtils.showToastRes(this, R.string.net_not_available);
                    AnimUtil.shake(zanIcon, 0);
                } else if (ensureLoggedIn()) {
                    if (!isLiked) {
                        if (markEntity != null) {
                            likeMark(true);
                        }
                    } else {
                        if (markEntity != null) {
                            likeMark(false);
                        }
                    }
                }
                break;
            case R.id.common_icon:
                if (!NetworkUtil.isNetworkAvailable(CommentActivity.this)) {
                    ToastUtils.showShortToast(this, getString(R.string.net_not_available));
                    AnimUtil.shake(commonIcon, 0);
                    return;
                }
                // The scale animation is created once and restarted only when not already running,
                // so rapid taps don't restart it midway.
                if (commonAnimator != null) {
                    if (!commonAnimator.isRunning()) {
                        commonAnimator.start();
                    }
                } else {
                    commonAnimator = AnimUtil.createScaleSet(commonIcon, 0.6f, 200, 0);
                    commonAnimator.start();
                }
                showCommentInput();
                break;
            case R.id.btn_send:
                sendComment();
                break;
            case R.id.share_icon:
                if (!NetworkUtil.isNetworkAvailable(CommentActivity.this)) {
                    ToastUtils.showShortToast(this, getString(R.string.net_not_available));
                } else if (ensureLoggedIn()) {
                    shareMark();
                }
                break;
            default:
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onLikeEvent(LikeEvent event) {
        // isLiked 0 takes one like away, clamped at zero (a count of 0 stays 0, not -1); 1 adds
        // one; any other value only copies the flag. The +1 float appears only when isZan is set.
        if (event != null && markEntity != null) {
            markEntity.isLiked = event.isLiked;
            if (event.isLiked == 0) {
                markEntity.likeNum = markEntity.likeNum - 1;
                if (markEntity.likeNum < 0) {
                    markEntity.likeNum = 0;
                }
            } else if (1 == event.isLiked) {
                markEntity.likeNum++;
            }
            if (event.isZan) {
                FloatTextView floatTextView = new FloatTextView(this);
                floatTextView.setText("+1");
                floatTextView.show(zanIcon);
            }
            refreshLikeView();
        }
    }

    @Override
    protected void onLoadMore() {
        // Override of the base class hook; loadComments itself drops the call while a load runs or
        // once the last page has arrived.
        loadComments();
    }

    private void shareMark() {
        if (markEntity != null) {
            // The share link is ShareUrls.markUrl followed by the markId; without a mark or a
            // markId nothing happens.
            if (!TextUtils.isEmpty(markEntity.markId) && !TextUtils.isEmpty(markEntity.markId)) {
                String summary = mContext.getString(R.string.article_detail_share);
                String url = ShareUrls.markUrl + markEntity.markId;
                CommonShareActivity.launch(mContext, summary, url, 33, 8,
                        markEntity.markId);
            }
        }
    }

    /**
     * 摘录点赞或取消点赞
     */
    public void likeMark(boolean isLike) {
        // Delegates to markHelper with the current mark; markHelper exists only after
        // bindMarkInfo's mark branch has run.
        markHelper.likeMark(isLike, markEntity);
    }

    /**
     * 摘录点赞
     */
    private void refreshLikeView() {
        // The icon and isLiked follow markEntity.isLiked (0 picks like_home, anything else the red
        // icon), but a formatted count of "0" forces like_home and isLiked false: isLiked 1 with
        // likeNum 0 shows unliked, and the next tap sends a like.
        String likeNum = ArticleHtmlHelper.formatCount(markEntity.likeNum);

        if (markEntity.isLiked == 0) {
            zanIcon.setImageResource(R.mipmap.like_home);
            isLiked = false;
        } else {
            zanIcon.setImageResource(R.mipmap.icon_zan_red);
            isLiked = true;
        }

        if ("0".equals(likeNum)) {
            zanTv.setVisibility(View.VISIBLE);
            zanIcon.setImageResource(R.mipmap.like_home);
            zanTv.setText(likeNum);
            isLiked = false;
        } else {
            zanTv.setVisibility(View.VISIBLE);
            zanTv.setText(likeNum);
        }
    }

    /**
     * 摘录分享数
     */
    private void refreshShareView() {
    }

    /**
     * 摘录评论数
     */
    private void refreshCommentCount() {
        // Needs markEntity, so it is called only from the mark branch of bindMarkInfo and from
        // onCommentAdded when a mark is loaded.
        String commonText = ArticleHtmlHelper.formatCount(markEntity.commentNum);
        commonTv.setVisibility(View.VISIBLE);
        commonTv.setText(commonText);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        commonStateView = (CommonStateView) findViewById(R.id.commonStateView);
        commonStateView.setPageFrom(26);
        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);

        recyclerView = (RecyclerView) findViewById(R.id.comment_list);

        HeaderHolder holder;
        // Building HeaderHolder fills the activity's header fields (listStateView, markLayout,
        // icons and texts) that bindMarkInfo and loadComments use, so it has to happen before
        // either runs.
        View headerLayout = LayoutInflater.from(this).inflate(R.layout.comment_head_layout, null, false);
        holder = new HeaderHolder(headerLayout);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        commentAdapter = new CommentRecyclerAdapter(this, new ArrayList<CommentEntity>());
        commentAdapter.setMaxCount(5);
        // Any item click calls loadComments; loadComments' own guards drop it when a load is
        // running or no pages remain.
        commentAdapter.setOnItemClickListener(new BaseCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                loadComments();
            }
        });
        commentAdapter.setHeaderHolder(holder);
        recyclerView.setAdapter(commentAdapter);
        initScrollListener();

        sendButton = (TextView) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        bottomInputBox = (CommonInputBox) findViewById(R.id.bottom_input_box);

        // Send stays disabled until CommentWatcher sees text.
        sendButton.setEnabled(false);
        commentEdit = (ImageHintEditText) findViewById(R.id.edt);
        commentEdit.addTextChangedListener(new CommentWatcher());
        // Gaining focus shows the mask and refills the field from draftText, replacing whatever it
        // held.
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    maskView.setVisibility(View.VISIBLE);
                    commentEdit.setText(draftText);
                }
            }
        });
        maskView = findViewById(R.id.mask);
        maskView.setOnClickListener(this);
        // With a markId, from extras or a link, the mark is fetched first and bound on success; a
        // failure or unsuccessful response hides the content and shows commonStateView in state 2.
        // Without one, bindMarkInfo runs at once with whatever markEntity the intent carried.
        if (!TextUtils.isEmpty(markId)) {
            Map<String, String> params = new HashMap<>();
            params.put("openid", UserInfoUtil.getOpenId());
            params.put("markId", markId);
            // The map returned by SignUtil2.sign replaces the one built above.
            params = SignUtil2.sign(context, params);
            mNewsApi.getMark(params).enqueue(new com.cn21.android.news.net.api.ResponseCallback() {

                @Override
                public void onResponse(Object response) {
                    handleMarkInfo((ArticleMarkRes) response);
                }

                public void handleMarkInfo(ArticleMarkRes entity) {
                    if (entity != null && entity.succeed()) {
                        markEntity = entity.markResult;
                        bindMarkInfo();
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        commonStateView.setPageState(2);
                        commonStateView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure() {
                    // A failure after the screen began finishing changes no views.
                    if (isFinishing()) {
                        return;
                    }
                    contentLayout.setVisibility(View.GONE);
                    commonStateView.setPageState(2);
                    commonStateView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            bindMarkInfo();
        }
    }

    protected void loadComments() {
        //首先判断是否为正在加载中，这样就不会重复发送请求。这个值的为置在list回调中，所以不用担心网络异常后会死掉。
        if (isLoading) {
            return;
        }
        //标记为正在加载
        isLoading = true;
        // Offline: state 3 when nothing is listed yet, else 0, plus a toast; the flag is cleared
        // so a later call can try again.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (commentAdapter.isEmpty()) {
                listStateView.setPageState(3);
            } else {
                listStateView.setPageState(0);
            }
            showShortToast(getString(R.string.net_not_available));
            this.isLoading = false;
            return;
        }

        //设置 正在加载 提示文字
        if (commentAdapter.isEmpty()) {
            listStateView.setPageState(1);
        } else {
            listStateView.setPageState(0);
            if (hasNoMore) {
                //没有更多数据
                isLoading = false;
                return;
            }
        }

        Map<String, String> params = new HashMap<>();
        // With no markId, a loaded mark sends its markId with objType "2", otherwise articleId
        // with the launch objType; with a markId, markId with "2". cmd goes along as read from the
        // intent, 0 by default.
        if (TextUtils.isEmpty(markId)) {
            if (markEntity != null) {
                params.put("articleId", markEntity.markId);
                params.put("objType", "2");
            } else {
                params.put("articleId", articleId);
                params.put("objType", objType);
            }
        } else {
            params.put("articleId", markId);
            params.put("objType", "2");
        }
        params.put("cmd", String.valueOf(cmd));
        // pageNo is 1-based: pageIndex 0 asks for page 1, and after two delivered pages pageIndex
        // 2 asks for page 3.
        params.put("pageNo", String.valueOf(pageIndex + 1));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("order", "new");

        SignUtil2.addSignature(CommentActivity.this, params);
        // The Call is kept in commentListCall. onCommentListLoaded always clears isLoading;
        // onCommentLoadFailed does so unless the activity is finishing.
        commentListCall = mNewsApi.getCommentList(params);
        commentListCall.enqueue(new com.cn21.android.news.net.api.ResponseCallback() {

            @Override
            public void onResponse(Object response) {
                handleCommentList((CommentListRes) response);
            }

            public void handleCommentList(CommentListRes entity) {
                onCommentListLoaded(entity);
            }

            @Override
            public void onFailure() {
                onCommentLoadFailed();
            }
        });

    }

    public void onCommentListLoaded(CommentListRes res) {
        if (isFinishing()) {
            isLoading = false;
            return;
        }
        // A valid page is forwarded to CommentManager with articleId; the adapter is filled and
        // pageIndex advanced in commentListener.onCommentsLoaded, not here.
        if (res != null && res.succeed() && res.list != null) {
            List<CommentEntity> comments = res.list;
            // A short page marks the end: 20 rows leave the footer visible, while 13 rows hide it
            // and call setSwipeFinishEnabled(false).
            hasNoMore = res.list.size() < pageSize;
            if (!hasNoMore) {
                setFooterVisible(View.VISIBLE);
                CommentManager.getInstance().loadComments(comments, articleId);
            } else {
                CommentManager.getInstance().loadComments(comments, articleId);
                setFooterVisible(View.GONE);
                setSwipeFinishEnabled(false);
            }
        } else {
            // A failed or empty response resets the title, picks state 3 or 0 by whether rows
            // exist, and toasts the server message, or a fixed text when there is no response at
            // all.
            toolBar.setCenterTitleTxt("评论");
            if (commentAdapter.isEmpty()) {
                listStateView.setPageState(3);
            } else {
                listStateView.setPageState(0);
            }
            if (res != null) {
                showShortToast(res.msg);
            } else {
                showShortToast("加载失败");
            }

            setFooterVisible(View.GONE);
        }
        //set 正在加载标记为-false
        isLoading = false;
    }

    public void onCommentLoadFailed() {
        // Returns early while finishing, which leaves isLoading set.
        if (isFinishing()) {
            return;
        }
        if (commentAdapter.isEmpty()) {
            listStateView.setPageState(3);
        } else {
            listStateView.setPageState(0);
        }
        showShortToast(getString(R.string.loadfail));
        setFooterVisible(View.GONE);
        //set 正在加载标记为-false
        isLoading = false;
    }

    /**
     * 弹出评论输入框
     */
    public void showCommentInput() {
        // Focus is enabled in touch mode before requestFocus, then the keyboard is forced open and
        // the default hint set.
        commentEdit.setFocusable(true);
        commentEdit.setFocusableInTouchMode(true);
        commentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
        }
        String s = getResources().getString(R.string.comment_edit_text_hint);
        commentEdit.setHint(s);

        // A reply target from startReplyToMark switches the box into reply mode, so the next send
        // becomes a reply to that review.
        if (mContext instanceof CommentActivity && replyTargetReviewId != 0) {
            ((CommentActivity) mContext).showReplyInput(replyTargetReviewId, replyTargetNickName, replyTargetContent);
        }
    }

    public void showReplyInput(long reviewId, String nickName, String content) {
        // A reviewId other than -1 is what makes sendComment call replyComment; the nickname and
        // content are kept for the local copy built in onReplyAdded.
        this.replyReviewId = reviewId;
        this.replyNickName = nickName;
        this.replyContent = content;
        commentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
        }
        String s = "回复" + nickName;
        commentEdit.setHint(s);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses commentEdit's window token, so it works whichever view in the window has focus.
            imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        }
    }

    /**
     * 点赞（支持）
     *
     * @param reviewId
     * @param content
     */
    public void supportComment(final long reviewId, String content, final int position, final ImageView iv, final
    TextView tv, final boolean isSupport) {
        // type is "1" to support and "2" otherwise. With a mark loaded, the mark's id goes out as
        // articleId with objectType "3"; otherwise articleId with "2".
        String s_reviewId = String.valueOf(reviewId);
        String s_type = isSupport ? "1" : "2";
        Map<String, String> params = SignUtil2.sign(this, new HashMap<String, String>());
        params.put("openid", UserInfoUtil.getOpenId());
        params.put("reviewId", s_reviewId);
        params.put("type", s_type);
        String s_articleId = articleId;
        params.put("articleId", markEntity != null ? markEntity.markId : s_articleId);
        if (markEntity != null) {
            params.put("objectType", "3");
        } else {
            params.put("objectType", "2");
        }
        supportCall = mNewsApi.voteComment(params);
        // Results go to the adapter with the row position and that row's icon and text views, so
        // the adapter updates the row itself; nothing happens once finishing.
        supportCall.enqueue(new com.cn21.android.news.net.api.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleSupportResult((BaseEntity) response);
            }

            public void handleSupportResult(BaseEntity entity) {
                if (isFinishing()) {
                    return;
                }
                commentAdapter.onPraiseResult(entity, reviewId, position, iv, tv, isSupport);
            }

            @Override
            public void onFailure() {
                if (isFinishing()) {
                    return;
                }
                commentAdapter.onPraiseFailed(iv);
            }
        });
    }

    private Call<CommentListRes> commentListCall;
    /**
     * Launch-time value of the cmd extra, sent with every list request.
     */
    private int cmd;
    private Call<BaseEntity> supportCall;
    private Call<CommentEntity> addCommentCall;
    private Call<CommentEntity> addReplyCall;

    /**
     * The reply target is always cleared, so the next send is a new comment; reset clears the text
     * and isReplyHint restores the default hint. Both callers here pass true for both.
     */
    private void resetInput(boolean reset, boolean isReplyHint) {
        hideKeyboard();
        commentEdit.clearFocus();
        replyReviewId = -1;
        replyNickName = "";
        replyContent = "";
        if (reset) {
            commentEdit.setText("");
        }
        if (isReplyHint) {
            String s = getResources().getString(R.string.comment_edit_text_hint);
            commentEdit.setHint(s);
        }
    }

    /**
     * 登录状态
     *
     * @return
     */
    private boolean ensureLoggedIn() {
        // When logged out, hides the keyboard, opens login with the value 5 that onActivityResult
        // checks, and returns false so the caller stops.
        boolean isLogin = true;
        if (!LoginManager.isLoggedIn()) {
            AppUtils.hideKeyboard(this, commentEdit);
            LoginManager.launchLoginActivity(this, 5, true);
            isLogin = false;
        }
        return isLogin;
    }

    private void sendComment() {
        // Checks run in order: no send in flight and no list load running, network, login, then
        // non-blank text. Whitespace-only input is refused, but the text sent is not trimmed.
        if (!canSend || isLoading) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showShortToast(getString(R.string.net_not_available));
            return;
        }
        if (!ensureLoggedIn()) {
            return;
        }
        Editable editable = commentEdit.getText();
        if (editable == null || "".equals(editable.toString().trim())) {
            ToastUtils.showShortToast(this, "请输入内容");
            return;
        }
        // From here canSend stays false until a failure callback or onCommentSaved sets it back;
        // the draft is dropped because its text is being sent.
        draftText = "";
        showProgress();
        //set 发送标记为-false
        canSend = false;
        // Captured now so the callbacks build the local copy from what was actually sent, even if
        // the field changes meanwhile.
        final String content = editable.toString();
        // -1 means no reply target: post a new comment under markId with objType "2" or under
        // articleId with the launch objType; otherwise reply to replyReviewId.
        if (replyReviewId == -1) { //发表评论
            Map<String, String> params = new HashMap<>();
            params.put("openid", UserInfoUtil.getOpenId());
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            if (markEntity != null) {
                params.put("objType", "2");
            } else {
                params.put("objType", objType);
            }
            // The map returned by sign replaces params; articleId and content are added to it
            // afterwards, and objType is put again into it.
            params = SignUtil2.sign(this, params);
            String articleIdTemp = articleId;
            if (markEntity != null) {
                articleIdTemp = markEntity.markId;
                params.put("objType", "2");
            } else {
                params.put("objType", objType);
            }

            params.put("articleId", articleIdTemp);
            params.put("content", content);
            addCommentCall = mNewsApi.addComment(params);
            addCommentCall.enqueue(new com.cn21.android.news.net.api.ResponseCallback() {

                @Override
                public void onResponse(Object response) {
                    handleAddComment((CommentEntity) response);
                }

                public void handleAddComment(CommentEntity entity) {
                    onCommentAdded(entity, content);
                }

                @Override
                public void onFailure() {
                    // A failure while finishing leaves canSend false; otherwise the dialog closes
                    // and sending is allowed again.
                    if (isFinishing()) {
                        return;
                    }
                    //Request Comment  failed
                    dismissProgress();
                    ToastUtils.showShortToast(CommentActivity.this, "评论失败");
                    //set 发送完成标记为-true
                    canSend = true;
                }
            });
        } else {
            // The reply request carries reviewId and content but no article id.
            Map<String, String> params = new HashMap<>();
            params.put("openid", UserInfoUtil.getOpenId());
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            if (markEntity != null) {
                params.put("objType", "2");
            } else {
                params.put("objType", objType);
            }
            params = SignUtil2.sign(this, params);
            params.put("reviewId", String.valueOf(replyReviewId));
            params.put("content", content);
            if (markEntity != null) {
                params.put("objType", "2");
            } else {
                params.put("objType", objType);
            }
            addReplyCall = mNewsApi.replyComment(params);
            addReplyCall.enqueue(new com.cn21.android.news.net.api.ResponseCallback() {

                @Override
                public void onResponse(Object response) {
                    handleAddReply((CommentEntity) response);
                }

                public void handleAddReply(CommentEntity entity) {
                    onReplyAdded(entity, content);
                }

                @Override
                public void onFailure() {
                    if (isFinishing()) {
                        return;
                    }
                    //Request Reply  failed
                    dismissProgress();
                    ToastUtils.showShortToast(CommentActivity.this, "回复失败");
                    //set 发送完成标记为-true
                    canSend = true;
                }
            });
        }

    }

    /**
     * 回复评论结果
     *
     * @param entity
     */
    public void onReplyAdded(CommentEntity entity, String content) {

        // Returns without touching canSend when finishing. A null response only re-enables
        // sending, with no toast.
        if (isFinishing()) {
            return;
        }
        dismissProgress();
        if (entity == null) {
            //set 发送完成标记为-true
            canSend = true;
            return;
        }

        if (entity.succeed()) {
            // The row shown is built locally: the server supplies only reviewId, while the text,
            // quoted parent and author come from this device. replyContent and replyNickName still
            // hold the target here because resetInput runs only later, in onCommentSaved.
            CommentEntity tempEntity = new CommentEntity();
            tempEntity.reviewId = entity.reviewId;
            tempEntity.reviewContent = content;
            tempEntity.parent = new CommentEntity();
            tempEntity.parent.reviewContent = replyContent;
            tempEntity.parent.user = new CommentEntity.User();
            tempEntity.parent.user.nickName = replyNickName;
            tempEntity.createTime = System.currentTimeMillis();
            tempEntity.supportNum = 0;
            tempEntity.user = new CommentEntity.User();
            tempEntity.user.iconUrl = UserInfoUtil.getUserIconUrl();
            tempEntity.user.openid = UserInfoUtil.getOpenId();
            tempEntity.user.roles = UserInfoUtil.getUserRoles();
            // A missing or empty nickname falls back to the fixed default name.
            String str = UserInfoUtil.getUserNickName();
            if (str != null && !"".equals(str)) {
                tempEntity.user.nickName = str;
            } else {
                tempEntity.user.nickName = "Example网友";
            }
            // The event is posted through BusProvider.setCommentEvent before saveComment; mark
            // fields are filled only in mark mode.
            CommentEvent event = new CommentEvent();
            event.articleId = articleId;
            if (markEntity != null) {
                event.markId = markEntity.markId;
                event.commentNum = markEntity.commentNum;
            }
            BusProvider.setCommentEvent(event);
            // canSend is not set back here on success; commentListener.onCommentSaved does that.
            CommentManager.getInstance().saveComment(tempEntity, articleId);
        } else {
            // A refused request toasts the server message and allows sending again.
            ToastUtils.showShortToast(this, entity.msg);
            //set 发送完成标记为-true
            canSend = true;
        }
    }

    /**
     * 评论结果返回
     */
    public void onCommentAdded(CommentEntity entity, String content) {
        if (isFinishing()) {
            return;
        }
        dismissProgress();
        if (entity == null) {
            //set 发送完成标记为-true
            canSend = true;
            return;
        }

        if (entity.succeed()) {
            if (markEntity != null) {
                // The mark's count rises before the event is built, so a mark at 7 comments shows
                // 8 and the CommentEvent carries commentNum 8.
                markEntity.commentNum++;
                refreshCommentCount();
            }
            // Local copy without a parent; the author fields and nickname fallback match
            // onReplyAdded.
            CommentEntity tempEntity = new CommentEntity();
            tempEntity.reviewId = entity.reviewId;
            tempEntity.reviewContent = content;
            tempEntity.createTime = System.currentTimeMillis();
            tempEntity.supportNum = 0;
            tempEntity.user = new CommentEntity.User();
            tempEntity.user.iconUrl = UserInfoUtil.getUserIconUrl();
            tempEntity.user.openid = UserInfoUtil.getOpenId();
            tempEntity.user.roles = UserInfoUtil.getUserRoles();
            String str = UserInfoUtil.getUserNickName();
            if (str != null && !"".equals(str)) {
                tempEntity.user.nickName = str;
            } else {
                tempEntity.user.nickName = "Example网友";
            }
            CommentEvent event = new CommentEvent();
            event.articleId = articleId;
            if (markEntity != null) {
                event.markId = markEntity.markId;
                event.commentNum = markEntity.commentNum;
            }
            BusProvider.setCommentEvent(event);
            CommentManager.getInstance().saveComment(tempEntity, articleId);
        } else {
            ToastUtils.showShortToast(this, entity.msg);
            //set 发送完成标记为-true
            canSend = true;
        }
    }

    private void closeWithTransition() {
        // The exit animation is set right after finish, where overridePendingTransition takes
        // effect for the closing transition.
        finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }


    /**
     * 显示进度条
     */
    private void showProgress() {
        // One dialog is reused. It is cancelable, so the user can dismiss it while the request
        // still runs, and canSend stays false until that request answers.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.common_waiting));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

    }

    /**
     * 取消进度条
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * 设置底部加载显示
     */
    public void setFooterVisible(int visible) {
        // Only View.VISIBLE shows the footer; GONE and INVISIBLE both hide it.
        commentAdapter.setFooterShown(visible == View.VISIBLE);
    }

    /**
     * Header row for the adapter; its constructor writes views into the activity's own fields and
     * sets their listeners, so those fields stay null until initViews creates it.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View view) {
            super(view);
            authorContentTv = (TextView) view.findViewById(R.id.article_author_list_content_tv);
            articleContentTv = (TextView) view.findViewById(R.id.article_content);
            articleFromTv = (TextView) view.findViewById(R.id.article_from);
            circleFromTv = (TextView) view.findViewById(R.id.article_from_circle);

            zanTv = (TextView) view.findViewById(R.id.zan_tv);
            reportTv = (TextView) view.findViewById(R.id.reportTv);
            commonTv = (TextView) view.findViewById(R.id.common_tv);
            shareTv = (TextView) view.findViewById(R.id.share_tv);

            zanIcon = (ImageView) view.findViewById(R.id.zan_icon);
            commonIcon = (ImageView) view.findViewById(R.id.common_icon);
            shareIcon = (ImageView) view.findViewById(R.id.share_icon);
            // The three icons share the activity's onClick, which switches on their ids.
            shareIcon.setOnClickListener(CommentActivity.this); //分享
            commonIcon.setOnClickListener(CommentActivity.this); //评论
            zanIcon.setOnClickListener(CommentActivity.this); //赞

            articleMarkLayout = view.findViewById(R.id.article_mark_layout);
            // Report and circle links act only when a mark is loaded; the report passes articleId
            // together with the markId.
            reportTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markEntity != null) { //举报
                        ArticleReportActivity.launch(mContext, articleId, markEntity.markId, 2);
                    }

                }
            });

            circleFromTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markEntity != null) {
                        Intent intent = new Intent(mContext, MarkListActivity.class);
                        // The circle list opens with the mark's listId and listType.
                        intent.putExtra("listId", markEntity.listId);
                        intent.putExtra("listType", markEntity.listType);
                        startActivity(intent);
                    }

                }
            });
            abstractLayout = view.findViewById(R.id.abstract_layout);
            // Opens the article with the mark attached, using articleId, which bindMarkInfo may
            // have taken from the mark's entity.
            abstractLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markEntity != null) {
                        ArticleDetailActivity.startArticleWithMark(context, articleId, markEntity.markId);
                    }
                }
            });

            articleContentView = view.findViewById(R.id.articleContent);
            articleContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the article with an empty mark id.
                    ArticleDetailActivity.startArticleWithMark(context, articleId, "");
                }
            });

            markLayout = (LinearLayout) view.findViewById(R.id.mark_layout);
            // 圈子
            listStateView = (CommonStateView) view.findViewById(R.id.stateView); // 网络加载状态提示
            listStateView.setPageFrom(3);
            listStateView.setGlobalLayoutBg(R.color.common_f9);
            listStateView.setErrorListener(new CommonStateView.OnErrorListener() {
                @Override
                public void onRetry() {
                    // Retry depends on the current state: 3 reloads after a network check, 2 opens
                    // the comment input, and any other state does nothing.
                    switch (listStateView.getPageState()) {
                        case 3: //刷新
                            if (!NetworkUtil.isNetworkAvailable(CommentActivity.this)) {
                                showShortToast(getString(R.string.net_not_available));
                                return;
                            }
                            listStateView.setPageState(1);
                            loadComments();
                            break;
                        case 2: //跳转评论
                            showCommentInput();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    class CommentWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any text, even spaces, enables send; length can't be negative, so the else-if covers
            // every empty field. sendComment still refuses blank text.
            int len = s.toString().length();
            if (len > 0) {
                sendButton.setTextColor(Color.parseColor("#FF3A3B"));
                sendButton.setEnabled(true);
            } else if (len == 0) {
                sendButton.setTextColor(Color.parseColor("#444444"));
                sendButton.setEnabled(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A comment screen opened and closed on top took the manager's listener; take it back.
        CommentManager.getInstance().setListener(commentListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate.
        BusProvider.unregister(this);
        CommentManager.getInstance().removeListener(commentListener);
    }

}
