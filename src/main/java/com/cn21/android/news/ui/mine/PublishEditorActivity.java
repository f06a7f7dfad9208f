/*
 * Hosts a WebView rich-text editor that runs in one of two modes: article mode, with a title and
 * body, or description mode, with body text only. Startup reads the intent to pick the mode. It
 * then either fetches a server draft through PublishEditorManager or loads the HTML template
 * directly, and once the page finishes it pushes the starting text into the page with
 * bridge.initEditor. Toolbar clicks record pendingAction and ask the page for its text with
 * bridge.getContent. The page answers through EditorJsInterface.getContent, which checks the text
 * and routes it by pendingAction. Manager callbacks close the activity, setting a result only on
 * success.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.AuthEntranceActivity;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.manage.KjJsInterface;
import com.cn21.android.news.manage.common.PublishEditorManager;
import com.cn21.android.news.model.JsEditorArticleEntity;
import com.cn21.android.news.model.JsPicEntity;
import com.cn21.android.news.model.PublishEditorContentEntity;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.DeviceUtil;
import com.cn21.android.news.utils.GsonUtils;
import com.cn21.android.news.utils.RapidClickChecker;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarSaveView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;

/**
 * Listens to its own formatting buttons and to layout changes of the editor root, which it uses to
 * track whether the soft keyboard is up.
 */
public class PublishEditorActivity extends BaseActivity implements View.OnClickListener,
        View.OnLayoutChangeListener {

    /**
     * These four flags only drive the button icons. They are saved in onSaveInstanceState and
     * restored in onCreate, so the icons survive recreation.
     */
    private boolean isBold = false;
    private boolean isDivider = false;
    private boolean isFontSizeBig = false;
    private boolean isInputShow = false;

    private String title;
    private ToolBarSaveView toolBar;
    private WebView editorWebView;
    private String content;
    private String openId;
    private PublishEditorManager publisher;
    private CommonStateView stateView;
    private String draftId;
    /**
     * Set only when the server draft loads successfully. onPageFinished reads it to fill the
     * editor in article mode.
     */
    private PublishEditorContentEntity articleEntity;
    private boolean isEditArticle;
    /**
     * JavascriptInterface methods are not called on the UI thread, so the bridge callbacks post
     * their work through this main-looper handler before touching views.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView selectPicButton;
    private ImageView boldButton;
    private ImageView dividerButton;
    private ImageView inputHandlerButton;
    private ImageView fontSizeButton;
    private View handlerBar;
    private View handlerBarDivider;
    private View editorRoot;
    /**
     * One quarter of the screen height, set in readIntent. A root-bottom jump larger than this is
     * treated as the keyboard closing; for example, a 1920 px screen gives 480.
     */
    private int keyboardThreshold;
    // 1: save clicked, 2: publish clicked, 0: nothing pending
    private int pendingAction;
    /**
     * True only for article edits whose title and body arrive in the intent, in which case no
     * draft is fetched.
     */
    private boolean isLocalDraft;
    private int screenHeight;
    /**
     * Stays 0 unless description mode receives a numeric "listType" extra. It picks the toolbar
     * title and is passed as the third argument of bridge.initEditor.
     */
    private int listType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved flags are applied only after loadContent, because updateButtonIcons needs the
        // buttons that initViews finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pubish_editor);
        loadContent();
        if (savedInstanceState != null) {
            isBold = savedInstanceState.getBoolean("is_bold");
            isDivider = savedInstanceState.getBoolean("is_divider");
            isFontSizeBig = savedInstanceState.getBoolean("is_font_size");
            isInputShow = savedInstanceState.getBoolean("is_input_show");
            updateButtonIcons();
        }
    }

    /**
     * readIntent must run first, because the toolbar and button setup read isEditArticle and
     * listType, and the state view's retry uses the publisher created there.
     */
    private void loadContent() {
        readIntent();
        initViews();
        // Description mode never sets isLocalDraft, so it also goes through loadTargetArticle and,
        // with no draftId, straight to the template.
        if (!isLocalDraft) {
            loadTargetArticle();
        } else {
            loadEditorHtml();
        }
    }

    private void loadTargetArticle() {
        // The template is loaded only after the draft arrives (see
        // EditorLoadListener.onContentLoaded), so onPageFinished can already see articleEntity.
        if (!TextUtils.isEmpty(draftId)) {
            publisher.loadPublishContent(draftId);
        } else {
            loadEditorHtml();
        }
    }

    private void readIntent() {
        openId = UserInfoUtil.getOpenId();
        screenHeight = DeviceUtil.getScreenHeight(this);
        keyboardThreshold = screenHeight / 4;

        if (getIntent() != null) {
            // Any value other than "0", including a missing extra (null), selects article mode.
            isEditArticle = !"0".equals(getIntent().getStringExtra("isEditArticle"));
            if(isEditArticle){
                isLocalDraft = getIntent().getBooleanExtra("is_local_draft", false);
                if(isLocalDraft){
                    title = getIntent().getStringExtra("title");
                    content = getIntent().getStringExtra("content");
                }else{
                    draftId = getIntent().getStringExtra("draft_id");
                }
            } else {
                if(!TextUtils.isEmpty(getIntent().getStringExtra("listType"))){
                    // Integer.parseInt throws NumberFormatException if the extra is not numeric.
                    listType = Integer.parseInt(getIntent().getStringExtra("listType"));
                }
                content = getIntent().getStringExtra("content");
            }
        }

        // draftId is still null here unless article mode read it from the intent.
        publisher = new PublishEditorManager(this, draftId, isEditArticle);
        publisher.setEditorCallback(new EditorPublishCallback());
        publisher.setContentListener(new EditorLoadListener());
    }

    private void setupWebView() {
        editorWebView = (WebView) findViewById(R.id.publish_editor_content_wv);
        WebSettings webSettings = editorWebView.getSettings();
        // JavaScript must be on for both directions of the bridge: the javascript: URLs sent to
        // the page and the page's calls into "jsInterface".
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        EditorJsInterface jsInterface = new EditorJsInterface(this);
        editorWebView.addJavascriptInterface(jsInterface, "jsInterface");
        EditorWebViewClient webViewClient = new EditorWebViewClient();
        editorWebView.setWebViewClient(webViewClient);
    }

    private void setupToolBar() {
        toolBar = (ToolBarSaveView) findViewById(R.id.publish_editor_header);

        setSupportActionBar(toolBar);
        // Only article mode shows the separate save button; description mode labels the right text
        // as save and titles itself by listType, where 1 gets one title and any other value the
        // other.
        if(isEditArticle) {
            toolBar.setCenterTitleTxt(getString(R.string.publish_url_title));
            toolBar.setRightTxt(getResources().getString(R.string.publish_enter));
            toolBar.setHeaderSaveVisibility(View.VISIBLE);
        } else {
            if(listType == 1){
                toolBar.setCenterTitleTxt("圈子描述");
            } else {
                toolBar.setCenterTitleTxt("清单描述");
            }

            toolBar.setRightTxt(getResources().getString(R.string.save));
        }
        toolBar.setRightTxtColor(getResources().getColor(R.color.common_f52));
        toolBar.setClickListener(new ToolBarSaveView.ToolBarSaveListener() {
            @Override
            public void onLeftClick() {
                exitEditor();
            }

            @Override
            public void onRightTextClick() {
                // RapidClickChecker filters repeated taps, so one burst of clicks does not request
                // the content twice.
                if (RapidClickChecker.isRepeatClick()){
                    return;
                }

                if(editorWebView!=null){
                    DeviceUtil.hideKeyboard(mContext, editorWebView);
                }

                // In article mode, identity status 0 or 3 opens a dialog whose confirm launches
                // AuthEntranceActivity with -1, status 2 shows a toast, and any other status
                // requests the content. Description mode skips the check.
                if (isEditArticle) {
                    if(UserInfoUtil.getIdentityStatus() == 0 || UserInfoUtil.getIdentityStatus() == 3) {
                        UnsubscribeDialog unsubscribeDialog = new UnsubscribeDialog(mContext,
                                "使用发布功能需通过身份审核", "",
                                "身份审核", "取消", true,
                                true, true);
                        unsubscribeDialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
                            @Override
                            public void onConfirm() {
                                AuthEntranceActivity.launch(mContext, -1);
                            }

                            @Override
                            public void onCancel() {
                                unsubscribeDialog.dismiss();
                            }
                        });
                        unsubscribeDialog.show();
                    } else if(UserInfoUtil.getIdentityStatus() == 2) {
                        // 实名认证审核中,提示用户
                        ToastUtils.showShortToast(mContext,"实名认证正在审核中...");
                    } else {
                        requestContent();
                    }
                }else {
                    requestContent();
                }
            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onSaveClick() {
                if (RapidClickChecker.isRepeatClick()){
                    return;
                }
                if(editorWebView!=null){
                    DeviceUtil.hideKeyboard(mContext, editorWebView);
                }

                // Save marks action 1 and asks the page for its text. EditorJsInterface.getContent
                // later routes it to publishArticle.
                pendingAction = 1;
                if (editorWebView != null) {
                    editorWebView.loadUrl("javascript:bridge.getContent('')");
                }
            }
        });
    }

    private void setupHandlerBar() {
        handlerBar = findViewById(R.id.publish_editor_handler_bar);
        selectPicButton = (ImageView) findViewById(R.id.publish_editor_select_pic_btn);
        boldButton = (ImageView) findViewById(R.id.publish_editor_bold_btn);
        fontSizeButton = (ImageView) findViewById(R.id.publish_editor_font_size_btn);
        inputHandlerButton = (ImageView) findViewById(R.id.publish_editor_input_handler_btn);
        dividerButton = (ImageView) findViewById(R.id.publish_editor_divider_btn);
        handlerBarDivider = findViewById(R.id.publish_editor_handler_bar_divider);

        // Picture insertion is offered only in article mode.
        if(!isEditArticle) {
            selectPicButton.setVisibility(View.GONE);
        }

        selectPicButton.setOnClickListener(this);
        dividerButton.setOnClickListener(this);
        fontSizeButton.setOnClickListener(this);
        inputHandlerButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
    }

    private void setupStateView() {
        stateView = (CommonStateView) findViewById(R.id.publish_editor_state_view);
        // Starts in page state 0, the same state onContentLoaded restores.
        stateView.setPageFrom(0);
        stateView.setPageState(0);
        stateView.setErrorListener(new CommonStateView.OnErrorListener() {
            @Override
            public void onRetry() {
                // Retrying re-requests the same draftId. Its listener calls then drive the state
                // view and the template load again.
                publisher.loadPublishContent(draftId);
            }
        });
    }

    private void initViews() {
        editorRoot = findViewById(R.id.publish_editor_root);
        // The listener is added before the web view and buttons are found. onLayoutChange relies
        // on inputHandlerButton and keyboardThreshold already being set by the time a layout pass
        // runs.
        editorRoot.addOnLayoutChangeListener(this);
        setupToolBar();
        setupWebView();
        setupHandlerBar();
        setupStateView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_bold", isBold);
        outState.putBoolean("is_divider", isDivider);
        outState.putBoolean("is_font_size", isFontSizeBig);
        outState.putBoolean("is_input_show", isInputShow);
    }

    /**
     * Writes the same keys as the single-argument overload, so the flags are saved whichever
     * overload the framework calls.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putBoolean("is_bold", isBold);
        outState.putBoolean("is_divider", isDivider);
        outState.putBoolean("is_font_size", isFontSizeBig);
        outState.putBoolean("is_input_show", isInputShow);
    }

    /**
     * Sets all four icons from the flags at once. It is used after a restore, when the flags
     * change without any clicks.
     */
    private void updateButtonIcons() {
        boldButton.setImageResource(isBold ? R.mipmap.publish_editor_bold_btn : R.mipmap.publish_editor_un_bold_btn);
        dividerButton.setImageResource(isDivider ? R.mipmap.publish_editor_divider_btn : R.mipmap.publish_editor_un_divider_btn);
        inputHandlerButton.setImageResource(isInputShow ? R.mipmap.publish_editor_input_hide_btn : R.mipmap.publish_editor_input_show_btn);
        fontSizeButton.setImageResource(isFontSizeBig ? R.mipmap.publish_editor_font_size_big_btn : R.mipmap.publish_editor_font_size_btn);
    }

    /**
     * Each toggle flips its flag and icon, then sends the page command whatever the previous state
     * was. The page applies the format itself.
     */
    private void toggleBold() {
        if (isBold) {
            isBold = false;
            boldButton.setImageResource(R.mipmap.publish_editor_un_bold_btn);
        } else {
            isBold = true;
            boldButton.setImageResource(R.mipmap.publish_editor_bold_btn);
        }
        editorWebView.loadUrl("javascript:bridge.bold('')");
    }

    private void toggleDivider() {
        if (isDivider) {
            isDivider = false;
            dividerButton.setImageResource(R.mipmap.publish_editor_un_divider_btn);
        } else {
            isDivider = true;
            dividerButton.setImageResource(R.mipmap.publish_editor_divider_btn);
        }
        editorWebView.loadUrl("javascript:bridge.horizontal('')");
    }

    private void toggleFontSize() {
        if (isFontSizeBig) {
            isFontSizeBig = false;
            fontSizeButton.setImageResource(R.mipmap.publish_editor_font_size_btn);
        } else {
            isFontSizeBig = true;
            fontSizeButton.setImageResource(R.mipmap.publish_editor_font_size_big_btn);
        }
        editorWebView.loadUrl("javascript:bridge.paragraph('')");
    }

    /**
     * Hiding only closes the keyboard. Showing also sends bridge.editorFocus so the page's
     * editable area takes the input.
     */
    private void toggleInput() {
        if (isInputShow) {
            DebugLog.info("PublishEditor----------", "setInputHandlerBtn false");
            isInputShow = false;
            DeviceUtil.hideKeyboard(PublishEditorActivity.this, editorWebView);
            inputHandlerButton.setImageResource(R.mipmap.publish_editor_input_show_btn);
        } else {
            DebugLog.info("PublishEditor----------", "setInputHandlerBtn true");
            isInputShow = true;
            DeviceUtil.showKeyboard(PublishEditorActivity.this, editorWebView);
            inputHandlerButton.setImageResource(R.mipmap.publish_editor_input_hide_btn);
            editorWebView.loadUrl("javascript:bridge.editorFocus('')");
        }
    }

    private void openPicSelector() {
        PublishEditorPicSelectActivity.launch(this);
    }

    /**
     * Wraps each path as a JsPicEntity src and sends the whole list as one JSON array inside a
     * single-quoted string to bridge.insertimage.
     */
    private void insertImages(ArrayList<String> paths) {
        ArrayList<JsPicEntity> photoList = new ArrayList<>();
        for (String path : paths) {
            JsPicEntity photo = new JsPicEntity();
            photo.src = path;
            photoList.add(photo);
        }
        String jsonListStr = GsonUtils.toJson(photoList);
        editorWebView.loadUrl("javascript:bridge.insertimage('" + jsonListStr + "')");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.publish_editor_select_pic_btn:
                openPicSelector();
                break;
            case R.id.publish_editor_bold_btn:
                toggleBold();
                break;
            case R.id.publish_editor_font_size_btn:
                toggleFontSize();
                break;
            case R.id.publish_editor_divider_btn:
                toggleDivider();
                break;
            case R.id.publish_editor_input_handler_btn:
                toggleInput();
                break;
            default:
                break;
        }

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both bottoms must be non-zero, which skips the first layout pass. Only a growth in
        // bottom greater than keyboardThreshold counts as the keyboard hiding. For example, with a
        // threshold of 480, a change from 1100 to 1700 (600) hides it, while any smaller change,
        // or a shrink, marks the keyboard as shown.
        if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
            DebugLog.info("PublishEditor----------", "onLayoutChange false");
            isInputShow = false;
            inputHandlerButton.setImageResource(R.mipmap.publish_editor_input_show_btn);

        } else{
            DebugLog.info("PublishEditor----------", "onLayoutChange true");
            isInputShow = true;
            inputHandlerButton.setImageResource(R.mipmap.publish_editor_input_hide_btn);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent with a "select_pic_list" extra inserts the pictures; requestCode and
        // resultCode are not checked.
        if (data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("select_pic_list");
            if (paths != null) {
                if (editorWebView != null) {
                    // JavaScript is re-enabled here because onStop turned it off and this callback
                    // runs before onResume.
                    editorWebView.getSettings().setJavaScriptEnabled(true);
                }
                insertImages(paths);
            }
        }

    }

    @Override
    public void onBackPressed() {
        exitEditor();
    }

    /**
     * Back press and the toolbar's left button both close the keyboard before leaving.
     */
    private void exitEditor() {
        DeviceUtil.hideKeyboard(this, editorWebView);
        finishActivity();
    }

    private void requestContent() {
        // Marks action 2 before asking the page. The answer arrives asynchronously in
        // EditorJsInterface.getContent, which reads and clears the mark.
        pendingAction = 2;
        editorWebView.loadUrl("javascript:bridge.getContent('')");
    }

    private void loadEditorHtml() {
        publisher.loadTemplateAsync(new PublishEditorManager.TemplatePathCallback() {
            @Override
            public void onPathsReady(String localPath, String html) {
                DebugLog.info("msg", "-----localPath------" + localPath);
                if (!TextUtils.isEmpty(localPath)) {
                    editorWebView.loadDataWithBaseURL("file:///" + localPath, html, "text/html", "utf-8", null);
                } else {
                    editorWebView.loadDataWithBaseURL("file:///android_asset/HtmlTemplate/editor/", html, "text/html", "utf-8", null);
                }
            }
        });
    }

    /**
     * Reached from the save action. Description mode just closes the editor; article mode passes
     * true to the manager, while the publish button passes false.
     */
    private void publishArticle(String title, String content) {
        if(!isEditArticle) {
            finishActivity();
        } else {
            publisher.publish(title, content, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // JavaScript stays off while the activity is stopped and is re-enabled in onResume (or in
        // onActivityResult, which runs just before it), so page scripts do not run while it is
        // not visible.
        if(editorWebView!=null) {
            editorWebView.getSettings().setJavaScriptEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(editorWebView!=null) {
            editorWebView.getSettings().setJavaScriptEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the view's children, history, form data and cache before destroying it. Any
        // exception from destroy is swallowed so teardown continues.
        editorWebView.removeAllViews();
        editorWebView.clearHistory();
        editorWebView.clearFormData();
        editorWebView.clearCache(true);
        try {
            editorWebView.destroy();
        } catch (Exception ignore) {

        }
    }

    /**
     * Only success sets result code 200, with publish_type 1 for an article and 2 otherwise. A
     * failure finishes with no result set, so the caller gets the default canceled result.
     */
    private void finishWithResult(boolean success, boolean isArticle) {
        if (success) {
            Intent data = new Intent();
            data.putExtra("publish_type", isArticle ? 1 : 2);
            data.putExtra("is_publish_success", true);
            setResult(200, data);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
    }

    /**
     * Receives the manager's publish progress. Every outcome except onPublishStart ends the
     * activity.
     */
    class EditorPublishCallback implements PublishEditorManager.PublishEditorCallback {
        @Override
        public void onPublishSuccess(PublishEditorContentEntity content, boolean isArticle) {
            dismissLoadingProgress();
            finishWithResult(true, isArticle);
        }

        @Override
        public void onPublishError(PublishEditorContentEntity content, boolean isArticle) {
            // In article mode, failed content is handed to cacheContent before the editor closes.
            dismissLoadingProgress();
            if(isArticle) {
                publisher.cacheContent(content);
            }

            finishWithResult(false, isArticle);
        }

        @Override
        public void onPublishStart(boolean isArticle) {
            showLoadingProgress();
        }

        @Override
        public void onContentChanged(String draftId) {
            DebugLog.info("msg", "--content--"+ draftId);
            // Sends the draftId under the "content" key as a "saveMarkProfile" event through the
            // app's event sender, then closes with the exit animation instead of setting a result.
            WritableMap params = Arguments.createMap();
            params.putString("content", draftId);
            AppApplication.instance.getEventSender().sendEvent("saveMarkProfile", params);
            finish();
            overridePendingTransition(R.anim.activity_notmove, R.anim.push_right_out);
        }
    }

    /**
     * Maps the draft-load callbacks onto the state view. Only a successful load continues to the
     * template, so a load error leaves the editor page unloaded until retry.
     */
    class EditorLoadListener implements PublishEditorManager.PublishContentListener {
        @Override
        public void onContentLoaded(PublishEditorContentEntity entity) {
            stateView.setPageState(0);
            articleEntity = entity;
            loadEditorHtml();
        }

        @Override
        public void onLoading() {
            stateView.setPageState(1);
        }

        @Override
        public void onContentError(PublishEditorContentEntity entity) {
            stateView.setPageState(3);
        }
    }

    private class EditorWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Description mode sends the intent's content with an empty title, mode 2, and
            // listType.
            if(!isEditArticle){
                JsEditorArticleEntity jsContent = new JsEditorArticleEntity();
                jsContent.title = "";
                jsContent.content = content;

                String strContent = GsonUtils.toJson(jsContent);
                // The JSON is embedded in a single-quoted JavaScript literal, so backslashes are
                // doubled before quotes are escaped. Reversing the order would double the
                // backslash added to each quote. For example, a JSON escape \" becomes \\\" in the
                // URL, which the page decodes back to \".
                if (!TextUtils.isEmpty(strContent)) {
                    if(strContent.contains("\\")) {
                        strContent = strContent.replace("\\", "\\\\");
                    }
                }

                if (!TextUtils.isEmpty(strContent)) {
                    if(strContent.contains("'")) {
                        strContent = strContent.replace("'", "\\'");
                    }
                }

                editorWebView.loadUrl("javascript:bridge.initEditor('" + strContent + "',2,"+listType+")");
                return;
            }

            // Article mode uses the loaded article if there is one, else the local draft's title and
            // body from the intent, else an empty title and body.
            // Both cases pass mode 1 and -1.
            if (articleEntity != null && articleEntity.article != null) {
                // Uses the server draft's own title and body.
                JsEditorArticleEntity jsContent = new JsEditorArticleEntity();
                jsContent.title = articleEntity.article.title;
                jsContent.content = articleEntity.article.content;
                String strContent = GsonUtils.toJson(jsContent);
                if (!TextUtils.isEmpty(strContent)) {
                    if(strContent.contains("\\")) {
                        strContent = strContent.replace("\\", "\\\\");
                    }
                }

                if (!TextUtils.isEmpty(strContent)) {
                    if(strContent.contains("'")) {
                        strContent = strContent.replace("'", "\\'");
                    }
                }

                DebugLog.info("PublishEditor", "strContent: "+strContent);

                editorWebView.loadUrl("javascript:bridge.initEditor('" + strContent + "',1,-1)");
            } else {
                JsEditorArticleEntity jsContent = new JsEditorArticleEntity();
                // With no loaded article, a local draft supplies its intent title and body. A
                // server draft that loaded without an article, or an empty draftId, gets empty
                // strings.
                jsContent.title = isLocalDraft ? title : "";
                jsContent.content = isLocalDraft ? content : "";
                String strContent = GsonUtils.toJson(jsContent);
                if (!TextUtils.isEmpty(strContent)) {
                    if(strContent.contains("\\")) {
                        strContent = strContent.replace("\\", "\\\\");
                    }
                }

                if (!TextUtils.isEmpty(strContent)) {
                    if(strContent.contains("'")) {
                        strContent = strContent.replace("'", "\\'");
                    }
                }

                DebugLog.info("PublishEditor", "strContent: "+strContent);

                editorWebView.loadUrl("javascript:bridge.initEditor('" + strContent + "',1,-1)");
            }
        }
    }

    final class EditorJsInterface extends KjJsInterface {
        public EditorJsInterface(Activity activity) {
            super(activity);
        }

        /**
         * The page's reply to bridge.getContent. It carries a JSON object with title and content,
         * which is parsed on the main thread.
         */
        @JavascriptInterface
        public void getContent(final String content) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JsEditorArticleEntity jsContent = null;
                    try {
                        jsContent = GsonUtils.fromJsonClass(content, JsEditorArticleEntity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Unparseable or null JSON closes the activity without a result.
                    if (jsContent == null) {
                        finish();
                        return;
                    }

                    // In article mode, an empty title or body shows a toast and returns before
                    // pendingAction is reset, so the pending action is still set the next time
                    // content arrives.
                    if(isEditArticle) {
                        if (TextUtils.isEmpty(jsContent.title)) {
                            ToastUtils.showShortToast(mContext, "请输入标题");
                            return;
                        }

                        if (TextUtils.isEmpty(jsContent.content)) {
                            ToastUtils.showShortToast(mContext, "请输入正文");
                            return;
                        }
                    }

                    // Action 1 (save) goes through publishArticle. Action 2 (publish) calls the
                    // manager with false. 0, or any other value, does nothing but the reset below.
                    switch (pendingAction) {
                        case 1:
                            publishArticle(jsContent.title, jsContent.content);
                            break;
                        case 2:
                            publisher.publish(jsContent.title, jsContent.content, false);
                            break;
                        default:
                            break;
                    }
                    pendingAction = 0;
                }
            });
        }

        @JavascriptInterface
        public void isShowEditorMenu(String state) {
            DebugLog.info("PublishEditor", "isShowEditorMenu state: " + state);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ("0".equals(state)) {
                        handlerBarDivider.setVisibility(View.GONE);
                        handlerBar.setVisibility(View.GONE);
                    } else if ("1".equals(state)) {

                        DeviceUtil.showKeyboard(PublishEditorActivity.this, editorWebView);

                        handlerBarDivider.setVisibility(View.VISIBLE);
                        handlerBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void editorInputBlur() {
        }

    }
}
