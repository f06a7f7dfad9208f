/*
 * Lets the user compose a post made of a comment plus at most one attached source: a link (from a
 * share or view intent, intent extras or the clipboard), an article picked on another page,
 * highlighted excerpts, or local pictures. onCreate reads the launch intent into fields, binds the
 * views and then calls loadSourceContent, which decides what to load. The link loader, the preview
 * request and the article-content request fill urlInfo, previewEntity and articleContent as their
 * responses arrive. showArticleMode and showDefaultMode switch between "one source attached" and
 * "no source", and submitMark reads the fields set along the way to build the signed addMark
 * request. Registering with BusProvider in onCreate and unregistering in onDestroy bracket the two
 * @Subscribe handlers that receive list and article choices.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.PicGridAdapter;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.manage.PublishUrlManager;
import com.cn21.android.news.manage.common.LocalImageScanner;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.ChooseArticleEvent;
import com.cn21.android.news.material.events.ChooseMarkEvent;
import com.cn21.android.news.model.ArticleContentRes;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.ArticleMarkPosition;
import com.cn21.android.news.model.ArticleMarkRes;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.model.PreviewEntity;
import com.cn21.android.news.model.UrlInfoEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.ui.main.CommonShareActivity;
import com.cn21.android.news.ui.main.WebActivity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UrlUtil;
import com.cn21.android.news.utils.RapidClickChecker;
import com.cn21.android.news.utils.WebUrls;
import com.cn21.android.news.utils.ShareUrls;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.view.NoScrollGridView;
import com.cn21.android.news.view.TextLinkSpan;
import com.cn21.ued.apm.util.UEDAgent;
import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Also serves as the click listener for every clickable view wired in bindViews, so onClick
 * dispatches on the view id.
 */
public class PublishActivity extends PayBaseActivity implements View.OnClickListener{

    // 是否加载中
    private boolean isLoading = false;
    // 页面是否是默认模式
    private boolean defaultMode = true;
    // 是否允许划线摘录
    private boolean excerptAllowed = true;
    /**
     * Holds the user's own text; its content decides whether the publish button is enabled and is
     * sent as either "comment" or "articleContent".
     */
    private EditText commentEdit;
    private Context context;
    private TextView shareToText, fromText, titleText, linkText, articleText, picText, rightText, leftText;
    private ImageView picImage, linkImage, articleImage, closeImage;
    private LinearLayout publishArticleLayout, publishPicLayout, publishLinkLayout, articleLayout, contentLayout;
    private RelativeLayout shareLayout;
    private NoScrollGridView picGridView;
    private PopupWindow lianjiePopup;
    /**
     * Loads title and type for a link; results arrive through UrlInfoListener.
     */
    private PublishUrlManager urlInfoLoader;
    private UrlInfoEntity urlInfo;
    /**
     * Set by the preview request; used as the last fallback for the excerpt page and the "摘自"
     * header when neither title nor articleId is set.
     */
    private PreviewEntity previewEntity;

    /**
     * title and content are only set from launch extras, that is, the mark entry; articleId,
     * articleTitle and articleContent come from an article chosen on another page. Their emptiness
     * decides which source submitMark and the excerpt click use.
     */
    private String url, title, content, markData, listId, listName, listType, articleId, articleTitle,
            articleContent, markId, markContent, markListId;

    /**
     * Local paths chosen on the picture page; non-empty means the post is sent as an image post
     * after upload.
     */
    private ArrayList<String> selectedPics;
    private ArticleMarkList articleMarkList;
    /**
     * Highlight ranges sent as the URL-encoded "positions" parameter; null or empty means no
     * positions are sent.
     */
    private List<ArticleMarkPosition> markPositions;

    /**
     * Raw text received with an ACTION_SEND intent, before the link is extracted from it.
     */
    private String sharedAllText = null;
    /**
     * The link that fetchPreview and a link-only submit actually use; it may be replaced by
     * clipboard text in loadSourceContent or by the link button.
     */
    private String sharedUrl;
    private String sharedSummary = null;
    private String sharedTitle = null;
    /**
     * Becomes 1 when the page was opened from a share or view intent carrying a link; stays -1
     * otherwise.
     */
    private int shareFlag = -1;
    /**
     * Only read from the "from" extra on a normal launch: 1 shows the list and clipboard prompt, 2
     * shows passed-in mark data, and any other value tries the clipboard link directly.
     */
    private int fromType;

    /**
     * 启动发布页面
     *
     * @param context Context
     * @param from 来源类型
     */
    public static void start(Context context, int from, String listId, String listName, String listType) { launch(context, from, listId, listName, listType); }

    /**
     * The context must be an Activity, because it is cast to one to apply the slide transition
     * after startActivity.
     */
    public static void launch(Context context, int from, String listId, String listName, String listType) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("listId", listId);
        intent.putExtra("listName", listName);
        intent.putExtra("listType", listType);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
    /**
     * 携带划线数据启动发布页面
     *
     * @param context Context
     * @param from 来源类型
     * @param title title
     * @param content content
     * @param articleMarkList markPositions
     *
     */
    public static void launchWithMark(Context context, int from, String markId, String markContent, String title, String content, ArticleMarkList articleMarkList) {
        // The mark list is passed as a serializable extra and read back with getSerializableExtra
        // in onCreate; the context must be an Activity for the transition cast.
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("markId", markId);
        intent.putExtra("markContent", markContent);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("articleMarkList", articleMarkList);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_activity);

        // The intent is parsed before bindViews and loadSourceContent, because loadSourceContent
        // branches on url, fromType and the list fields set here.
        Intent intent = getIntent();
        if (null != intent) {
            String action = intent.getAction();
            String type = intent.getType();
            // 从分享进来
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                sharedAllText = intent.getStringExtra(Intent.EXTRA_TEXT);
                DebugLog.info("TAG", "sharedAllText: " + sharedAllText);

                if (type.startsWith("text/plain")) {
                    parseSharedText();
                    shareFlag = 1;
                } else if(type.startsWith("image/"))
                {
                    handleSharedImage();
                }
            }else if(Intent.ACTION_VIEW.equals(action))
            {
                Uri data=intent.getData();
                if(data!=null) {
                    shareFlag = 1;
                    url = data.getQueryParameter("url");
                    sharedUrl = url;
                }

            }else {
                // A normal in-app launch: every field comes from the extras put by launch or
                // launchWithMark, and extras that are absent stay null.
                fromType = getIntent().getIntExtra("from", 0);
                url = getIntent().getStringExtra("url");
                sharedUrl = url;
                markId = getIntent().getStringExtra("markId");
                markContent = getIntent().getStringExtra("markContent");
                title = getIntent().getStringExtra("title");
                content = getIntent().getStringExtra("content");
                articleMarkList = (ArticleMarkList) getIntent().getSerializableExtra("articleMarkList");
                listId = getIntent().getStringExtra("listId");
                listName = getIntent().getStringExtra("listName");
                listType = getIntent().getStringExtra("listType");
            }
        }

        // context must be set before loadSourceContent, which uses it for the clipboard read and
        // the dialogs.
        context = this;
        urlInfoLoader = new PublishUrlManager(this, UserInfoUtil.getOpenId(), "");
        // Registration is needed for onChooseMarkEvent and onChooseArticleEvent to receive events;
        // it is undone in onDestroy.
        BusProvider.register(this);
        bindViews();
        loadSourceContent();
    }

    /**
     * The first match of UrlUtil.URL_PATTERN in the shared text becomes both url and sharedUrl;
     * with no match, url stays null and loadSourceContent falls back to the clipboard.
     */
    private void parseSharedText() {
        if (null != sharedAllText) {
            Pattern pattern = Pattern.compile(UrlUtil.URL_PATTERN);
            Matcher matcher = pattern.matcher(sharedAllText);
            sharedSummary = "";
            if (matcher.find()) {
                url = matcher.group();
                sharedUrl = url;
            }
        }
    }

    /**
     * Only text sent alongside the image is searched for a link, and shareFlag is set only when
     * one is found.
     */
    private void handleSharedImage()
    {
        parseSharedText();
        if(!TextUtils.isEmpty(url))
        {
            shareFlag = 1;
        }
    }

    /**
     * 根据来源加载要发布的内容
     */
    private void loadSourceContent() {
        // With no link from the intent, the clipboard text becomes the candidate link; the
        // isLoading check keeps a running link request from being joined by a second one.
        if (TextUtils.isEmpty(url)) {
            if (!isLoading) {
                sharedUrl = UrlUtil.getClipboardShareText(context);
                if (fromType == 1) {
                    if (!TextUtils.isEmpty(listId)) {
                        markListId = listId;
                    }
                    if (!TextUtils.isEmpty(listName)) {
                        shareToText.setText(listName);
                    }

                    // 弹出提示对话框
                    if (!TextUtils.isEmpty(sharedUrl)) {
                        // The clipboard link is only loaded after the user confirms in this
                        // dialog; cancelling leaves the page empty.
                        final UnsubscribeDialog dialog = new UnsubscribeDialog(context, "发现剪贴板内容链接", sharedUrl, "插入链接", true, true);
                        dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
                            @Override
                            public void onConfirm() {
                                fetchUrlInfo(sharedUrl);
                            }
                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else if (fromType == 2) {
                    // The mark data is copied into a fresh ArticleMarkList and serialized to
                    // markData, so the excerpt page starts from the existing highlights. If
                    // articleMarkList is null, the exception is caught after the article mode and
                    // header have already been shown.
                    try {
                        // 带划线数据进入
                        showArticleMode();
                        articleLayout.setVisibility(View.VISIBLE);
                        fromText.setText("摘自：" + title);
                        fromText.setTextColor(Color.parseColor("#879DAC"));
                        markPositions = articleMarkList.positions;
                        ArticleRelatedInfoRes articleRelatedInfoRes = new ArticleRelatedInfoRes();
                        articleRelatedInfoRes.mark = new ArticleMarkList();
                        articleRelatedInfoRes.mark.positions = articleMarkList.positions;
                        if (articleRelatedInfoRes.mark != null) {
                            markData = new Gson().toJson(articleRelatedInfoRes.mark);
                        }
                        titleText.setText(markContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // fetchUrlInfo returns without doing anything when the clipboard gave no link.
                    fetchUrlInfo(sharedUrl);
                }
            }
        } else {
            fetchUrlInfo(url);
        }
    }

    /**
     * Every view used by the mode switches must be bound here before loadSourceContent runs. The
     * publish button starts disabled until comment text or a source is present.
     */
    private void bindViews() {
        picImage = (ImageView) findViewById(R.id.pic_img);
        linkImage = (ImageView) findViewById(R.id.lian_img);
        articleImage = (ImageView) findViewById(R.id.article_img);
        commentEdit = (EditText) findViewById(R.id.comment_et);
        commentEdit.addTextChangedListener(new ClipboardWatcher());
        picGridView = (NoScrollGridView) findViewById(R.id.gridview);
        articleLayout = (LinearLayout) findViewById(R.id.article_layout);
        linkText = (TextView) findViewById(R.id.lian_tv);
        articleText = (TextView) findViewById(R.id.article_tv);
        picText = (TextView) findViewById(R.id.pic_tv);
        shareToText = (TextView) findViewById(R.id.share_to_tv);
        rightText = (TextView) findViewById(R.id.right_tv);
        rightText.setOnClickListener(PublishActivity.this);
        rightText.setClickable(false);
        titleText = (TextView) findViewById(R.id.title);

        fromText = (TextView) findViewById(R.id.from_tv);
        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        shareLayout.setOnClickListener(PublishActivity.this);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        contentLayout.setOnClickListener(PublishActivity.this);
        closeImage = (ImageView) findViewById(R.id.close_img);
        closeImage.setOnClickListener(PublishActivity.this);
        leftText = (TextView) findViewById(R.id.left_tv);
        leftText.setOnClickListener(PublishActivity.this);
        publishArticleLayout = (LinearLayout) findViewById(R.id.publish_article_layout);
        publishArticleLayout.setOnClickListener(PublishActivity.this);
        publishPicLayout = (LinearLayout) findViewById(R.id.publish_pic_layout);
        publishPicLayout.setOnClickListener(PublishActivity.this);
        publishLinkLayout = (LinearLayout) findViewById(R.id.publish_lianjie_layout);
        publishLinkLayout.setOnClickListener(PublishActivity.this);


    }

    /**
     * Silently ignores an empty url and shows a toast when offline. Once isLoading is set here,
     * later calls of this method do not start another request. The link info and the preview are
     * requested in parallel.
     */
    public void fetchUrlInfo(String url) {
        if(!TextUtils.isEmpty(url)) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                if (!isLoading) {
                    isLoading = true;
                    urlInfoLoader.fetchUrlInfo(url, new UrlInfoListener());
                    fetchPreview();
                }
            } else {
                ToastUtils.showShortToast(context, getResources().getString(R.string.net_not_available));
            }
        }
    }

    /**
     * The preview uses sharedUrl rather than a parameter, so callers must set sharedUrl first;
     * every path that reaches it does so before calling it. A failed request leaves previewEntity
     * as it was.
     */
    public void fetchPreview() {
        Map<String, String> args = new HashMap<>();
        args.put("openid", UserInfoUtil.getOpenId());
        args.put("url", sharedUrl);
        Map<String, String> normalizedParams = SignUtil2.signParams(this, args);
        getmNewsApi().previewArticle(normalizedParams).enqueue(new ResponseCallback<PreviewEntity>() {
            @Override
            public void onResponse(PreviewEntity response) {
                handlePreview(response);
            }

            @Override
            public void onFailure() {

            }
            // Clearing articleId makes the excerpt click and submitMark fall through to the
            // preview and sharedUrl branches instead of a previously chosen article.
            public void handlePreview(PreviewEntity response) {
                previewEntity = response;
                articleId = "";
            }

        });
    }

    /**
     * 应用链接信息，显示文章预览
     */
    private void applyUrlInfo (UrlInfoEntity entity) {
        this.urlInfo = entity;
        // showArticleMode resets excerptAllowed to true, so the article type must be checked after
        // it: only type 2 keeps excerpts allowed, and any other type makes the content click show
        // the "外链不能划线" toast.
        showArticleMode();
        if (entity.articleType == 2) {
            excerptAllowed = true;
        } else {
            excerptAllowed = false;
        }
        articleLayout.setVisibility(View.VISIBLE);
        titleText.setText(entity.title);
    }

    /**
     * Enables the publish button and greys out and disables all three source buttons, so only one
     * source can be attached at a time.
     */
    private void showArticleMode() {
        excerptAllowed = true;
        defaultMode = false;
        rightText.setTextColor(Color.parseColor("#ff5252"));
        rightText.setClickable(true);
        picText.setTextColor(Color.parseColor("#A0A0A0"));
        linkText.setTextColor(Color.parseColor("#A0A0A0"));
        articleText.setTextColor(Color.parseColor("#A0A0A0"));
        picImage.setImageResource(R.mipmap.icon_pic_gray);
        articleImage.setImageResource(R.mipmap.icon_article_gray);
        linkImage.setImageResource(R.mipmap.icon_lian_gray);
        publishLinkLayout.setClickable(false);
        publishPicLayout.setClickable(false);
        publishArticleLayout.setClickable(false);
    }

    /**
    * 恢复到默认状态
    */
    public void showDefaultMode() {
        defaultMode = true;
        picText.setTextColor(Color.parseColor("#444444"));
        linkText.setTextColor(Color.parseColor("#444444"));
        articleText.setTextColor(Color.parseColor("#444444"));
        picImage.setImageResource(R.mipmap.icon_pic_black);
        articleImage.setImageResource(R.mipmap.icon_article_black);
        linkImage.setImageResource(R.mipmap.icon_lianjie);
        publishLinkLayout.setClickable(true);
        publishPicLayout.setClickable(true);
        publishArticleLayout.setClickable(true);
    }


    /**
     * Each callback checks isFinishing so that no progress dialog or toast is touched after the
     * page starts closing.
     */
    class UrlInfoListener implements PublishUrlManager.PublishUrlCallback {
        @Override
        public void onResult(UrlInfoEntity entity, boolean isFromCacheText) {
            if (!isFinishing()) {
                // A null entity is ignored entirely, and in that case the progress dialog shown by
                // onLoading is not dismissed here.
                if (null != entity) {
                    dismissLoadingProgress();
                    if (entity.succeed()) {
                        applyUrlInfo(entity);
                    } else {
                        ToastUtils.showShortToast(context, entity.msg);
                    }
                }
            }
        }
        @Override
        public void onError(int errorCode, UrlInfoEntity entity) {
            if (!isFinishing()) {
                dismissLoadingProgress();
                if (entity != null) {
                    ToastUtils.showShortToast(context, entity.msg);
                }
            }
        }
        @Override
        public void onLoading() {
            if (!isFinishing()) {
                showLoadingProgress();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_tv:
                // 返回上一页
                finishActivity();
                break;
            case R.id.right_tv:
                // 确认发布
                if (!RapidClickChecker.isQuickClick()) {
                    UEDAgent.trackCustomKVEvent(PublishActivity.this, "publisher_comment_click", null, null);
                    // Without pictures the post is submitted right away; with pictures, the upload
                    // runs first and submitMark receives the uploaded URLs, so the post references
                    // remote images rather than local paths.
                    if (selectedPics == null || selectedPics.size() == 0) {
                        submitMark((ArrayList<String>) null);
                    } else {
                        //先同步图片
                        new LocalImageScanner(this).uploadImages(selectedPics, new LocalImageScanner.UploadListener() {
                            @Override
                            public void onUploadFailed() {
                                dismissLoadingProgress();
                            }

                            @Override
                            public void onUploadStart(int process) {
                                // The upload path shows the progress dialog here, which is why
                                // submitMark only shows it when called without images.
                                showLoadingProgress();
                            }

                            @Override
                            public void onUploadComplete(ArrayList<String> uploadedImgs) {
                                submitMark(uploadedImgs);
                            }
                        });
                    }
                }
                break;
            case R.id.shareLayout:
                // 选择分享到的列表
                if (!RapidClickChecker.isQuickClick()) {
                    try {
                        UEDAgent.trackCustomKVEvent(PublishActivity.this, "publisher_shareTo_click", null, null);
                        // A missing listType is sent as 0; a non-numeric one throws
                        // NumberFormatException, which the catch below swallows, so the picker
                        // does not open.
                        if (TextUtils.isEmpty(listType)) {
                            RNShareToActivity.launch(context, listId, 0, null);
                        } else {
                            RNShareToActivity.launch(context, listId, Integer.parseInt(listType), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.contentLayout:
                // 进入文章详情页面
                if (!RapidClickChecker.isQuickClick()) {

                    // 不允许摘录,禁止划线行为
                    if (!excerptAllowed) {
                        ToastUtils.showShortToast(PublishActivity.this, "外链不能划线");
                        return;
                    }

                    UEDAgent.trackCustomKVEvent(PublishActivity.this, "publisher_excerpt_click", null, null);
                    // The excerpt page receives the text of whichever source is attached, in the
                    // same precedence used by submitMark: mark entry title first, then the chosen
                    // article, then the preview. If none of them is present, nothing opens.
                    if (!TextUtils.isEmpty(title)) {
                        ArticleDetailActivity.startMarkArticle(PublishActivity.this, true, title, content, markData);
                    } else if (!TextUtils.isEmpty(articleId)) {
                        // articleContent is filled asynchronously by fetchArticleContent and can
                        // still be null if the tap comes before that response.
                        ArticleDetailActivity.startMarkArticle(PublishActivity.this, true, articleTitle, articleContent, markData);
                    } else {
                        if (previewEntity!=null) {
                            ArticleDetailActivity.startMarkArticle(PublishActivity.this, true, previewEntity.title, previewEntity.content, markData);
                        }
                    }
                }
                break;
            case R.id.close_img:
                // The dialog only asks for confirmation; nothing is cleared until onConfirm runs.
                final UnsubscribeDialog closeDialog = new UnsubscribeDialog(PublishActivity.this, "确定要删除吗？", "", "确定", "放弃", true, true, true);
                closeDialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
                    @Override
                    public void onConfirm() {
                        // Title, content and mark positions are cleared before the preview is
                        // hidden and the source buttons are enabled again.
                        title = "";
                        content = "";
                        markPositions = null;
                        articleLayout.setVisibility(View.GONE);
                        showDefaultMode();
                    }

                    @Override
                    public void onCancel() {
                        closeDialog.dismiss();
                    }
                });
                closeDialog.show();
                break;
            case R.id.publish_lianjie_layout:
                // 从剪贴板中获取URL，如果有，则加载链接信息
                if (!RapidClickChecker.isQuickClick()) {
                    UEDAgent.trackCustomKVEvent(PublishActivity.this, "publisher_link_click", null, null);
                    // Reads the clipboard again on each tap, so a link copied after the page
                    // opened is picked up.
                    sharedUrl = UrlUtil.getClipboardShareText(context);
                    if (!TextUtils.isEmpty(sharedUrl)) {
                        if (NetworkUtil.isNetworkAvailable(this)) {
                            // Calls the loader directly rather than fetchUrlInfo, so the isLoading
                            // guard and the preview are handled separately; fetchPreview below
                            // reads the sharedUrl just set.
                            urlInfoLoader.fetchUrlInfo(sharedUrl, new UrlInfoListener());

                            fromText.setText("划出文章重点 >");
                            fromText.setTextColor(Color.parseColor("#999999"));
                            fetchPreview();
                        } else {
                            ToastUtils.showShortToast(context, getResources().getString(R.string.net_not_available));
                        }
                    } else {
                        // 弹出如何复制的提示
                        showLinkPopup(publishLinkLayout);
                    }
                }
                break;
            case R.id.publish_article_layout:
                // 选择文章
                if (!RapidClickChecker.isQuickClick()) {
                    UEDAgent.trackCustomKVEvent(PublishActivity.this, "publisher_article_click", null, null);
                    // The chosen article comes back later as a ChooseArticleEvent on the bus.
                    RNMyArticleListActivity.start(context);
                }
                break;
            case R.id.publish_pic_layout:
                // 选择图片
                if (!RapidClickChecker.isQuickClick()) {
                    UEDAgent.trackCustomKVEvent(PublishActivity.this, "publisher_album_click", null, null);
                    // The chosen pictures come back through onActivityResult in the
                    // "select_pic_list" extra.
                    PublishEditorPicSelectActivity.launchWithUpload(PublishActivity.this, false);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Builds and sends the signed addMark request; uploadedImgs is null for a post without
     * pictures. Any exception while building it is caught and only printed.
     */
    private void submitMark(ArrayList<String> uploadedImgs) {
        try {
            if (uploadedImgs == null) {
                showLoadingProgress();
            }
            Map<String, String> args = new HashMap<>();
            args.put("openid", UserInfoUtil.getOpenId());
            args.put("objType", "0");
            // Uploaded URLs are joined with commas and the trailing comma is removed; for example,
            // ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg," and then "a.jpg,b.jpg". An image post sends
            // empty url and objId and puts the text in articleContent.
            if (uploadedImgs != null && uploadedImgs.size() > 0) {
                String thumbPicUrlList = "";
                for (int i = 0; i < uploadedImgs.size(); i++) {
                    thumbPicUrlList = thumbPicUrlList + uploadedImgs.get(i) + ",";
                }
                if (thumbPicUrlList.length() > 0 && thumbPicUrlList.contains(",")) {
                    thumbPicUrlList = thumbPicUrlList.substring(0, thumbPicUrlList.length() - 1);
                }
                args.put("url", "");
                args.put("objId", "");
                args.put("articleContent", commentEdit.getText().toString());
                args.put("thumbPicUrlList", thumbPicUrlList);
            } else {
                // With a source attached, the object is identified by markId for a mark entry, by
                // articleId for a chosen article, and otherwise by the link in sharedUrl. The text
                // then goes into "comment" instead of "articleContent".
                if (!defaultMode) {
                    if (!TextUtils.isEmpty(title)) {
                        args.put("objId", markId);
                    } else if (!TextUtils.isEmpty(articleId)) {
                        args.put("objId", articleId);
                    } else {
                        args.put("url", sharedUrl);
                    }
                    args.put("comment", commentEdit.getText().toString());
                } else {
                    args.put("url", "");
                    args.put("objId", "");
                    args.put("articleContent", commentEdit.getText().toString());
                }
            }
            // markListId can still be null here if no list was passed in or chosen on the bus.
            args.put("listId", markListId);
            // The positions JSON is URL-encoded as UTF-8 before signing, so the signature covers
            // the encoded form.
            if (null != markPositions && markPositions.size() != 0) {
                if (!TextUtils.isEmpty(new Gson().toJson(markPositions))) {
                    args.put("positions", URLEncoder.encode(new Gson().toJson(markPositions), "utf-8"));
                }
            }
            Map<String, String> normalizedParams = SignUtil2.signParams(this, args);
            getmNewsApi().addMark(normalizedParams).enqueue(new ResponseCallback<ArticleMarkRes>() {
                @Override
                public void onResponse(ArticleMarkRes response) {
                    handleArticleMark(response);
                }

                @Override
                public void onFailure() {
                    ToastUtils.showShortToast(context, "发布失败");
                    dismissLoadingProgress();
                }
                public void handleArticleMark(ArticleMarkRes response) {
                    // The progress dialog is dismissed before the result is checked, so it closes
                    // on both success and a server error.
                    dismissLoadingProgress();
                    if (null != response && response.succeed()) {
                        ToastUtils.showToastRes(context,R.string.send_mark_success);
                        BusProvider.publishSuccessEvent(true);
                        // A status of 0 in markResult opens the share page for the new mark, built
                        // from markUrl plus its markId. The publish page finishes either way after
                        // a successful response.
                        if (null != response.markResult && response.markResult.status == 0) {
                            String mShareUrl = ShareUrls.markUrl + response.markResult.markId;
                            String listId = response.markResult.listId;
                            int listType = response.markResult.listType;
                            String listName = response.markResult.listName;
                            String markId = response.markResult.markId;
                            CommonShareActivity.launchWithList(context, "", mShareUrl, 44, listId, listType, listName, markId);
                        }
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
                    } else {
                        if (null != response && !TextUtils.isEmpty(response.msg)) {
                            ToastUtils.showShortToast(context, response.msg);
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 笔记被选中个某个分享id事件
     *
     * @param event 事件
     */
    @Subscribe
    public void onChooseMarkEvent(ChooseMarkEvent event) {
        // Updates both markListId, used by submitMark, and listId, which is passed back to the
        // list picker on the next shareLayout tap.
        if (event != null) {
            markListId = event.listId;
            listId = event.listId;
            shareToText.setText(event.listName);
        }
    }
    /**
     * 文章被选中事件
     *
     * @param event 事件
     */
    @Subscribe
    public void onChooseArticleEvent(ChooseArticleEvent event) {
        // Switches to article mode and shows the title at once. The body is fetched in the
        // background and only needed later for the excerpt page.
        if (event != null) {
            showArticleMode();
            articleLayout.setVisibility(View.VISIBLE);
            articleId = event.articleId;
            articleTitle = event.articleTitle;
            titleText.setText(event.articleTitle);
            fromText.setText("划出文章重点 >");

            fromText.setTextColor(Color.parseColor("#999999"));
            fetchArticleContent();
        }
    }

    /**
     * 获取文章内容
     */
    private void fetchArticleContent() {
        // Uses the articleId set by onChooseArticleEvent. On failure, or on an unsuccessful
        // response, articleContent keeps its previous value.
        DebugLog.info("TAG","getArticleContentFromNet");
        Map<String, String> args = new HashMap<>();
        args.put("articleId", articleId);
        args.put("openid", UserInfoUtil.getOpenId());
        Map<String, String> normalizedParams = SignUtil2.signParams(this, args);
        getmNewsApi().getArticleContent(normalizedParams).enqueue(new ResponseCallback<ArticleContentRes>() {
            @Override
            public void onResponse(ArticleContentRes response) {
                handleArticleContent(response);
            }

            @Override
            public void onFailure() {

            }
            public void handleArticleContent(ArticleContentRes response) {
                if (null != response && response.succeed() && response.article != null) {
                    articleContent = response.article.content;
                }
            }
        });

    }
    /**
     * The popup is built once and then reused. The -2 sizes are WRAP_CONTENT, and the background
     * drawable is set so that outside touches can dismiss it.
     */
    private void showLinkPopup(View view) {
        if (lianjiePopup == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.lianjie_pop_layout, null);
            TextView titleText = (TextView) layout.findViewById(R.id.title);
            titleText.setText("请复制想分享的文章链接再试。");
            titleText.setClickable(true);
            titleText.append(buildHowToCopySpan());
            titleText.setMovementMethod(LinkMovementMethod.getInstance());
            lianjiePopup = new PopupWindow(layout, -2, -2, true);
        }
        lianjiePopup.setFocusable(true);
        lianjiePopup.setOutsideTouchable(true);
        lianjiePopup.setBackgroundDrawable(new BitmapDrawable());
        // 获取需要在其上方显示的控件的位置信息
        int[] location = new int[2];
        // 获取在屏幕的坐标
        view.getLocationOnScreen(location);
        // 在控件上方显示
        lianjiePopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - view.getHeight() + 20);
    }

    /**
     * The whole "如何复制？" span, all five characters, is both clickable and tinted. Its clicks only
     * work because showLinkPopup sets LinkMovementMethod on the TextView.
     */
    private SpannableString buildHowToCopySpan() {
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(context, getString(R.string.publish_url_how_to_copy), WebUrls.copyActivityUrl);
            }
        };
        SpannableString spannableString = new SpannableString("如何复制？");
        spannableString.setSpan(new TextLinkSpan("如何复制？", false, listener),
                0, "如何复制？".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#879DAC")), 0, "如何复制？".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Despite its name, it watches the comment field: empty text greys out and disables the
     * publish button, and any text enables it. This also applies while a source is attached.
     */
    class ClipboardWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                rightText.setTextColor(Color.parseColor("#444444"));
                rightText.setClickable(false);
            } else {
                rightText.setTextColor(Color.parseColor("#ff5252"));
                rightText.setClickable(true);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request code 100 with RESULT_OK is the excerpt page returning a JSON "markData"
            // string whose "positions" array holds the highlights.
            if (requestCode == 100 && resultCode == RESULT_OK) {
                // 获取到用户的划线数据
                markData = data.getStringExtra("markData");
                DebugLog.info("onActivityResult", "-----------" + markData);
                JSONObject obj = new JSONObject(markData);
                if (obj.optJSONArray("positions") != null && obj.optJSONArray("positions").length() != 0) {
                    // 装载划线的位置信息
                    if (!TextUtils.isEmpty(title)) {
                        fromText.setText("摘自：" + title);
                    } else if (!TextUtils.isEmpty(articleId)) {
                        fromText.setText("摘自：" + articleTitle);
                    } else {
                        fromText.setText("摘自：" + previewEntity.title);
                    }

                    fromText.setTextColor(Color.parseColor("#879DAC"));
                    markPositions = new Gson().fromJson(obj.getString("positions"), new TypeToken<List<ArticleMarkPosition>>() {
                    }.getType());
                    StringBuilder pCotentBuilder = new StringBuilder();
                    // Each highlight's HTML is reduced to plain text and a newline is appended
                    // unless it is the last index. For example, contents ["A","","B"] give "A\nB",
                    // while ["A","B",""] give "A\nB\n", because the empty last entry is skipped
                    // after the separator was already added.
                    for (int i = 0; i < markPositions.size(); i++) {
                        if (!TextUtils.isEmpty(markPositions.get(i).content)) {
                            pCotentBuilder.append(Html.fromHtml(markPositions.get(i).content).toString().trim());
                            if (i != markPositions.size() - 1) {
                                pCotentBuilder.append("\n");
                            }
                        }
                    }
                    titleText.setText(pCotentBuilder.toString());
                } else {
                    // No highlights were returned, so the header goes back to the prompt and the
                    // title line shows the source title again.
                    fromText.setText("划出文章重点 >");
                    fromText.setTextColor(Color.parseColor("#999999"));
                    if (!TextUtils.isEmpty(title)) {
                        titleText.setText(title);
                    } else if (!TextUtils.isEmpty(articleId)) {
                        titleText.setText(articleTitle);
                    } else {
                        titleText.setText(previewEntity.title);
                    }
                }
            } else {
                // 选择完图片，更新显示
                if (data != null) {
                    ArrayList<String> picList = data.getStringArrayListExtra("select_pic_list");
                    if (picList != null) {
                        showPicGrid(picList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing pictures switches to article mode, which disables the other sources. Removing the
     * last picture hides the grid and re-enables them. The adapter shares the selectedPics list,
     * so removals change what the upload sends.
     */
    private void showPicGrid(ArrayList<String> picList) {
        selectedPics = picList;
        final PicGridAdapter gridAdapter = new PicGridAdapter(context, selectedPics);
        gridAdapter.setListener(new PicGridAdapter.PicRemoveListener() {
            @Override
            public void onRemove(int position) {
                selectedPics.remove(position);
                gridAdapter.notifyDataSetChanged();
                if (selectedPics.size() == 0) {
                    picGridView.setVisibility(View.GONE);
                    showDefaultMode();
                }
            }
        });
        picGridView.setAdapter(gridAdapter);
        picGridView.setVisibility(View.VISIBLE);
        showArticleMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ClipboardManager myClipboard;
        // Replaces the primary clip with an empty plain-text clip, so the link read from the
        // clipboard is no longer there after this page is destroyed.
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        String text = "";
        String label = "newPlainTextLabel";
        myClip = ClipData.newPlainText(label, text);
        myClipboard.setPrimaryClip(myClip);
        BusProvider.unregister(this);
    }
}
