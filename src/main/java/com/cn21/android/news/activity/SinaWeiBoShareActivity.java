/*
 * Runs a single share to Sina Weibo and then closes itself. start puts a WeiBoShareEntity into the
 * intent. onCreate shows a loading state, calls loadShareData, then registers with the Weibo
 * helper. loadShareData picks a bitmap: a Glide download shrunk to thumbnail size when both a
 * picture URL and a title exist, a local file decode when only the picture is given, or the
 * launcher icon otherwise. It then calls doShare, which starts either an image-only or a link
 * share. The listener callbacks, the Weibo response, the close button and a resume after sharing
 * all end in finishShare.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cn21.android.news.R;
import com.cn21.android.news.material.view.MaterialProgressWheel;
import com.cn21.android.news.model.WeiBoShareEntity;
import com.cn21.android.news.utils.ShareHelper.ShareListener;
import com.cn21.android.news.utils.ShareHelper;
import com.cn21.share.bean.WeiBoShareBean;
import com.cn21.ued.apm.util.UEDAgent;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.io.File;

public class SinaWeiBoShareActivity extends BaseActivity3 implements IWeiboHandler.Response {
    WeiBoShareEntity shareEntity;
    Bitmap shareBitmap;

    private View closeView;

    /**
     * entityLoaded and waitingForFocus gate a deferred load in onWindowFocusChanged.
     * shareCompleted and pausedAfterShare let onResume close the page once it has been paused
     * after doShare.
     */
    private boolean entityLoaded = false, waitingForFocus = false, shareCompleted = false, pausedAfterShare = false;

    private String tag = SinaWeiBoShareActivity.class.getSimpleName();

    /**
     * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity. From an
     * Activity, both transition animations are set to zero instead.
     */
    public static void start(Context context, WeiBoShareEntity entity) {
        Intent intent = new Intent(context, SinaWeiBoShareActivity.class);
        intent.putExtra("wei_bo_share_entity", entity);
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void initViews() {
        closeView = findViewById(R.id.close);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishShare();
            }
        });

        initSubViews();
        // The loading state stays up until finishShare hides it.
        showLoading();
    }

    private void initSubViews() {
        // headerView, titleText, progressWheel and placeholderView are not declared in this class,
        // so they are inherited from BaseActivity3 and assigned here.
        headerView = findViewById(R.id.share_header_container);
        headerView.setBackgroundColor(getResources().getColor(R.color.title_text_color));
        titleText = (TextView) findViewById(R.id.title);
        progressWheel = (MaterialProgressWheel) findViewById(R.id.progress_wheel);

        placeholderView = new View(this);
    }

    private void loadShareData() {
        // If the extra is missing, shareEntity is null and the page closes at once through
        // finishShare.
        shareEntity = (WeiBoShareEntity) getIntent().getSerializableExtra("wei_bo_share_entity");

        if (shareEntity != null) {
            // Set when the bitmap arrives asynchronously; doShare then runs from the Glide
            // callback instead of at the end of this method.
            boolean needWaitingForResult = false;
            if (!TextUtils.isEmpty(shareEntity.sharePicUrl)) {
                if (!TextUtils.isEmpty(shareEntity.shareTitle)) {
                    needWaitingForResult = true;
                    // downloadOnly delivers the image as a file rather than a bitmap, so the size
                    // check below works on a full decode of that file.
                    Glide.with(this).load(Uri.parse(shareEntity.sharePicUrl)).downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File file, GlideAnimation<? super File> target) {
                            // file成功
                            if (file != null) {
                                Bitmap sourceBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                // A failed decode, a null file and a failed load all fall back to
                                // the launcher icon, so doShare always gets a bitmap from this
                                // branch.
                                if (sourceBitmap == null)
                                    shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                                else if (sourceBitmap.getHeight() <= 100 && sourceBitmap.getWidth() <= 100)
                                    shareBitmap = sourceBitmap;
                                else {
                                    // Images up to 100x100 are used as they are. Larger ones, such
                                    // as 640x480, are scaled to exactly 100x100 without keeping
                                    // the aspect ratio, and the full-size source is recycled
                                    // because only the scaled copy is kept.
                                    shareBitmap = Bitmap.createScaledBitmap(sourceBitmap, 100, 100, true);
                                    if (!sourceBitmap.isRecycled()) {
                                        sourceBitmap.recycle();
                                        System.gc();
                                    }
                                }
                            } else {
                                shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                            }
                            doShare();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                            doShare();
                        }
                    });
                } else {
                    // Without a title, sharePicUrl is read as a local file path; decodeFile
                    // returns null when the file cannot be decoded.
                    shareBitmap = BitmapFactory.decodeFile(shareEntity.sharePicUrl);
                }
            } else {
                shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            }
            // Both synchronous branches reach this point with shareBitmap already set.
            if (!needWaitingForResult)
                doShare();
        } else {
            finishShare();
        }
    }

    final void doShare() {
        WeiBoShareBean weiBoShareBean = new WeiBoShareBean();
        weiBoShareBean.setBitmap(shareBitmap);
        weiBoShareBean.setTitle(shareEntity.shareTitle);
        weiBoShareBean.setUrl(shareEntity.shareUrl);
        weiBoShareBean.setDescription(shareEntity.shareContent);
        // An empty title selects the image-only share; otherwise a link share with title, url and
        // description is started.
        if (TextUtils.isEmpty(shareEntity.shareTitle)) {
            ShareHelper.shareImageToWeibo(this, weiBoShareBean, new ShareListener() {
                @Override
                public void onSuccess() {
                    // Activity shares send the share broadcast before the page closes.
                    if (shareEntity != null && shareEntity.isShareActivity) {
                        ShareHelper.sendShareBroadcast(SinaWeiBoShareActivity.this);
                    }
                    finishShare();
                }

                @Override
                public void onCancel() {
                    finishShare();
                }

                @Override
                public void onError() {
                    finishShare();
                }
            });
        } else
        ShareHelper.shareToWeibo(this, weiBoShareBean, new ShareListener() {
            @Override
            public void onSuccess() {
                // Article shares show a success toast and report the article event through
                // UEDAgent. Shares with no article id that are not activity shares report the
                // share-to-friends event instead.
                if (shareEntity != null && !TextUtils.isEmpty(shareEntity.articleId)) {
                    showToast(getResources().getString(R.string.action_success_share_to_friend));
                    UEDAgent.trackCustomKVEvent(SinaWeiBoShareActivity.this, "articleDetail_shareTotal", null);
                } else if (TextUtils.isEmpty(shareEntity.articleId) && !shareEntity.isShareActivity) {
                    UEDAgent.trackCustomKVEvent(SinaWeiBoShareActivity.this, "me_shareToFriends", null);
                }
                if (shareEntity != null && shareEntity.isShareActivity) {
                    ShareHelper.sendShareBroadcast(SinaWeiBoShareActivity.this);
                }
                finishShare();
            }

            @Override
            public void onCancel() {
                finishShare();
            }

            @Override
            public void onError() {
                finishShare();
            }
        });
        // Set as soon as the share is started, so the next onPause marks the page to close when it
        // resumes.
        shareCompleted = true;
    }

    final void finishShare() {
        hideLoading();
        finish();
        // Zero animations make the page vanish without a transition, the same way start opens it
        // from an Activity.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sina_wei_bo_share);
        initViews();
        loadShareData();
        ShareHelper.registerWeibo(this, savedInstanceState);
        initActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the new intent to ShareHelper; this activity implements IWeiboHandler.Response,
        // and its onResponse receives Weibo results.
        ShareHelper.handleWeiboIntent(this, intent);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Only error code 0 triggers the toast, the events and the broadcast; any other code goes
        // straight to finishShare.
        switch (baseResponse.errCode) {
            case 0:
                if (shareEntity != null && !TextUtils.isEmpty(shareEntity.articleId)) {
                    showToast(getResources().getString(R.string.action_success_share_to_friend));
                    UEDAgent.trackCustomKVEvent(SinaWeiBoShareActivity.this, "articleDetail_shareTotal", null);
                } else if (shareEntity != null && TextUtils.isEmpty(shareEntity.articleId) && !shareEntity.isShareActivity) {
                    UEDAgent.trackCustomKVEvent(SinaWeiBoShareActivity.this, "me_shareToFriends", null);
                }

                if(shareEntity != null && shareEntity.isShareActivity){
                    ShareHelper.sendShareBroadcast(this);
                }
                break;
        }
        finishShare();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is raised only after doShare, so a pause before sharing, such as during the
        // image download, does not close the page.
        if (shareCompleted) {
            pausedAfterShare = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For example, doShare starts the share and the activity pauses; when it comes back to the
        // foreground it resumes and closes.
        if(pausedAfterShare){
            finishShare();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loads at most once, on the first focus gain while waitingForFocus is set.
        if (hasFocus && !entityLoaded && waitingForFocus) {
            entityLoaded = true;
            loadShareData();
        }
    }
}
