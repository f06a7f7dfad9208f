/*
 * Hosts the publish screen, putting a PublishFragment, or a PlaceholderFragment when not logged
 * in, into R.id.content. onCreate sets the layout, then parseIntent derives style, url, fromView
 * and the other flags from a share intent, a VIEW URI or in-app extras, and only then does
 * initContent pick the fragment. The static starters pack those extras; a fromView other than -1
 * makes the launch a startActivityForResult with 202, which finishWithResult answers with result
 * code 202. An ActivityResultHandler set through setResultHandler receives activity results and
 * back presses that this class does not consume itself.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.fragment.PlaceholderFragment;
import com.cn21.android.news.fragment.PublishFragment;
import com.cn21.android.news.manage.a.ArticleShareInfo;
import com.cn21.android.news.material.view.MaterialProgressWheel;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.RegexUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublishDetailActivity extends BaseActivity3 {
    private View rootView;

    private Intent intent;
    /**
     * Stays -1 unless parseIntent sets it; showPublishFragment shows a fragment only for 1 or 3
     * and finishes for any other value.
     */
    private int style = -1;
    private String sharedText = null;

    private String matchedText = null;
    private String url = null;
    private String picUri = null;

    /**
     * Only in-app extras can change this; shares and VIEW links keep true.
     */
    private boolean urlEditable = true;
    private boolean isAppIn = false; // 是否是应用内部调用

    /**
     * While -1, finishWithResult sets no result for the caller.
     */
    private int fromView = -1; // published article is from what view
    private ActivityResultHandler resultHandler;
    private ArticleShareInfo publishEntity;

    /**
     * Passes -1, so the screen starts without a result being expected.
     */
    public static void start(Context context) {
        startWithView(context, -1);
    }

    /**
     * Always style 1 and isAppIn true. From an Activity with fromView other than -1
     * (ProfitTaskActivity passes 2) it starts for result with code 202; from a non-Activity
     * context, Android requires FLAG_ACTIVITY_NEW_TASK and no result can return.
     */
    public static void startWithView(Context context, int fromView) {
        //设置style参数
        Bundle bundle = new Bundle();
        bundle.putInt("key_publish_style", 1);
        bundle.putBoolean("key_publish_is_app_in", true);
        bundle.putInt("from_view", fromView);

        Intent publishIntent = new Intent(context, PublishDetailActivity.class);
        publishIntent.putExtras(bundle);
        if (context instanceof Activity) {
            if (fromView != -1) {
                ((Activity) context).startActivityForResult(publishIntent, 202);
            } else {
                context.startActivity(publishIntent);
            }

            ((Activity) context).overridePendingTransition(R.anim.news_slide_fade_in, R.anim.news_back_sildeout_start);
        } else {
            publishIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(publishIntent);
        }
    }

    /**
     * Style 3 carries the entity as a Serializable extra; fromView is -1, so no result is returned
     * to the caller.
     */
    public static void startWithEntity(Context context, ArticleShareInfo publishEntity) {
        //设置style参数
        Bundle bundle = new Bundle();
        bundle.putInt("key_publish_style", 3);
        bundle.putBoolean("key_publish_is_app_in", true);
        bundle.putInt("from_view", -1);
        bundle.putSerializable("publish_entity", publishEntity);

        Intent publishIntent = new Intent(context, PublishDetailActivity.class);
        publishIntent.putExtras(bundle);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.news_slide_fade_in, R.anim.news_back_sildeout_start);
            context.startActivity(publishIntent);
        } else {
            publishIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(publishIntent);
        }
    }

    /**
     * Toggles FLAG_FULLSCREEN through the window attributes and FLAG_LAYOUT_NO_LIMITS through the
     * window flags; false clears both.
     */
    private void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        // 标题栏
        titleBar = findViewById(R.id.layout_toolbar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.material_green_500));

        titleText = (TextView)findViewById(R.id.tv_toolbar_title);
        progressWheel = (MaterialProgressWheel)findViewById(R.id.bignewsloadpage_wheel);
        placeholderView = new View(this);
    }

    /**
     * Must run after parseIntent, because showPublishFragment switches on the style it sets.
     */
    private void initContent() {
        if (LoginUtils.isLoggedIn()) {
            showPublishFragment();
        } else {
            showLoginFragment();
        }
    }

    private void parseIntent() {
        intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            LogUtils.debug("TAG", "sharedAllText: " + sharedText);

            if (type.startsWith("text/plain")) {
                extractUrl();
                if (url != null) {
                    style = 1;
                } else {
                    style = 1;
                }
            } else if (type.startsWith("image/")) {
                handleImageShare();
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {//scheme跳过来
            Uri uri = intent.getData();
            if (uri != null) {
                style = 1;
                // The url query parameter may be absent, leaving url null while style is still 1.
                url = uri.getQueryParameter("url");
            }
        } else {// from application's intent
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                //获取style
                style = bundle.getInt("key_publish_style", -1);
                picUri = bundle.getString("key_publish_pic_uri");
                fromView = bundle.getInt("from_view", -1);
                urlEditable = bundle.getBoolean("key_publish_url_editable", true);
                isAppIn = bundle.getBoolean("key_publish_is_app_in", false);
                publishEntity = (ArticleShareInfo) bundle.getSerializable("publish_entity");
            }
        }
    }

    /**
     * Takes the first match of RegexUtils.URL_REGEX; url stays null when sharedText is null or
     * nothing matches.
     */
    private void extractUrl() {
        if (sharedText != null) {
            Pattern pattern = Pattern.compile(RegexUtils.URL_REGEX);
            Matcher matcher = pattern.matcher(sharedText);

            matchedText = "";
            if (matcher.find()) {
                url = matcher.group();
            }
        }

    }

    // 判断图片分享是否带有url
    private void handleImageShare() {
        extractUrl();

        // isEmpty treats null and "" alike, so both leave style unchanged.
        if (!TextUtils.isEmpty(url)) {
            style = 1;
        }
    }


    private void showLoginFragment() {
        setFullScreen(true);
        // 0xffffff has a zero alpha byte, so this background color is fully transparent.
        ColorDrawable drawable = new ColorDrawable(0xffffff);
        getWindow().setBackgroundDrawable(drawable);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new PlaceholderFragment()).commitAllowingStateLoss();
    }
    /**
     * Called from initContent and again after a successful login result; commitAllowingStateLoss
     * lets the replace go through even when it runs from onActivityResult after state was saved.
     */
    private void showPublishFragment() {
        setFullScreen(false);
        // The leading 00 is the alpha byte, so this background is also transparent.
        ColorDrawable drawable = new ColorDrawable(0x00F2F2F2);
        getWindow().setBackgroundDrawable(drawable);
        switch (style) {
            case 1:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, PublishFragment.newInstance(url, urlEditable)).commitAllowingStateLoss();
                break;
            case 3:
                if (publishEntity != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content, PublishFragment.newInstanceForEntity(publishEntity.url, urlEditable, publishEntity.articleId)).commitAllowingStateLoss();
                } else {
                    finishWithAnimation(false);
                }
                break;
            default:
                finishWithAnimation(false);
                break;
        }
    }

    public void setResultHandler(ActivityResultHandler handler) {
        resultHandler = handler;
    }

    /**
     * fromBackground only picks the exit animation; the activity finishes either way.
     */
    public void finishWithAnimation(boolean fromBackground) {
        finish();
        if (fromBackground) {
            overridePendingTransition(R.anim.news_back_sildeout_start, R.anim.news_slide_fade_out);
        } else {
            overridePendingTransition(R.anim.news_back_sildeout_start, R.anim.news_back_sildeout_start);
        }
    }

    /**
     * ProfitTaskActivity reloads its tasks on the 202 set here, which is set only when fromView is
     * not -1.
     */
    public void finishWithResult(boolean fromBackground, Intent data) {
        if (fromView != -1) {
            if (data != null)
                setResult(202, data);
            else
                setResult(202);
        }
        finish();
        if (fromBackground) {
            overridePendingTransition(R.anim.news_back_sildeout_start, R.anim.news_slide_fade_out);
        } else {
            overridePendingTransition(R.anim.news_back_sildeout_start, R.anim.news_back_sildeout_start);
        }
    }

    public boolean isAppIn() {
        return isAppIn;
    }

    public String getUrl() {
        return url;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login (result 200 with login_state 1) swaps in the publish fragment and is
        // not forwarded; every other result goes to the handler, if one is set.
        if (resultCode == 200 && data != null && data.getIntExtra("login_state", -1) == 1) {
            showPublishFragment();
        } else  if (resultHandler != null) {
            resultHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The handler gets the first chance and consumes the press by returning true; otherwise
        // the screen finishes, using the fade-out exit animation for in-app launches.
        if (resultHandler == null || !resultHandler.handleBackPressed())
            finishWithAnimation(isAppIn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_pcpublish);
        rootView = findViewById(R.id.publish_root);
        // parseIntent must come before initContent, because the fragment choice depends on the
        // fields it fills.
        parseIntent();
        initViews();
        initContent();
    }


}
