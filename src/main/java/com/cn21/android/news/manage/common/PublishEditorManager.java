/*
 * Loads an article's editable content from the server and publishes it or saves it as a draft,
 * reporting each stage through two listener interfaces set by the caller. Publishing only reaches
 * the network in edit mode; otherwise the edited content is just handed back via onContentChanged.
 * After a publish response it builds a result map and sends a "saveDraft" event through the
 * application's React event sender, which needs the context to be a PayBaseActivity. It also
 * locates the editor HTML template, preferring a hotfix copy when present and current, and loads
 * it off the main thread.
 */
package com.cn21.android.news.manage.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import retrofit2.Call;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.manage.AsyncExecutor;
import com.cn21.android.news.model.PublishEditorContentEntity;
import com.cn21.android.news.model.PublishEditorRequestEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.ui.mine.PublishEditorActivity;
import com.cn21.android.news.utils.AppDirs;
import com.cn21.android.news.utils.FileCacheUtil;
import com.cn21.android.news.utils.Logger;
import com.cn21.android.news.utils.ParamSigner;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 主动发布文章统一管理类
 * 主要是读取正文，发布
 */
public class PublishEditorManager {

    private Context context;
    private String openId;
    /**
     * Holds the latest content request; each loadPublishContent call overwrites it.
     */
    private Call<PublishEditorContentEntity> contentCall;
    private String articleId;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private PublishContentListener contentListener;
    private PublishEditorCallback editorCallback;
    /**
     * When false, publish skips the server and only forwards the content to onContentChanged.
     */
    private boolean editMode;

    public interface PublishContentListener {
        void onLoading();

        void onContentLoaded(PublishEditorContentEntity entity);

        void onContentError(PublishEditorContentEntity entity);
    }

    public interface PublishEditorCallback {
        void onPublishStart(boolean status);

        void onPublishSuccess(PublishEditorContentEntity entity, boolean newMode);

        void onPublishError(PublishEditorContentEntity entity, boolean newMode);

        void onContentChanged(String content);
    }

    public PublishEditorManager(Context context, String articleId, boolean editMode) {
        this.context = context;
        // The open id is read once here, so content loads use the id current at construction,
        // while postArticle reads it fresh on each call.
        this.openId = UserInfoUtil.getOpenId();
        this.articleId = articleId;
        this.editMode = editMode;
    }

    public void setEditorCallback(PublishEditorCallback editorCallback) {
        this.editorCallback = editorCallback;
    }

    public void setContentListener(PublishContentListener listener) {
        this.contentListener = listener;
    }

    /**
     * 提取文章编辑器所需的内容
     *
     * @param id 文章ID
     */
    public void loadPublishContent(String id) {
        // onLoading fires synchronously, before the request is queued.
        if (this.contentListener != null) {
            this.contentListener.onLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        // Content loads always send flag -1, the same value publish sets when an article id
        // exists.
        params.put("flag", String.valueOf(-1));
        params.put("articleId", id);
        Logger.info("PublishEditor", "getPublishContent articleId: " + id);
        contentCall = ApiClient.createService(ApiService.class).getPublishArticleInfo(ParamSigner.signParams(context, params));
        contentCall.enqueue(new ResponseCallback<PublishEditorContentEntity>() {
            @Override
            public void onResponse(PublishEditorContentEntity publishEditorContentEntity) {
                handleEntity(publishEditorContentEntity);
            }

            private void handleEntity(PublishEditorContentEntity publishEditorContentEntity) {
                // A null body is reported as an error with a null entity, the same as a transport
                // failure, so listeners must accept null.
                if (publishEditorContentEntity == null) {
                    if (contentListener != null) {
                        contentListener.onContentError(null);
                    }
                    return;
                }
                if (publishEditorContentEntity.succeed()) {
                    if (contentListener != null) {
                        contentListener.onContentLoaded(publishEditorContentEntity);
                    }
                } else {
                    if (contentListener != null) {
                        contentListener.onContentError(publishEditorContentEntity);
                    }
                }
            }

            @Override
            public void onFailure() {
                if (contentListener != null) {
                    contentListener.onContentError(null);
                }
            }
        });
    }

    /**
     * 发布文章
     *
     * @param title     标题
     * @param content   正文
     * @param finalSave 是否终稿
     */
    public void publish(String title, final String content, final boolean finalSave) {
        Logger.info("PublishEditor", "title: " + title + ",content=" + content);
        // Rejected only when both title and content are empty; either one alone is enough to
        // continue.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast(context, "文章标题和内容不能为空");
            return;
        }

        // 非编辑模式下直接回调正文内容
        if (!editMode) {
            if (editorCallback != null) {
                editorCallback.onContentChanged(content);
            }
            return;
        }

        // Passes finalSave as the start status, so listeners can tell a final publish from a draft
        // save.
        if (editorCallback != null) {
            editorCallback.onPublishStart(finalSave);
        }

        final PublishEditorRequestEntity requestEntity = new PublishEditorRequestEntity();
        if (!TextUtils.isEmpty(articleId)) {
            Logger.info("PublishEditor", "doPublish articleId: " + articleId);
            requestEntity.articleId = articleId;
        }
        requestEntity.content = content;
        requestEntity.title = title;
        // 3 marks a final publish, 0 a draft.
        requestEntity.publishStatus = finalSave ? 3 : 0;
        // flag is set to -1 only for an existing article; for a new one it keeps the request
        // entity's default.
        if (!TextUtils.isEmpty(articleId)) {
            requestEntity.flag = -1;
        }

        postArticle(context, requestEntity, new ResponseCallback<PublishEditorContentEntity>() {
            @Override
            public void onResponse(PublishEditorContentEntity publishEditorContentEntity) {
                handleEntity(publishEditorContentEntity);
            }

            private void handleEntity(PublishEditorContentEntity publishEditorContentEntity) {
                // The error entity is rebuilt from the submitted title and content so the caller
                // can keep the user's input.
                if (publishEditorContentEntity == null) {
                    if (editorCallback != null) {
                        PublishEditorContentEntity entity = new PublishEditorContentEntity();
                        entity.title = title;
                        entity.content = content;
                        editorCallback.onPublishError(entity, finalSave);
                    }
                    return;
                }
                WritableMap params = Arguments.createMap();
                if (publishEditorContentEntity.succeed()) {
                    // Event result codes: a final save of a new article gives 1, of an existing
                    // one 2; a successful draft gives 0, plus isDraftPublish when the request
                    // carried flag -1, i.e. an article id was set.
                    if (finalSave) {
                        if (TextUtils.isEmpty(articleId)) {
                            params.putInt("result", 1);
                        } else {
                            params.putInt("result", 2);
                        }
                    } else {
                        params.putInt("result", 0);
                        if (requestEntity.flag == -1) {
                            params.putBoolean("isDraftPublish", true);
                        }
                    }
                    if (editorCallback != null) {
                        editorCallback.onPublishSuccess(publishEditorContentEntity, finalSave);
                    }

                    // The event is sent after onPublishSuccess, so if the context is not a
                    // PayBaseActivity the cast failure here is caught and printed with the success
                    // callback already delivered.
                    try {
                        AppApplication application = (AppApplication) ((PayBaseActivity) context).getApplication();
                        application.getReactEventSender().
                                sendEvent("saveDraft", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // A server rejection is handled only when an editor callback is set: a
                    // rejected final save dismisses the progress UI and shows the server message
                    // without calling onPublishError, while a rejected draft reports result 1 and
                    // does call onPublishError.
                    if (editorCallback != null) {
                        if (finalSave) {
                            ((PublishEditorActivity) context).dismissLoadingProgress();
                            ToastUtils.showShortToast(context, publishEditorContentEntity.msg);
                        } else {
                            params.putInt("result", 1);
                            ToastUtils.showShortToast(context, publishEditorContentEntity.msg + ",已保存为草稿");
                            editorCallback.onPublishError(publishEditorContentEntity, finalSave);

                            try {
                                AppApplication application = (AppApplication) ((PayBaseActivity) context).getApplication();
                                application.getReactEventSender().
                                        sendEvent("saveDraft", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                if (editorCallback != null) {
                    PublishEditorContentEntity entity = new PublishEditorContentEntity();
                    entity.title = title;
                    entity.content = content;
                    editorCallback.onPublishError(entity, finalSave);
                }
            }
        });
    }

    /**
     * Builds and signs the publish parameters and enqueues the call on the activity's news API;
     * the lock covers only building and enqueueing, not the response. The context argument must be
     * a PayBaseActivity.
     */
    public synchronized void postArticle(Context context, PublishEditorRequestEntity entity,
                                         ResponseCallback<PublishEditorContentEntity> callback) {
        Map<String, String> params = new HashMap<>();
        // articleId may be null for a new article and is put into the map as is.
        params.put("articleId", entity.articleId);
        params.put("openid", UserInfoUtil.getOpenId());
        params.put("content", entity.content);
        params.put("title", entity.title);
        params.put("flag", String.valueOf(entity.flag));
        params.put("publishStatus", String.valueOf(entity.publishStatus));
        ((PayBaseActivity) context).getmNewsApi().
                publishArticle(ParamSigner.signParams(context, params)).enqueue(callback);
    }

    /**
     * 缓存当前输入草稿
     */
    public void cacheContent(PublishEditorContentEntity entity) {
        PublishDraftManager.getInstance().saveDraft(entity);
    }

    public String loadTemplate() {
        return FileCacheUtil.readHtmlContent(context, "HtmlTemplate/editor/index.html");
    }

    /**
     * Returns the hotfix editor template directory only when the hotfix index.html exists and
     * FileCacheUtil reports the HTML resources up to date; otherwise returns an empty string.
     */
    public String getTemplateDir() {
        String path = AppDirs.kanjianHotfixDir + File.separator + "html" + File.separator + "HtmlTemplate/editor/index.html";
        File htmlFile = new File(path);
        boolean exists = htmlFile.exists();
        // The existence check comes first, so the up-to-date check is skipped when there is no
        // hotfix file.
        boolean update = exists && FileCacheUtil.isHtmlResourceUpToDate();
        String templateDir = "";
        if (exists && update) {
            templateDir = AppDirs.kanjianHotfixDir + File.separator + "html" + File.separator + "HtmlTemplate/editor/";
        }
        return templateDir;
    }

    public interface TemplatePathCallback {
        void onPathsReady(String templatePath, String templateContent);
    }

    /**
     * 异步加载HTML模板文件和路径
     *
     * @param callback 回调
     */
    public void loadTemplateAsync(final TemplatePathCallback callback) {
        // Both the template read and the file checks run on the executor thread; only the callback
        // is posted to the main looper.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String templateContent = loadTemplate();
                final String templatePath = getTemplateDir();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPathsReady(templatePath, templateContent);
                        }
                    }
                });
            }
        });
    }
}
