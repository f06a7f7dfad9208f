/*
 * Turns a chosen share channel into a call on ShareHelper or a share activity, covering WeChat
 * session, timeline and mini program, QQ, Qzone, Weibo and SMS, plus a site-share flow for sina
 * and qqWeibo. Picks from a share dialog go through shareOnMainThread to doShare, which checks the
 * input, fills in defaults and prepares a thumbnail. It then calls shareByChannel, which picks the
 * sender from the item index 0–6. The static articleId and isActivityShare are set during a share
 * and read later by onShareResponse to build the WeChat report. recordShare reports article shares
 * and posts a bus event when the report succeeds.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.shareArticleActivity;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.manage.ScoreManager;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.model.ReportEntity;
import com.cn21.android.news.model.WeiBoShareEntity;
import com.cn21.android.news.ui.main.SinaWeiBoShareActivity;
import com.cn21.android.news.view.ShareDialog;
import com.cn21.share.bean.QQShareBean;
import com.cn21.share.bean.QQZoneShareBean;
import com.cn21.share.bean.ShareBean;
import com.cn21.share.bean.WeiXinShareBean;
import com.cn21.share.factory.IResponseListener;
import com.cn21.ued.apm.util.UEDAgent;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class ShareUtils {
    private static final String TAG = ShareUtils.class.getSimpleName();
    /**
     * Set from share.articleId by each WeChat sender before sharing, so it may be null. It is read
     * later by onShareResponse and by the timeline scoring call.
     */
    public static String articleId;
    /**
     * Set to true only by shareCustomContent; showRecommendDialog and showShareDialog(listener)
     * set it back to false. onShareResponse copies it into the report.
     */
    public static boolean isActivityShare = false;

    /**
     * Created lazily by getInstance; only the instance methods shareArticle and openToShare use
     * it.
     */
    private static ShareUtils instance;

    /**
     * 站点分享（新浪微博、腾讯微博）用的实例
     */
    public static synchronized ShareUtils getInstance() {
        if (instance == null) {
            instance = new ShareUtils();
        }
        return instance;
    }

    /**
     * 分享到站点 site（sina、qqWeibo）：用户中心未登录时先用该账号登录，已登录而未绑定该账号时先绑定，
     * 结果（what 106、107）回到 handler，由调用方再打开分享页；已绑定时直接打开分享页。
     */
    public void shareArticle(String site, Activity activity, Handler handler, String title, String articleId, String picUrl, String url) {
        Preferences pref = new Preferences(activity);
        // An empty UP_ACCESSTOKEN counts as logged out, so the account is used to log in first and
        // the result goes to handler.
        if (pref.getString("UP_ACCESSTOKEN", "").length() <= 0) {
            UserPassUtils.getInstance().bindLoginByAccountType(activity, site, handler);
        } else if (pref.getString("qqWeibo".equals(site) ? "QQ_TOKEN" : "SINA_TOKEN", "").length() > 0) {
            openToShare(site, activity, title, articleId, picUrl, url);
        } else {
            UserPassUtils.getInstance().bindByAccountType(activity, site, handler);
        }
    }

    /**
     * 打开分享到站点 site 的编辑页
     */
    public void openToShare(String site, Activity activity, String title, String articleId, String picUrl, String url) {
        // All values travel in one bundle stored under SHARE_BUNDLE, not as separate intent
        // extras.
        Intent intent = new Intent(activity, shareArticleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("SHARE_SITE", site);
        bundle.putString("SHARE_TITLE", title);
        bundle.putString("SHARE_URL", url);
        bundle.putString("SHARE_PIC_URL", picUrl);
        bundle.putString("SHARE_ARTICLE_ID", articleId);
        intent.putExtra("SHARE_BUNDLE", bundle);
        activity.startActivity(intent);
        // Called right after startActivity, so the slide-in animation applies to this launch.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
    }

    public static void showRecommendDialog(final Activity activity) {
        // The recommend content comes from resources, with the launcher-share icon as its bitmap
        // and a fixed link.
        final String title = activity.getResources().getString(R.string.recommend_to_friends_title);
        final String content = activity.getResources().getString(R.string.recommend_to_friends_content);
        String picUrl = activity.getResources().getString(R.string.recommend_to_friends_pic_url);
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher_share);

        final ShareContent share = new ShareContent();
        share.bitmap = bitmap;
        share.title = title;
        share.url = "http://k.news.example";
        share.picUrl = picUrl;
        share.content = content;
        isActivityShare = false;

        showShareDialog(activity, new ShareDialog.ShareItemListener() {
            @Override
            public void onItemSelected(int item) {
                // The network is checked when an item is picked, not when the dialog opens;
                // doShare checks it again after the post to the main thread.
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.net_not_available));
                    return;
                }
                shareOnMainThread(activity, item, share);
            }
        });
    }

    public static void shareCustomContent(final Activity activity, String title, String content, String url) {
        String picUrl = activity.getResources().getString(R.string.recommend_to_friends_pic_url);
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher_share);

        // Unlike the other entry points, this marks both the per-share flag and the static flag as
        // an activity share.
        final ShareContent share = new ShareContent();
        share.bitmap = bitmap;
        share.title = title;
        share.url = url;
        share.picUrl = picUrl;
        share.content = content;
        share.isActivityShare = true;
        isActivityShare = true;
        // Builds its own dialog instead of calling showShareDialog, because that method sets the
        // static flag back to false after it shows the dialog.
        ShareDialog dialog = new ShareDialog(activity, true);
        dialog.setListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemSelected(int item) {
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.net_not_available));
                    return;
                }
                shareOnMainThread(activity, item, share);
            }
        });
        dialog.show();
    }


    public static void showShareDialog(Activity activity, ShareDialog.ShareItemListener listener) {
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.setListener(listener);
        shareDialog.show();
        // Set after show(), so any dialog opened through this method reports later WeChat
        // responses as non-activity shares.
        isActivityShare=false;
    }

    /**
     * 弹出分享面板，选中的渠道分享 share；type 为分享类型，记在 share.flags。
     */
    public static void showShareDialog(final Activity activity, int type, final ShareContent share) {
        // type is kept in share.flags. No network check happens here, but doShare still performs
        // one.
        share.flags = type;
        showShareDialog(activity, new ShareDialog.ShareItemListener() {
            @Override
            public void onItemSelected(int position) {
                shareOnMainThread(activity, position, share);
            }
        });
    }

    /**
     * 正文地址换成分享页面的地址（"/client/" 换成 "/share/"），微信、易信、微博分享及评论页都用它。
     */
    public static String changeWXShareUrl(String articleUrl) {
        // Replaces every occurrence; for example, a/client/b becomes a/share/b. A null articleUrl
        // throws NullPointerException.
        return articleUrl.replace("/client/", "/share/");
    }

    public static void shareOnMainThread(final Activity activity, final int item, final ShareContent share) {
        // Posting to the main looper makes doShare, with its toasts, Glide loading and activity
        // starts, run on the UI thread. It runs later even when the caller is already on that
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                doShare(activity, item, share);
            }
        });
    }

    private static void doShare(final Activity activity, final int item, final ShareContent share) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.net_not_available));
            return;
        }

        // A title is required; without one the share stops with a failure toast, and an empty
        // content falls back to the title.
        if (TextUtils.isEmpty(share.title)) {
            ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.share_fail));
            return;
        }
        if (TextUtils.isEmpty(share.content)) {
            share.content = share.title;
        }
        if (!TextUtils.isEmpty(share.articleId)) {
            // The tracking event fires only for shares that belong to an article.
            UEDAgent.trackCustomKVEvent(activity, "articleDetail_shareButton", null, null);
        }

        // 微博分享不预先加载图片
        if (item == 4) {
            // Weibo is sent with picUrl as it is, with no bitmap and no default picture.
            shareByChannel(activity, share, item);
            return;
        }

        if(TextUtils.isEmpty(share.picUrl)) {
            // With no picture URL, the launcher-share icon and the default picture URL are filled
            // in, so both bitmap channels and URL channels get an image.
            share.bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher_share);
            share.picUrl = activity.getString(R.string.recommend_to_friends_pic_url);
            shareByChannel(activity, share, item);
            return;
        }

        // QQ空间和QQ直接使用图片地址
        if (item == 2 || item == 3) {
            // QQ and Qzone send picUrl, so no download is needed.
            shareByChannel(activity, share, item);
            return;
        }

        // 下载图片并缩放为分享缩略图
        Glide.with(activity).load(Uri.parse(share.picUrl))
                .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> animation) {
                        try {
                            if(resource != null) {
                                Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                                try{
                                    // If either side is over 100 px, the image is scaled to
                                    // exactly 100×100 without keeping its ratio (400×200 becomes
                                    // 100×100), and the full-size bitmap is recycled. An 80×90
                                    // image is used as it is.
                                    if (bitmap.getHeight() > 100 || bitmap.getWidth() > 100) {
                                        share.bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                                        if (!bitmap.isRecycled()) {
                                            bitmap.recycle();
                                            System.gc();
                                        }
                                    } else {
                                        share.bitmap = bitmap;
                                    }
                                }catch (Exception e) {
                                    share.bitmap = BitmapFactory.decodeResource(activity.getResources(),
                                            R.mipmap.ic_launcher_share);
                                }
                                shareByChannel(activity, share, item);
                            }else {
                                share.bitmap = BitmapFactory.decodeResource(activity.getResources(),
                                        R.mipmap.ic_launcher_share);
                                shareByChannel(activity, share, item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A failed download still shares, using the launcher-share icon as the
                        // thumbnail.
                        share.bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher_share);
                        shareByChannel(activity, share, item);
                    }
                });
    }


    /** 二维码页的分享按钮顺序（微信好友、朋友圈、QQ、QQ空间、微博）对应的 shareByChannel 渠道 */
    private static final int[] QR_CHANNEL_ITEMS = {1, 0, 3, 2, 4};

    /** 分享二维码图片：微信渠道直接用 bitmap，其他渠道用已保存的图片路径 imagePath */
    public static void share(Activity activity, int type, String openId, String imagePath, Bitmap bitmap, int channel) {
        // Passes null title and url.
        share(activity, type, openId, imagePath, null, null, bitmap, channel);
    }

    public static void share(Activity activity, int type, String openId, String imagePath, String title, String url, int channel) {
        share(activity, type, openId, imagePath, title, url, null, channel);
    }

    private static void share(Activity activity, int type, String openId, String imagePath, String title, String url, Bitmap bitmap, int channel) {
        // This path skips doShare, so there is no network check, no title check and no default
        // picture. Because articleId stays null, recordShare and the WeChat result handlers record
        // nothing, and content is set equal to the title.
        ShareContent share = new ShareContent();
        share.title = title;
        share.content = title;
        share.url = url;
        share.picUrl = imagePath;
        share.bitmap = bitmap;
        shareByChannel(activity, share, QR_CHANNEL_ITEMS[channel]);
    }

    public static void shareByChannel(Activity activity, ShareContent share, int item) {
        // channel is set before the sender runs because recordShare reports it. Items 2–5 record
        // as soon as sending starts, the WeChat items 0, 1 and 6 record only after result 12 comes
        // back, and any other item does nothing.
        switch (item) {
            case 0:
                share.channel = "wechat";
                shareToWeixinTimeline(activity, share);
                break;
            case 1:
                share.channel = "wechat";
                shareToWeixin(activity, share);
                break;
            case 2:
                share.channel = "qqzone";
                recordShare(activity, share, true);
                shareToQzone(activity, share);
                break;
            case 3:
                share.channel = "qq";
                recordShare(activity, share, true);
                shareToQq(activity, share);
                break;
            case 4:
                share.channel = "weibo";
                recordShare(activity, share, true);
                shareToWeibo(activity, share);
                break;
            case 5:
                share.channel = "sms";
                recordShare(activity, share, true);
                shareBySms(activity, share);
                break;
            case 6:
                share.channel = "wechat";
                shareWeixinMiniProgram(activity, share);
                break;
            default:
                break;
        }
    }

    private static void shareWeixinMiniProgram(final Activity activity, final ShareContent share) {
        // Stored before sharing so that onShareResponse can later put it in the report.
        ShareUtils.articleId = share.articleId;
        WeiXinShareBean weiXinShareBean = new WeiXinShareBean();
        weiXinShareBean.setDescription(share.content);
        weiXinShareBean.setUrl(share.url);
        weiXinShareBean.setBitmap(share.bitmap);
        weiXinShareBean.setTitle(share.title);
        weiXinShareBean.setLocalResImg(R.mipmap.ic_launcher_share);
        // Besides the bitmap, a local resource image is given with a size of 100.
        weiXinShareBean.setLocalResImgSize(100);
        weiXinShareBean.setUserName("YOUR_WX_MINI_PROGRAM_ID");
        weiXinShareBean.setWebpageUrl("http://www.portal.example");
        weiXinShareBean.setPath("/pages/circleDetail/circleDetail?id=77cac0c99d98b03d");



        ShareHelper.shareWeixinMini(activity, weiXinShareBean, new IResponseListener() {
            @Override
            public void onResult(int result, String desc) {
                // On result 12, an article share is recorded; on result 13, the
                // WeChat-not-installed toast is shown; any other result is ignored.
                if (result == 12) {
                    if (!TextUtils.isEmpty(share.articleId)) {
                        recordShare(activity, share, true);
                    }
                } else if (result == 13) {
                    ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.weixin_not_install));
                }
            }
        });


    }

    public static void onShareResponse(Context context, BaseResp resp) {
        ReportEntity reportEntity = new ReportEntity();
        // Takes the id from the most recent WeChat share and the flag from the most recent dialog
        // call, because neither is part of resp.
        reportEntity.objId=articleId;
        reportEntity.isActivityShare=isActivityShare;
        ShareHelper.onShareResp(context, resp,reportEntity);
    }

    private static void shareToQq(final Activity activity, final ShareContent share) {
        QQShareBean qqShareBean = new QQShareBean();
        qqShareBean.setDescription(share.content);
        qqShareBean.setTitle(share.title);
        qqShareBean.setUrl(share.url);
        // QQ gets the picture as a URL, never the bitmap.
        qqShareBean.setImageUrl(share.picUrl);

        ShareHelper.shareToQQ(activity, qqShareBean, new ShareHelper.ShareListener() {
            @Override
            public void onSuccess() {
                // An article share shows a success toast and counts a share. A share with no
                // article that is not an activity share counts a share-to-friends event instead.
                if (!TextUtils.isEmpty(share.articleId)) {
                    ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.share_success));
                    UEDAgent.trackCustomKVEvent(activity, "articleDetail_shareTotal", null, null);
                }else if(TextUtils.isEmpty(share.articleId)&&!share.isActivityShare) {
                    UEDAgent.trackCustomKVEvent(activity, "me_shareToFriends", null, null);
                }
                if(share.isActivityShare) {
                    ShareHelper.sendShareBroadcast(activity);
                }

                // Called on every QQ success, even when articleId is null.
                ShareHelper.postShare(share.articleId);
            }

            @Override
            public void onError() {//空方法
            }

            @Override
            public void onCancel() {
                //用户取消分享
            }
        });
    }

    private static void shareToQzone(final Activity activity, final ShareContent share) {
        QQZoneShareBean qzoneShareBean = new QQZoneShareBean();
        ArrayList<String> imageUrlList = new ArrayList<>();
        // Qzone takes a list of image URLs; here it holds only picUrl, which may be null when this
        // is called from share().
        imageUrlList.add(share.picUrl);
        qzoneShareBean.setDescription(share.content);
        qzoneShareBean.setImageUrls(imageUrlList);
        qzoneShareBean.setTitle(share.title);
        qzoneShareBean.setUrl(share.url);

        ShareHelper.shareToQZone(activity, qzoneShareBean, new ShareHelper.ShareListener() {
            @Override
            public void onSuccess() {
                if (!TextUtils.isEmpty(share.articleId)) {
                    ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.share_success));
                    UEDAgent.trackCustomKVEvent(activity, "articleDetail_shareTotal", null, null);
                }else if(TextUtils.isEmpty(share.articleId)&&!share.isActivityShare) {
                    UEDAgent.trackCustomKVEvent(activity, "me_shareToFriends", null, null);
                }
                // Unlike QQ, a Qzone success does not call postShare.
                if(share.isActivityShare) {
                    ShareHelper.sendShareBroadcast(activity);
                }
            }

            @Override
            public void onError() {//空方法
            }

            @Override
            public void onCancel() {
                //用户取消分享
            }
        });
    }

    private static void shareToWeixin(final Activity activity, final ShareContent share) {
        ShareUtils.articleId = share.articleId;
        WeiXinShareBean shareBean = new WeiXinShareBean();
        shareBean.setDescription(share.content);
        shareBean.setUrl(share.url);
        shareBean.setBitmap(share.bitmap);
        shareBean.setTitle(share.title);

        ShareHelper.shareWeixinWebPage(activity, shareBean, new IResponseListener() {
            @Override
            public void onResult(int result, String desc) {
                if (result == 12) {
                    if (!TextUtils.isEmpty(share.articleId)) {
                        recordShare(activity, share, true);
                    }
                } else if (result == 13) {
                    ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.weixin_not_install));
                }
            }
        });
    }

    public static void shareToWeixinTimeline(final Activity activity, final ShareContent share) {
        ShareUtils.articleId = share.articleId;
        // Repeats doShare's content default, because this public method can also be reached
        // through share(), which skips doShare.
        if ( TextUtils.isEmpty(share.content) ) {
            share.content = share.title;
        }
        WeiXinShareBean weixinShareBean = new WeiXinShareBean();
        weixinShareBean.setDescription(share.content);
        weixinShareBean.setUrl(share.url);
        weixinShareBean.setBitmap(share.bitmap);
        weixinShareBean.setTitle(share.title);

        ShareHelper.shareWeixinWebPageTimeline(activity, weixinShareBean, new IResponseListener() {
            @Override
            public void onResult(int result, String desc) {
                if (result == 12) {
                    if (!TextUtils.isEmpty(share.articleId)) {
                        recordShare(activity, share, true);
                        // The static articleId was set from share.articleId when the share began,
                        // but it holds the value of the latest WeChat share at the moment the
                        // result arrives.
                        ScoreManager.doScoreWithObject(activity, ActionConstants.SHARE_SOCIALCIRCLE, 2,
                                articleId,new ScoreManager.ScoreCallback() {
                                    @Override
                                    public void callBackResult(int result, int points, String msg) {

                                    }

                                });
                    }
                } else if (result == 13) {
                    ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.weixin_not_install));
                }
            }
        });
    }

    private static void shareToWeibo(Activity activity, ShareContent share) {
        WeiBoShareEntity weiBoShareEntity = new WeiBoShareEntity();
        weiBoShareEntity.articleId=share.articleId;
        weiBoShareEntity.shareContent=share.content;
        weiBoShareEntity.sharePicUrl=share.picUrl;
        // The title gets a suffix from the from_kanjian string. The share result is not handled
        // here; recording already happened in shareByChannel.
        weiBoShareEntity.shareTitle=share.title+activity.getString(R.string.from_kanjian);
        weiBoShareEntity.shareUrl=share.url;
        weiBoShareEntity.isShareActivity=share.isActivityShare;

        SinaWeiBoShareActivity.launch(activity, weiBoShareEntity);
    }

    private static void shareBySms(Activity activity, ShareContent share) {
        ShareBean shareBean = new ShareBean();
        shareBean.setTitle(share.title);
        shareBean.setDescription(share.content);
        shareBean.setUrl(share.url);
        // Content with no article is sent with sendSmsWithPrefix; article content is sent with
        // sendSms.
        if(TextUtils.isEmpty(share.articleId)) {
            ShareHelper.sendSmsWithPrefix(activity, shareBean);
        }else {
            ShareHelper.sendSms(activity, shareBean);
        }
    }

    private static void recordShare(final Activity activity, final ShareContent share, boolean needToast) {
        // Does nothing without an articleId. needToast is passed through to the reporter, and a
        // bus event is posted only when the report calls onShared.
        if (!TextUtils.isEmpty(share.articleId)) {
            ReadStatUploader.getInstance().reportShareWithCallback(activity, share.articleId, share.channel, needToast, new ShareCallback() {
                @Override
                public void onShared() {
                    BusProvider.share(share.articleId);
                }

                @Override
                public void onCancelled() {
                    //not notify observer
                }
            });
        }
    }

    /**
     * Holds one share request, and the steps along the way change it: doShare fills content,
     * bitmap and picUrl, and shareByChannel sets channel.
     */
    public static class ShareContent implements Serializable {
        public String content;
        public String title;
        public String url;
        public String picUrl;
        public Bitmap bitmap;
        public String articleId;
        public String channel;
        /**
         * Set from the type given to showShareDialog; no code in this class reads it.
         */
        public int flags;
        public String extraData;
        /**
         * Per-share flag that the QQ, Qzone and Weibo senders check; it is separate from the
         * static isActivityShare.
         */
        public boolean isActivityShare = false;
    }

    /**
     * Callback that recordShare gives to the share reporter: onShared posts the bus event, and
     * onCancelled does nothing.
     */
    public interface ShareCallback {

        void onShared();

        void onCancelled();

    }
}
