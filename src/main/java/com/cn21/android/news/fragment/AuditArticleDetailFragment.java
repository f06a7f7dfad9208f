package com.cn21.android.news.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.ArticleReportActivity;
import com.cn21.android.news.activity.AuditArticleDetailActivity;
import com.cn21.android.news.manage.core.AuditArticleDetailPresenter;
import com.cn21.android.news.model.ArticleDetailPicJsEntity;
import com.cn21.android.news.model.ArticleDetailPicStateEntity;
import com.cn21.android.news.model.ArticlePicEntity;
import com.cn21.android.news.model.AuditArticleContentEntity;
import com.cn21.android.news.model.AuditArticleEntity;
import com.cn21.android.news.utils.ArticleUtils;
import com.cn21.android.news.utils.ImageLoader2;
import com.cn21.android.news.utils.JsonUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;

import java.io.File;
import java.util.List;
import java.util.Map;

public class AuditArticleDetailFragment extends Fragment {

    AuditArticleDetailPresenter presenter;
    AuditArticleDetailActivity activity;
    public View rootView;
    ProgressBar progressBar;
    CommonStateView stateView;
    private WebView webView;
    private AuditArticleEntity articleEntity;

    /**
     * 文章详情
     */
    AuditArticleContentEntity articleContent;
    private boolean viewCreated = false;
    Handler handler = new Handler(Looper.myLooper());

    /**
     * 图片下载开关
     */
    boolean imageDownloadEnabled = true;

    Map<String, ArticleDetailPicStateEntity> picStateMap;

    public static AuditArticleDetailFragment newInstance(AuditArticleEntity entity) {
        AuditArticleDetailFragment fragment = new AuditArticleDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_audit_article_entity", entity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.loadArticle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audit_article_detail, container, false);
        initWebView();
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    private void initWebView() {
        webView = (WebView) rootView.findViewById(R.id.wv_audit_article);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(2);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new AuditArticleWebViewClient(this));
        webView.setWebChromeClient(new AuditArticleWebChromeClient(this));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        initStateView();
    }

    private void initPresenter(Bundle savedInstanceState) {
        activity = ((AuditArticleDetailActivity) getActivity());
        imageDownloadEnabled = ArticleUtils.isImageDownloadEnabled();
        articleEntity = getArguments().getParcelable("key_audit_article_entity");
        presenter = new AuditArticleDetailPresenter(activity, articleEntity);
        presenter.setCallback(new AuditArticleContentCallback(this));
        if (savedInstanceState != null) {
            presenter.restoreInstanceState(savedInstanceState);
        }
    }

    private void initStateView() {
        stateView = (CommonStateView) rootView.findViewById(R.id.state_view);
        stateView.setPageFrom(13);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isConnected(activity)) {
                    ToastUtils.show(activity, getString(R.string.load_fail_retry_later));
                    return;
                }
                AuditArticleDetailFragment.this.presenter.loadArticle();
            }
        });
        stateView.setPageState(0);
    }

    /**
     * js调用java
     */
    final class ArticleJsInterface {

        final AuditArticleDetailFragment fragment;

        public ArticleJsInterface(AuditArticleDetailFragment fragment) {
            this.fragment = fragment;
        }

        @JavascriptInterface
        public void downloadImage(String imageId) {
            if (fragment.imageDownloadEnabled) {
                try {
                    final ArticlePicEntity entity = fragment.articleContent.articleMergePicList.get(Integer.valueOf(imageId));
                    ArticleDetailPicStateEntity item = picStateMap.get(imageId);
                    boolean isScrollRequest = item.isScrollRequest;
                    if (entity != null && !isScrollRequest) {
                        item.isScrollRequest = true;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                fragment.downloadPic(entity);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void errorClick() {
            if (AuditArticleDetailFragment.this.articleContent != null) {
                ArticleReportActivity.start(activity, AuditArticleDetailFragment.this.articleContent.id, 1);
            }
        }

        @JavascriptInterface
        public void imgClick(String src) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    public void onPicDownloaded(File file, final ArticlePicEntity entity) {
        if (!isAdded()) {
            return;
        }
        if (file == null || file.length() <= 0) {
            failPic(entity);
            entity.isFail = 1;

        } else {
            if (TextUtils.isEmpty(file.getAbsolutePath())) {
                failPic(entity);
                entity.isFail = 1;

            } else {
                showDownloadedPic(file, entity);
            }
        }
    }

    public void failPic(ArticlePicEntity entity) {
        if (!isAdded()) {
            return;
        }
        ArticleDetailPicJsEntity jsEntity = new ArticleDetailPicJsEntity();
        jsEntity.isFail = 1;
        jsEntity.isLoading = 0;
        jsEntity.imageId = entity.id;
        jsEntity.isGif = entity.isGif;
        // 请求失败 => 图片路径应该为原路径
        ArticleDetailPicStateEntity item = picStateMap.get(entity.id);
        item.isLoading = false;
        if (!TextUtils.isEmpty(item.src)) {
            jsEntity.src = item.src;
        } else {
            jsEntity.src = "";
        }
        picStateMap.put(entity.id, item);

        if (webView != null) {
            String json = JsonUtils.toJson(jsEntity);
            webView.loadUrl("javascript:bridge.showImage('" + json + "')");
        }
    }

    public void showDownloadedPic(File file, ArticlePicEntity entity) {
        if (!isAdded()) {
            return;
        }
        ArticleDetailPicJsEntity jsEntity = new ArticleDetailPicJsEntity();
        {
            jsEntity.imageId = entity.id;
            jsEntity.isGif = entity.isGif;
            jsEntity.isKeyGif = entity.isKeyGif;
            jsEntity.isFail = 0;
            jsEntity.isLoading = 0;
            jsEntity.src = file.getAbsolutePath();
        }

        ArticleDetailPicStateEntity item = picStateMap.get(entity.id);
        item.isLoading = false;
        item.src = jsEntity.src;
        picStateMap.put(entity.id, item);

        if (webView != null) {
            String json = JsonUtils.toJson(jsEntity);
            webView.loadUrl("javascript:bridge.showImage('" + json + "')");
        }
    }

    public void onContentLoaded(AuditArticleContentEntity content, int status, boolean loadSuccess) {
        articleContent = content;

        // 完善 js 接口
        if (Integer.valueOf("1").intValue() == articleContent.articleType) {
            webView.loadUrl(articleContent.originalUrl);

        } else { //图文
                webView.addJavascriptInterface(new ArticleJsInterface(this), "jsInterface");

            picStateMap = articleContent.picStateEntityHashMap;

            webView.loadDataWithBaseURL("file:///android_asset/HtmlTemplate/",
                    articleContent.articleMergeContent + "", "text/html", "utf-8", null);
        }
        stateView.setPageState(0);


        if (activity.getFrom() == 2) {    //审核管理员浏览文章时能看到用户信息
            if (content.submitUser != null) {
                AuditArticleEntity entity = new AuditArticleEntity();
                entity.userNickName = content.submitUser.nickName;
                entity.userRoles = content.submitUser.roles;
                entity.userIconUrl = content.submitUser.iconUrl;
                entity.openId = content.submitUser.openid;
                entity.topicArticleStatus = content.topicArticleStatus;
                activity.updateUserInfo(entity);
            }
        }

    }


    /**
     * 下载文章中的图片
     */
    public void downloadPicList(List<ArticlePicEntity> picList) {
        if (picList == null || picList.size() == 0) {
            return;
        }
        for (int i = 0; i < picList.size(); i++) {
            downloadPic(picList.get(i));
        }
    }

    final void downloadPic(ArticlePicEntity entity) {
        if (entity == null) {
            return;
        }

        entity.isKeyGif = 0;
        ImageLoader2.downloadImage(activity, entity.picUrl, new AuditArticlePicDownloadListener(this, entity.id));
    }

}
