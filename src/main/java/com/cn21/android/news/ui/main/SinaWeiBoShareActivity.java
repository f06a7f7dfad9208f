/*
 * Shows a transparent screen with a loading spinner that turns a share entity from its launching
 * intent into a Weibo share, then closes itself. onCreate reads the entity and resolves a
 * thumbnail bitmap. The bitmap is downloaded and shrunk to 100x100, decoded from a local path, or
 * taken from the bundled share icon. doShare then hands the bitmap, title, url and description to
 * ShareHelper, choosing an image-only share when the title is empty. The outcome arrives through
 * either the ShareHelper listener or the Weibo SDK onResponse callback, and both close the screen.
 */
package com.cn21.android.news.ui.main;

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
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.material.view.MaterialProgressWheel;
import com.cn21.android.news.model.WeiBoShareEntity;
import com.cn21.android.news.utils.ShareHelper;
import com.cn21.share.bean.WeiBoShareBean;
import com.cn21.ued.apm.util.UEDAgent;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.io.File;

public class SinaWeiBoShareActivity extends BaseActivity implements IWeiboHandler.Response {

    /**
     * Read from the "wei_bo_share_entity" extra; when it is null there is nothing to share and
     * loadShareImage closes the screen immediately.
     */
    private WeiBoShareEntity shareEntity;
    /**
     * Thumbnail placed in the share bean; loadShareImage assigns it on every path before calling
     * doShare, though a failed local decode can leave it null.
     */
    private Bitmap shareBitmap;
    private String className = SinaWeiBoShareActivity.class.getSimpleName();
    private View rootView;
    private boolean focusHandled = false;
    private boolean pendingLoad = false;
    /**
     * Set only after a ShareHelper share call returns without throwing; onPause uses it to tell
     * pauses during image loading apart from pauses caused by the share itself.
     */
    private boolean shareDispatched = false;
    /**
     * Records that the activity was paused after the share was handed off, so onResume can
     * recognise that the user has come back.
     */
    private boolean pausedAfterDispatch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_weibo_share_activity);
        initViews();
        loadShareImage();
        ShareHelper.registerWeibo(this, savedInstanceState);
        initSystemBar(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the returned intent to ShareHelper along with this activity, which implements
        // IWeiboHandler.Response and can therefore receive onResponse.
        ShareHelper.handleWeiboIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // focusHandled makes this a one-shot: repeated focus gains never restart the load once it
        // has run.
        if (hasFocus && !focusHandled) {
            if (pendingLoad) {
                focusHandled = true;
                loadShareImage();
            }
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.sina_weibo_share_root);
        // Tapping anywhere on the root view dismisses the screen at any stage of the share.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        initLoadingViews();
        // The spinner stays visible until closeActivity hides it.
        showLoading();
    }

    private void initLoadingViews() {
        // These loading fields are inherited from BaseActivity; the transparent background keeps
        // the previous screen visible behind the spinner.
        mLoadingLayout = findViewById(R.id.sina_weibo_share_loading_layout);
        mLoadingLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        mLoadFailView = (TextView) findViewById(R.id.loadFail);
        mLoadingView = (MaterialProgressWheel) findViewById(R.id.loading);
        // A detached placeholder View is used because this layout has no empty-data view.
        mNoDataLayout = new View(this);
    }

    /**
     * There are three cases: a remote picture with a title is downloaded first; a picture without
     * a title is decoded from sharePicUrl as a local file; no picture at all uses the bundled
     * icon. Each case ends in doShare.
     */
    private void loadShareImage() {
        if (getIntent() != null) {
            shareEntity = (WeiBoShareEntity) getIntent().getSerializableExtra("wei_bo_share_entity");
        }
        if (shareEntity != null) {
            if (!TextUtils.isEmpty(shareEntity.sharePicUrl)) {
                if (!TextUtils.isEmpty(shareEntity.shareTitle)) {
                    // The download is asynchronous, so doShare runs from the Glide callback rather
                    // than from this method.
                    Glide.with(this).load(Uri.parse(shareEntity.sharePicUrl)).downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            try {
                                if (resource != null) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                                    if (bitmap != null) {
                                        // The image is scaled when either side exceeds 100,
                                        // ignoring aspect ratio: 640x480 becomes 100x100, while
                                        // 80x100 is kept as it is.
                                        if (bitmap.getHeight() > 100 || bitmap.getWidth() > 100) {
                                            Bitmap compressBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                                            shareBitmap = compressBitmap;
                                            // The original is recycled only after the scaled copy
                                            // exists, because the scaled copy is built from it.
                                            if (!bitmap.isRecycled()) {
                                                bitmap.recycle();
                                                System.gc();
                                            }
                                        } else {
                                            shareBitmap = bitmap;
                                        }
                                    } else {
                                        // If the file cannot be decoded, the bundled share icon is
                                        // used instead.
                                        shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_share);
                                    }
                                } else {
                                    shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_share);
                                }

                                doShare();
                            } catch (Exception e) {
                                // An exception here only logs, so doShare is skipped and the
                                // spinner stays until the root view is tapped.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_share);
                            doShare();
                        }
                    });
                } else {
                    // Without a title, sharePicUrl is read as a local file path; decodeFile
                    // returns null if the file is unreadable.
                    shareBitmap = BitmapFactory.decodeFile(shareEntity.sharePicUrl);
                    doShare();
                }
            } else {
                shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_share);
                doShare();
            }
        } else {
            closeActivity();
        }
    }

    /**
     * From an Activity, both transition animations are suppressed; from any other Context,
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity.
     */
    public static void launch(Context context, WeiBoShareEntity shareEntity) {
        Intent intent = new Intent(context, SinaWeiBoShareActivity.class);
        intent.putExtra("wei_bo_share_entity", shareEntity);
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Builds the share bean from the entity. An empty title selects an image-only share, whose
     * success only sends the activity broadcast. Otherwise a full link share is made, adding a
     * toast and analytics on success. Every listener outcome closes the screen.
     */
    private void doShare() {
        try {
            WeiBoShareBean weiBoShareBean = new WeiBoShareBean();
            weiBoShareBean.setBitmap(shareBitmap);
            weiBoShareBean.setTitle(shareEntity.shareTitle);
            weiBoShareBean.setUrl(shareEntity.shareUrl);
            weiBoShareBean.setDescription(shareEntity.shareContent);
            if (TextUtils.isEmpty(shareEntity.shareTitle)) {
                ShareHelper.shareImageToWeibo(this, weiBoShareBean, new ShareHelper.ShareListener() {
                    @Override
                    public void onSuccess() {
                        if ((shareEntity != null) && shareEntity.isShareActivity) {
                            ShareHelper.sendShareBroadcast(SinaWeiBoShareActivity.this);
                        }
                        closeActivity();
                    }

                    @Override
                    public void onError() {
                        closeActivity();
                    }

                    @Override
                    public void onCancel() {
                        closeActivity();
                    }
                });
            } else {
            ShareHelper.shareToWeibo(this, weiBoShareBean, new ShareHelper.ShareListener() {
                @Override
                public void onSuccess() {
                    // Analytics split: a share with an articleId gets a toast and
                    // "articleDetail_shareTotal"; a share with no articleId that is not an
                    // activity share counts as "me_shareToFriends".
                    if ((shareEntity != null) && !TextUtils.isEmpty(shareEntity.articleId)) {
                        showShortToast(getResources().getString(R.string.share_success));
                        UEDAgent.trackCustomKVEvent(SinaWeiBoShareActivity.this, "articleDetail_shareTotal", null, null);
                    } else if ((shareEntity != null) && TextUtils.isEmpty(shareEntity.articleId) && !shareEntity.isShareActivity) {
                        UEDAgent.trackCustomKVEvent(SinaWeiBoShareActivity.this, "me_shareToFriends", null, null);
                    }

                    if ((shareEntity != null) && shareEntity.isShareActivity) {
                        ShareHelper.sendShareBroadcast(SinaWeiBoShareActivity.this);
                    }

                    closeActivity();
                }

                @Override
                public void onError() {
                    closeActivity();
                }

                @Override
                public void onCancel() {
                    closeActivity();
                }
            });
            }
            // This is reached only when the ShareHelper call did not throw, so a failed dispatch
            // never arms the resume-close logic.
            shareDispatched = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sina WeiboSDK Callback
    @Override
    public void onResponse(BaseResponse baseResponse) {
        // errCode 0 is the only case treated as success; any other code skips the toast, analytics
        // and broadcast.
        switch (baseResponse.errCode) {
            // 0 means the share succeeded
            case 0: {
                if ((shareEntity != null) && !TextUtils.isEmpty(shareEntity.articleId)) {
                    showShortToast(getResources().getString(R.string.share_success));
                    UEDAgent.trackCustomKVEvent(SinaWeiBoShareActivity.this, "articleDetail_shareTotal", null, null);
                } else if ((shareEntity != null) && TextUtils.isEmpty(shareEntity.articleId) && !shareEntity.isShareActivity) {
                    UEDAgent.trackCustomKVEvent(SinaWeiBoShareActivity.this, "me_shareToFriends", null, null);
                }

                if ((shareEntity != null) && shareEntity.isShareActivity) {
                    ShareHelper.sendShareBroadcast(SinaWeiBoShareActivity.this);
                }
                break;
            }
            default:
                break;
        }

        // The screen closes for every response code.
        closeActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume that follows a pause after dispatch means the user came back from the share
        // flow, so the transparent spinner screen is not left on top.
        if (shareDispatched && pausedAfterDispatch) {
            closeActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses before dispatch, such as during the image download, do not count.
        if (shareDispatched) {
            pausedAfterDispatch = true;
        }
    }

    /**
     * Hides the spinner and finishes without animation, matching the suppressed entry transition
     * in launch.
     */
    private void closeActivity() {
        hideLoadLayout();
        finish();
        overridePendingTransition(0, 0);
    }
}
