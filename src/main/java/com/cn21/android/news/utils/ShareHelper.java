/*
 * Wraps the share SDK factory and the Weibo SDK so screens can share web pages, images and WeChat
 * mini program cards to WeChat, QQ, QQ zone and Weibo, or hand text to the SMS app. Public entry
 * points build a ShareUtils.ShareContent, and a dispatcher picks a platform bean by shareType.
 * Per-platform helpers then fill in app credentials and call ShareFactory. SDK result codes come
 * back through IResponseListener. They are either mapped to a ShareListener by notifyShareResult
 * or, for WeChat, checked inline to report statistics or toast that WeChat is missing. Weibo
 * response handling needs registerWeibo to have stored weiboApi first.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cn21.android.news.R;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.model.ReportEntity;
import com.cn21.android.news.model.WeiBoShareEntity;
import com.cn21.android.news.ui.main.SinaWeiBoShareActivity;
import com.cn21.share.bean.QQShareBean;
import com.cn21.share.bean.QQZoneShareBean;
import com.cn21.share.bean.ShareBean;
import com.cn21.share.bean.WeiBoShareBean;
import com.cn21.share.bean.WeiXinShareBean;
import com.cn21.share.factory.IResponseListener;
import com.cn21.share.factory.IShare;
import com.cn21.share.factory.ShareFactory;
import com.cn21.ued.apm.util.UEDAgent;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;

public class ShareHelper {

    /**
     * Holds the most recent Weibo share API created by shareToWeibo or shareImageToWeibo; each
     * call replaces it, while the QQ and WeChat helpers create their API locally.
     */
    private static IShare shareApi = null;
    /**
     * 微博Api接口实例
     */
    private static IWeiboShareAPI weiboApi;

    /**
     * Shares a web page to a QQ chat and turns the SDK result code into a ShareListener callback;
     * listener may be null, in which case results are dropped.
     */
    public static void shareToQQ(final Context context, QQShareBean shareBean, final ShareListener listener) {
        try {
            // App id and key are written on every call, overwriting whatever the caller put in the
            // bean, so callers only need to fill the content fields.
            shareBean.setAppId("YOUR_QQ_APP_ID");
            shareBean.setAppKey(new String(com.cn21.msclib.Helper.sa9f56()));
            // Same Platform.QQ API as shareToQZone; the only difference between the two is the
            // false passed here versus true there.
            ShareFactory.createShareApi(ShareFactory.Platform.QQ).shareWebPage(context, shareBean, false, new IResponseListener() {
                @Override
                public void onResult(int retCode, String result) {
                    notifyShareResult(context, 1, retCode, listener);//QQ
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareToQZone(final Context context, QQZoneShareBean shareBean, final ShareListener listener) {
        try {
            shareBean.setAppId("YOUR_QQ_APP_ID");
            shareBean.setAppKey(new String(com.cn21.msclib.Helper.sa9f56()));
            ShareFactory.createShareApi(ShareFactory.Platform.QQ).shareWebPage(context, shareBean, true, new IResponseListener() {
                @Override
                public void onResult(int retCode, String result) {
                    notifyShareResult(context, 1, retCode, listener);//QQ
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the QQ helpers, the caller's IResponseListener goes straight to the SDK, so the
     * caller sees raw result codes; dispatchShare checks 12 and 13 itself.
     */
    public static void shareWeixinWebPage(Context context, WeiXinShareBean shareBean, IResponseListener listener) {
        try {
            shareBean.setAppId("YOUR_WEIXIN_APP_ID");
            shareBean.setAppKey(new String(com.cn21.msclib.Helper.saefa5()));
            ShareFactory.createShareApi(ShareFactory.Platform.WEIXIN).shareWebPage(context, shareBean, false, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Identical to shareWeixinWebPage except for passing true to shareWebPage; dispatchShare uses
     * it for its timeline case 0.
     */
    public static void shareWeixinWebPageTimeline(Context context, WeiXinShareBean shareBean, IResponseListener listener) {
        try {
            shareBean.setAppId("YOUR_WEIXIN_APP_ID");
            shareBean.setAppKey(new String(com.cn21.msclib.Helper.saefa5()));
            ShareFactory.createShareApi(ShareFactory.Platform.WEIXIN).shareWebPage(context, shareBean, true, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the bean through shareWXMini, so the bean should carry the mini program fields that
     * dispatchShare case 6 sets: user name, path and web page URL.
     */
    public static void shareWeixinMini(Context context, WeiXinShareBean shareBean, IResponseListener listener) {
        try {
            shareBean.setAppId("YOUR_WEIXIN_APP_ID");
            shareBean.setAppKey(new String(com.cn21.msclib.Helper.saefa5()));
            ShareFactory.createShareApi(ShareFactory.Platform.WEIXIN).shareWXMini(context, shareBean, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a WeChat response for reportEntity, which must not be null; only ERR_OK does
     * anything, and every other error code falls to the empty default.
     */
    public static void onShareResp(Context context, BaseResp resp, ReportEntity reportEntity) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // With an article id the user gets a success toast and the article share total is
                // tracked. Without one, the profile share event is tracked only for non-activity
                // shares, so an activity share without an id tracks nothing here.
                if (!TextUtils.isEmpty(reportEntity.objId)) {
                    ToastUtils.showShortToast(context, context.getResources().getString(R.string.share_success));
                    //文章分享总数统计
                    UEDAgent.trackCustomKVEvent(context, "articleDetail_shareTotal", null, null);
                } else if (TextUtils.isEmpty(reportEntity.objId) && !reportEntity.isActivityShare) {
                    //我 分享到微信好友
                    UEDAgent.trackCustomKVEvent(context, "me_shareToFriends", null, null);
                }

                // Runs independently of the branch above, so an activity share that has an article
                // id both toasts and broadcasts.
                if (reportEntity.isActivityShare) {
                    sendShareBroadcast(context);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Weibo needs a redirect URL besides id and key; the created API is kept in shareApi rather
     * than a local, and results reach the listener with platform 5.
     */
    public static void shareToWeibo(final Context context, WeiBoShareBean shareBean, final ShareListener listener) {
        try {
            shareBean.setAppId("YOUR_WEIBO_APP_KEY");
            shareBean.setAppKey(new String(com.cn21.msclib.Helper.sabeb6()));
            shareBean.setRedirect_url("http://login.example/api/userCenter/loginBack.do");
            shareApi = ShareFactory.createShareApi(ShareFactory.Platform.SINA);
            shareApi.shareWebPage(context, shareBean, true, new IResponseListener() {
                @Override
                public void onResult(int retCode, String result) {
                    notifyShareResult(context, 5, retCode, listener);//WeiBo
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送短信
     */
    public static void sendSms(Context context, ShareBean shareBean) {
        // Opens the SMS composer with no recipient filled in; the text travels in the sms_body
        // extra.
        Uri smsToUri = Uri.parse("smsto: ");

        // Description and URL are joined with no separator, so title "T", description "D" and url
        // "U" give "T DU"; a null field appears as "null".
        String text = shareBean.getTitle() + " " + shareBean.getDescription() + shareBean.getUrl();
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", text);
        // startActivity throws ActivityNotFoundException if no app handles ACTION_SENDTO for this
        // URI.
        context.startActivity(intent);
    }

    /**
     * 发送短信
     */
    public static void sendSmsWithPrefix(Context context, ShareBean shareBean) {
        Uri smsToUri = Uri.parse("smsto: ");

        // Same as sendSms but with a fixed prefix and a full stop after the title: "T", "D", "U"
        // give "看荐：T。DU".
        String text = "看荐：" + shareBean.getTitle() + "。" + shareBean.getDescription() + shareBean.getUrl();
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", text);
        context.startActivity(intent);
    }

    /**
     * Builds share content for an activity share and routes it through dispatchShare with no
     * listener, so QQ and Weibo result callbacks go nowhere.
     */
    public static void shareArticle(Activity activity, String content, String title, String url, int shareType) {
        ShareUtils.ShareContent shareContent = new ShareUtils.ShareContent();
        shareContent.url = url;
        shareContent.content = content;
        shareContent.title = title;
        // picUrl feeds the QQ and QQ zone branches and bitmap feeds the WeChat ones; both come
        // from app resources, not from the caller.
        shareContent.picUrl = activity.getResources().getString(R.string.recommend_to_friends_pic_url);
        shareContent.bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher_share);
        // isActivityShare reaches the Weibo branch as WeiBoShareEntity.isShareActivity.
        shareContent.isActivityShare = true;
        dispatchShare(activity, shareContent, shareType, null);
    }

    /**
     * 分发分享请求
     *
     * @param shareType    分享页面上各个应用对应的type
     */
    private static void dispatchShare(final Activity activity, final ShareUtils.ShareContent shareContent, int shareType, final ShareListener listener) {
        // shareType values here: 0 WeChat timeline, 1 WeChat friend, 2 QQ zone, 3 QQ, 4 Weibo, 6
        // WeChat mini program; any other value, including 5, shares nothing. dispatchImageShare
        // numbers QQ, QQ zone and Weibo differently.
        switch (shareType) {
            case 0:  // 微信朋友圈
                final WeiXinShareBean weiXinShareBean = new WeiXinShareBean();
                weiXinShareBean.setDescription(shareContent.content);
                weiXinShareBean.setUrl(shareContent.url);
                weiXinShareBean.setBitmap(shareContent.bitmap);
                weiXinShareBean.setTitle(shareContent.title);
                // Result 12 reports the article share only when articleId is set, 13 toasts that
                // WeChat is not installed, and other codes are ignored.
                shareWeixinWebPageTimeline(activity, weiXinShareBean, new IResponseListener() {
                    @Override
                    public void onResult(int retCode, String result) {
                        // 上报文章分享统计
                        if (retCode == 12) {
                            if (!TextUtils.isEmpty(shareContent.articleId)) {
                                reportArticleShare(activity, shareContent, true);
                            }
                        } else if (retCode == 13) {
                            ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.weixin_not_install));
                        }
                    }
                });
                break;
            case 1:  // 微信好友
                // channel is set before the asynchronous share, so the report made later in the
                // callback carries "wechat".
                shareContent.channel = "wechat";
                final WeiXinShareBean weiXinShareBean1 = new WeiXinShareBean();
                weiXinShareBean1.setDescription(shareContent.content);
                weiXinShareBean1.setUrl(shareContent.url);
                weiXinShareBean1.setBitmap(shareContent.bitmap);
                weiXinShareBean1.setTitle(shareContent.title);
                shareWeixinWebPage(activity, weiXinShareBean1, new IResponseListener() {
                    @Override
                    public void onResult(int retCode, String result) {
                        // 上报文章分享统计
                        if (retCode == 12) {
                            if (!TextUtils.isEmpty(shareContent.articleId)) {
                                reportArticleShare(activity, shareContent, true);
                            }
                        } else if (retCode == 13) {
                            ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.weixin_not_install));
                        }
                    }
                });
                break;
            case 2: // QQ空间
                QQZoneShareBean zoneShareBean = new QQZoneShareBean();
                ArrayList<String> imageUrls = new ArrayList<String>();
                // A one-element list holding picUrl; a null picUrl still goes in as a null entry.
                imageUrls.add(shareContent.picUrl);
                zoneShareBean.setDescription(shareContent.content);
                zoneShareBean.setImageUrls(imageUrls);
                zoneShareBean.setTitle(shareContent.title);
                zoneShareBean.setUrl(shareContent.url);
                shareContent.channel = "qqzone";
                // The report is sent before the share is attempted and always with success true;
                // reportArticleShare itself skips it when articleId is empty.
                reportArticleShare(activity, shareContent, true);
                shareToQZone(activity, zoneShareBean, listener);
                break;
            case 3: // QQ
                QQShareBean qqShareBean = new QQShareBean();
                qqShareBean.setDescription(shareContent.content);
                qqShareBean.setTitle(shareContent.title);
                qqShareBean.setUrl(shareContent.url);
                qqShareBean.setImageUrl(shareContent.picUrl);
                shareContent.channel = "qq";
                reportArticleShare(activity, shareContent, true);
                shareToQQ(activity, qqShareBean, listener);
                break;
            // Weibo is not shared through ShareFactory here: the content is copied into a
            // WeiBoShareEntity and SinaWeiBoShareActivity is launched to carry out the share.
            case 4: // 微博
                shareContent.channel = "weibo";
                reportArticleShare(activity, shareContent, true);
                final WeiBoShareEntity weiBoShareEntity = new WeiBoShareEntity();
                weiBoShareEntity.articleId = shareContent.articleId;
                weiBoShareEntity.shareContent = shareContent.content;
                weiBoShareEntity.sharePicUrl = shareContent.picUrl;
                // The title gets the from_kanjian string appended, so title "T" becomes "T"
                // followed by that resource text.
                weiBoShareEntity.shareTitle = shareContent.title + activity.getString(R.string.from_kanjian);
                weiBoShareEntity.shareUrl = shareContent.url;
                weiBoShareEntity.isShareActivity = shareContent.isActivityShare;
                SinaWeiBoShareActivity.launch(activity, weiBoShareEntity);
                break;
            // Besides the web page fields, the mini program bean carries a local thumbnail
            // resource of size 100, the mini program user name, a fallback web page URL and the
            // page path with its id query.
            case 6: // 微信小程序
                final WeiXinShareBean weiXinShareBean2 = new WeiXinShareBean();
                weiXinShareBean2.setDescription(shareContent.content);
                weiXinShareBean2.setUrl(shareContent.url);
                weiXinShareBean2.setBitmap(shareContent.bitmap);
                weiXinShareBean2.setTitle(shareContent.title);
                weiXinShareBean2.setLocalResImg(R.mipmap.ic_launcher_share);
                weiXinShareBean2.setLocalResImgSize(100);
                //小程序信息
                weiXinShareBean2.setUserName("YOUR_WX_MINI_PROGRAM_ID");
                //网页信息
                weiXinShareBean2.setWebpageUrl("http://www.portal.example");
                // 小程序页面路径
                weiXinShareBean2.setPath("/pages/circleDetail/circleDetail?id=77cac0c99d98b03d");

                // Same result handling as cases 0 and 1: 12 reports when articleId is set, 13
                // toasts that WeChat is not installed.
                shareWeixinMini(activity, weiXinShareBean2, new IResponseListener() {
                    @Override
                    public void onResult(int retCode, String result) {
                        // 上报文章分享统计
                        if (retCode == 12) {
                            if (!TextUtils.isEmpty(shareContent.articleId)) {
                                reportArticleShare(activity, shareContent, true);
                            }
                        } else if (retCode == 13) {
                            ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.weixin_not_install));
                        }
                    }
                });
                break;
        }
    }

    /**
     * 分享图片到QQ聊天
     */
    public static void shareImageToQQ(final Context activity, QQShareBean shareBean, final ShareListener listener) {
        // Image variant of shareToQQ: it calls shareImage instead of shareWebPage, with the same
        // credentials, flag false and platform 1.
        try {
            shareBean.setAppId("YOUR_QQ_APP_ID");
            shareBean.setAppKey(new String(com.cn21.msclib.Helper.sa9f56()));
            ShareFactory.createShareApi(ShareFactory.Platform.QQ).shareImage(activity, shareBean, false, new IResponseListener() {
                @Override
                public void onResult(int retCode, String result) {
                    notifyShareResult(activity, 1, retCode, listener);//QQ
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享图片到QQ空间
     */
    public static void shareImageToQZone(final Context activity, QQZoneShareBean shareBean, final ShareListener listener) {
        // QQ zone image variant; only the flag true differs from shareImageToQQ.
        try {
            shareBean.setAppId("YOUR_QQ_APP_ID");
            shareBean.setAppKey(new String(com.cn21.msclib.Helper.sa9f56()));
            ShareFactory.createShareApi(ShareFactory.Platform.QQ).shareImage(activity, shareBean, true, new IResponseListener() {
                @Override
                public void onResult(int retCode, String result) {
                    notifyShareResult(activity, 1, retCode, listener);//QQ
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享图片到微信好友
     */
    public static void shareImageWeixin(Context context, WeiXinShareBean shareBean, IResponseListener listener) {
        // WeChat friend image share; the caller's listener receives raw SDK codes.
        try {
            shareBean.setAppId("YOUR_WEIXIN_APP_ID");
            shareBean.setAppKey(new String(com.cn21.msclib.Helper.saefa5()));
            ShareFactory.createShareApi(ShareFactory.Platform.WEIXIN).shareImage(context, shareBean, false, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享给微信朋友圈
     */
    public static void shareImageWeixinTimeline(Context context, WeiXinShareBean shareBean, IResponseListener listener) {
        // Timeline version of shareImageWeixin, passing true to shareImage.
        try {
            shareBean.setAppId("YOUR_WEIXIN_APP_ID");
            shareBean.setAppKey(new String(com.cn21.msclib.Helper.saefa5()));
            ShareFactory.createShareApi(ShareFactory.Platform.WEIXIN).shareImage(context, shareBean, true, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享图片到微博
     */
    public static void shareImageToWeibo(final Context context, WeiBoShareBean shareBean, final ShareListener listener) {
        // Mirrors shareToWeibo but calls shareImage; it also replaces shareApi.
        try {
            shareBean.setAppId("YOUR_WEIBO_APP_KEY");
            shareBean.setAppKey(new String(com.cn21.msclib.Helper.sabeb6()));
            shareBean.setRedirect_url("http://login.example/api/userCenter/loginBack.do");
            shareApi = ShareFactory.createShareApi(ShareFactory.Platform.SINA);
            shareApi.shareImage(context, shareBean, true, new IResponseListener() {
                @Override
                public void onResult(int retCode, String result) {
                    notifyShareResult(context, 5, retCode, listener);//WeiBo
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares a ready bitmap as an activity share with no listener.
     */
    public static void shareBitmap(Activity activity, int flag, String shareId, String extraData, Bitmap bitmap,
                                   int shareType) {
        ShareUtils.ShareContent shareContent = new ShareUtils.ShareContent();
        // The argument named extraData becomes picUrl, and shareId becomes shareContent.extraData.
        // That field is the id reportImageShare sends, and its emptiness decides whether reporting
        // happens.
        shareContent.picUrl = extraData;
        shareContent.bitmap = bitmap;
        shareContent.flags = flag;
        shareContent.extraData = shareId;
        shareContent.isActivityShare = true;
        dispatchImageShare(activity, shareContent, shareType, null);
    }

    /**
     * Same field mapping as shareBitmap, with title and url in place of a bitmap, and also routed
     * through dispatchImageShare.
     */
    public static void shareLink(Activity activity, int flag, String shareId, String extraData, String title, String url,
                                 int shareType) {
        ShareUtils.ShareContent shareContent = new ShareUtils.ShareContent();
        shareContent.picUrl = extraData;
        shareContent.title = title;
        shareContent.url = url;
        shareContent.flags = flag;
        shareContent.extraData = shareId;
        shareContent.isActivityShare = true;
        dispatchImageShare(activity, shareContent, shareType, null);
    }

    /**
     * 分享图片分发
     */
    private static void dispatchImageShare(final Activity activity, final ShareUtils.ShareContent shareContent, int shareType, final ShareListener listener) {
        // Numbering differs from dispatchShare: 0 WeChat timeline, 1 WeChat friend, 2 QQ, 3 Weibo,
        // 4 QQ zone; other values share nothing. WeChat results are checked as in dispatchShare,
        // but reporting goes through reportImageShare and depends on extraData.
        switch (shareType) {
            case 0:  // 微信朋友圈
                WeiXinShareBean weiXinShareBean = new WeiXinShareBean();
                weiXinShareBean.setBitmap(shareContent.bitmap);

                shareImageWeixinTimeline(activity, weiXinShareBean, new IResponseListener() {
                    @Override
                    public void onResult(int retCode, String result) {
                        // 上报图片分享统计
                        if (retCode == 12) {
                            if (!TextUtils.isEmpty(shareContent.extraData)) {
                                reportImageShare(activity, shareContent, true);
                            }
                        } else if (retCode == 13) {
                            ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.weixin_not_install));
                        }
                    }
                });
                break;
            case 1:  // 微信好友
                shareContent.channel = "wechat";
                WeiXinShareBean weiXinShareBean1 = new WeiXinShareBean();
                weiXinShareBean1.setBitmap(shareContent.bitmap);
                shareImageWeixin(activity, weiXinShareBean1, new IResponseListener() {
                    @Override
                    public void onResult(int retCode, String result) {
                        // 上报图片分享统计
                        if (retCode == 12) {
                            if (!TextUtils.isEmpty(shareContent.extraData)) {
                                reportImageShare(activity, shareContent, true);
                            }
                        } else if (retCode == 13) {
                            ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.weixin_not_install));
                        }
                    }
                });
                break;
            case 4: // QQ空间
                QQZoneShareBean zoneShareBean = new QQZoneShareBean();
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(shareContent.picUrl);
                zoneShareBean.setImageUrls(imageUrls);
                zoneShareBean.setTitle(shareContent.title);
                zoneShareBean.setUrl(shareContent.url);
                shareContent.channel = "qqzone";
                // As in dispatchShare, the report is sent before sharing and always with success
                // true.
                reportImageShare(activity, shareContent, true);
                shareImageToQZone(activity, zoneShareBean, listener);
                break;
            case 2: // QQ
                QQShareBean qqShareBean = new QQShareBean();
                // For QQ only the image path is set; no title, description or URL is passed.
                qqShareBean.setLocalImgUrl(shareContent.picUrl);
                shareContent.channel = "qq";
                reportImageShare(activity, shareContent, true);
                shareImageToQQ(activity, qqShareBean, listener);
                break;
            case 3: // 微博
                shareContent.channel = "weibo";
                reportImageShare(activity, shareContent, true);

                // Only the picture and the activity flag go to the Weibo screen; no title, text or
                // URL is passed.
                WeiBoShareEntity weiBoShareEntity = new WeiBoShareEntity();
                weiBoShareEntity.sharePicUrl = shareContent.picUrl;
                weiBoShareEntity.isShareActivity = shareContent.isActivityShare;
                SinaWeiBoShareActivity.launch(activity, weiBoShareEntity);
                break;
        }
    }

    /**
     * 文章 分享统计
     */
    private static void reportArticleShare(Activity activity, ShareUtils.ShareContent shareContent, boolean isShareSuccess) {
        // Skips entirely when articleId is empty, so shares of content without an article id leave
        // no statistics.
        if (!TextUtils.isEmpty(shareContent.articleId)) {
            ReadStatUploader.getInstance().reportShare(activity, shareContent.articleId, shareContent.channel, isShareSuccess);
        }
    }

    // 公共分享统计
    public static void reportShare(Activity activity, int platform, String id, String shareChannelId, boolean shareSuccess) {
        // Forwards a report for any id and platform value straight to ReadStatUploader, with no
        // empty check.
        ReadStatUploader.getInstance().reportQrCodeShare(activity, platform, id, shareChannelId, shareSuccess);
    }

    /**
     * 图片 分享统计
     */
    private static void reportImageShare(Activity activity, ShareUtils.ShareContent shareContent, boolean isShareSuccess) {
        if (!TextUtils.isEmpty(shareContent.extraData)) {
            // flags, set by shareBitmap or shareLink, is sent as the platform argument, and
            // extraData as the id.
            ReadStatUploader.getInstance().reportQrCodeShare(activity, shareContent.flags, shareContent.extraData, shareContent.channel, isShareSuccess);
        }
    }

    /**
     * Callback for the QQ and Weibo helpers; notifyShareResult calls at most one of these per SDK
     * result.
     */
    public interface ShareListener {
        void onSuccess();

        void onError();

        void onCancel();
    }

    /**
     * 注册微博APP
     */
    public static void registerWeibo(Activity context, Bundle savedInstanceState) {
        // Creates and registers the Weibo API and keeps it in weiboApi for handleWeiboIntent, so
        // this must run before any Weibo response is handled.
        weiboApi = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();

        if (savedInstanceState != null) {
            // The activity must implement IWeiboHandler.Response or the cast throws
            // ClassCastException; the launching intent is handled here only when the activity is
            // being recreated.
            weiboApi.handleWeiboResponse(context.getIntent(), (IWeiboHandler.Response) context);
        }
    }

    /**
     * 处理intent响应
     */
    public static void handleWeiboIntent(Activity context, Intent intent) {
        // Does nothing until registerWeibo has run at least once; weiboApi is static, so it keeps
        // the API from the last activity that registered.
        if (weiboApi != null) {
            weiboApi.handleWeiboResponse(intent, (IWeiboHandler.Response) context);
        }
    }

    /**
     * 发送分享成功广播
     */
    public static void sendShareBroadcast(Context context) {
        Intent intent = new Intent();
        // Receivers for this action learn that an activity share succeeded; onShareResp sends it
        // for ERR_OK activity shares.
        intent.setAction("com.cn21.breaking.news.activity.share.broadcast");
        context.sendBroadcast(intent);
    }

    public static void postShare(String id){
        BusProvider.share(id);
    }

    /**
     * Maps result codes: 1 calls onSuccess, 3 calls onError and 2 calls onCancel; any other code,
     * or a null listener, produces no callback.
     */
    private static void notifyShareResult(Context context, int platform, int retCode, ShareListener listener) {
        switch (retCode) {
            case 1:
                if (listener != null) {
                    listener.onSuccess();
                }
                break;
            case 3:
                if (listener != null) {
                    listener.onError();
                }
                break;
            case 2:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }

}
