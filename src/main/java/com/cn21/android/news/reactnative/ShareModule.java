/*
 * Exposes share actions to JavaScript under the name RNShareModule. Most methods copy title,
 * content, URL and picture fields from the JavaScript map into a share bean and hand it to
 * ShareHelper. The listener passed along shows toasts, records UEDAgent events, sends a broadcast
 * or reports a score, depending on the result. shareToWeiBo instead launches
 * SinaWeiBoShareActivity with an entity. showShareDialog builds a signed join link with
 * SignUtil.encrypt and opens the share dialog, and shareToWeiXinMini shares fixed content without
 * reading any map.
 */
package com.cn21.android.news.reactnative;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.ScoreManager;
import com.cn21.android.news.model.WeiBoShareEntity;
import com.cn21.android.news.ui.main.SinaWeiBoShareActivity;
import com.cn21.android.news.utils.ActionConstants;
import com.cn21.android.news.utils.ShareHelper;
import com.cn21.android.news.utils.ShareUtils;
import com.cn21.android.news.utils.SignUtil;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.WebUrls;
import com.cn21.share.bean.QQShareBean;
import com.cn21.share.bean.QQZoneShareBean;
import com.cn21.share.bean.WeiXinShareBean;
import com.cn21.share.factory.IResponseListener;
import com.cn21.ued.apm.util.UEDAgent;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;

public class ShareModule extends ReactContextBaseJavaModule {

    /**
     * Keys read from the JavaScript map; the JavaScript caller must send values under these exact
     * names.
     */
    private static final String ARTICLE_ID = "articleId";
    private static final String SHARE_CONTENT = "shareContent";
    private static final String SHARE_PICURL = "sharePicUrl";
    private static final String SHARE_TITLE = "shareTitle";
    private static final String SHARE_URL = "shareUrl";
    private static final String IS_ACTIVITY_SHARE = "isActivityShare";


    public static final String MODULE_NAME = "RNShareModule";

    /**
     * Kept as the React context so listeners running after the call can still reach the current
     * activity, resources and toasts.
     */
    private ReactApplicationContext mContext;

    public ShareModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void shareToQQ(final ReadableMap map) {
        QQShareBean bean = new QQShareBean();
        bean.setDescription(map.getString(SHARE_CONTENT));
        bean.setTitle(map.getString(SHARE_TITLE));
        bean.setUrl(map.getString(SHARE_URL));
        bean.setImageUrl(map.getString(SHARE_PICURL));
        // shareToQQ gets the current activity, which can be null if none is attached.
        ShareHelper.shareToQQ(mContext.getCurrentActivity(), bean, new ShareHelper.ShareListener() {
            @Override
            public void onSuccess() {
                // On success with an article id, a success toast and the articleDetail_shareTotal
                // event follow. With no id and no activity share, me_shareToFriends is recorded.
                // With no id but an activity share, neither event is recorded.
                if(!TextUtils.isEmpty(map.getString(ARTICLE_ID))) {
                    ToastUtils.showShortToast(mContext, mContext.getResources().getString(R.string.share_success));
                    //UEDAgent
                    UEDAgent.trackCustomKVEvent(mContext, "articleDetail_shareTotal", null, null);
                } else if(TextUtils.isEmpty(map.getString(ARTICLE_ID)) && !map.getBoolean(IS_ACTIVITY_SHARE)) {
                    UEDAgent.trackCustomKVEvent(mContext, "me_shareToFriends", null, null);
                }
                //活动分享
                if(map.getBoolean(IS_ACTIVITY_SHARE)) {
                    ShareHelper.sendShareBroadcast(mContext);
                }
                // Posted on every success, even when articleId is empty; the shareToQZone listener
                // does not make this call.
                ShareHelper.postShare(map.getString(ARTICLE_ID));
            }

            @Override
            public void onError() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @ReactMethod
    public void shareToQZone(final ReadableMap map) {
        QQZoneShareBean bean = new QQZoneShareBean();
        // The single picture URL is wrapped in a list because this bean takes a list of images.
        ArrayList<String> imgUrls = new ArrayList<>();
        imgUrls.add(map.getString(SHARE_PICURL));
        bean.setDescription(map.getString(SHARE_CONTENT));
        bean.setImageUrls(imgUrls);
        bean.setTitle(map.getString(SHARE_TITLE));
        bean.setUrl(map.getString(SHARE_URL));
        // Success handling matches shareToQQ except that ShareHelper.postShare is not called.
        ShareHelper.shareToQZone(mContext.getCurrentActivity(), bean, new ShareHelper.ShareListener() {
            @Override
            public void onSuccess() {
                if(!TextUtils.isEmpty(map.getString(ARTICLE_ID))) {
                    ToastUtils.showShortToast(mContext, mContext.getResources().getString(R.string.share_success));
                    //UEDAgent
                    UEDAgent.trackCustomKVEvent(mContext, "articleDetail_shareTotal", null, null);
                } else if(TextUtils.isEmpty(map.getString(ARTICLE_ID)) && !map.getBoolean(IS_ACTIVITY_SHARE)) {
                    UEDAgent.trackCustomKVEvent(mContext, "me_shareToFriends", null, null);
                }
                //活动分享
                if(map.getBoolean(IS_ACTIVITY_SHARE)) {
                    ShareHelper.sendShareBroadcast(mContext);
                }

            }

            @Override
            public void onError() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @ReactMethod
    public void shareToWeixin(final ReadableMap map) {
        WeiXinShareBean bean = new WeiXinShareBean();
        bean.setDescription(map.getString(SHARE_CONTENT));
        bean.setUrl(map.getString(SHARE_URL));
        // The thumbnail is the bundled launcher bitmap; SHARE_PICURL is not read by this method.
        bean.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher_share));
        bean.setTitle(map.getString(SHARE_TITLE));
        // Takes the module context rather than an activity, unlike shareToQQ and shareToQZone.
        ShareHelper.shareWeixinWebPage(mContext, bean, new IResponseListener() {
            @Override
            public void onResult(int result, String str) {
                // Only result 13 produces feedback here, the not-installed toast.
                if(result == 12) {
                    if(!TextUtils.isEmpty(map.getString(ARTICLE_ID))) {
                    }

                } else if(result == 13) {
                    ToastUtils.showShortToast(mContext, mContext.getResources().getString(R.string.weixin_not_install));
                }
            }
        });
    }


    @ReactMethod
    public void shareToWeiXinFriends(final ReadableMap map) {
        // Empty content falls back to the title: content "" with title "Tips" gives the
        // description "Tips".
        String DESC = TextUtils.isEmpty(map.getString(SHARE_CONTENT)) ? map.getString(SHARE_TITLE) : map.getString(SHARE_CONTENT);
        WeiXinShareBean bean = new WeiXinShareBean();
        bean.setDescription(DESC);
        bean.setUrl(map.getString(SHARE_URL));
        bean.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher_share));
        bean.setTitle(map.getString(SHARE_TITLE));
        ShareHelper.shareWeixinWebPageTimeline(mContext, bean, new IResponseListener() {
            @Override
            public void onResult(int result, String str) {
                // Result 12 with an article id reports SHARE_SOCIALCIRCLE to ScoreManager with 2
                // and the id; the callback's outcome is not used.
                if(result == 12) {
                    if(!TextUtils.isEmpty(map.getString(ARTICLE_ID))) {
                        ScoreManager.doScoreWithObject(mContext, ActionConstants.SHARE_SOCIALCIRCLE, 2, map.getString(ARTICLE_ID), new ScoreManager.ScoreCallback() {
                            @Override
                            public void callBackResult(int taskId, int status, String msg) {

                            }
                        });
                    }

                } else if(result == 13) {
                    ToastUtils.showShortToast(mContext, mContext.getResources().getString(R.string.weixin_not_install));
                }
            }
        });
    }


    @ReactMethod
    public void shareToWeiBo(final ReadableMap map) {
        WeiBoShareEntity entity = new WeiBoShareEntity();
        // The entity goes to SinaWeiBoShareActivity.launch, so there is no listener, toast or
        // event here.
        entity.articleId = map.getString(ARTICLE_ID);
        entity.shareContent = map.getString(SHARE_CONTENT);
        entity.sharePicUrl = map.getString(SHARE_PICURL);
        // The from_kanjian string is appended to the title; a null title becomes the text "null"
        // followed by it.
        entity.shareTitle = map.getString(SHARE_TITLE)
                + mContext.getString(R.string.from_kanjian);
        entity.shareUrl = map.getString(SHARE_URL);
        // Always marked as not an activity share, whatever isActivityShare the map holds.
        entity.isShareActivity = false;
        //微博分享
        SinaWeiBoShareActivity.launch(mContext, entity);
    }

    @ReactMethod
    public void shareToWeiXinMini() {
        // Built only from fixed strings and resources, so every call shares the same content.
        WeiXinShareBean transactionBean = new WeiXinShareBean();
        transactionBean.setDescription(mContext.getResources().getString(R.string.recommend_to_friends_content));
        transactionBean.setUrl("http://app.example");
        transactionBean.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher_share));
        transactionBean.setTitle("看荐");
        transactionBean.setLocalResImg(R.mipmap.ic_launcher_share);
        transactionBean.setLocalResImgSize(100);
        transactionBean.setUserName("YOUR_MINI_PROGRAM_ID");
        transactionBean.setWebpageUrl("http://www.portal.example");
        transactionBean.setPath("/pages/circleDetail/circleDetail?id=77cac0c99d98b03d");
        ShareHelper.shareWeixinMini(mContext, transactionBean, new IResponseListener() {
            @Override
            public void onResult(int result, String str) {
                if(result == 13) {
                    ToastUtils.showShortToast(mContext, mContext.getResources().getString(R.string.weixin_not_install));
                }
            }
        });
    }

    /**
     * 群分享
     */
    @ReactMethod
    public void showShareDialog(final ReadableMap map) {
        // Example: listId "42" at time 1000 gives "timestamp=1000&listId=42", which is encrypted
        // and appended to markListJoinUrl as encryptParams. The timestamp changes each call, so
        // each link differs.
        String shareParams = "timestamp=" + System.currentTimeMillis() + "&listId=" + map.getString("listId");
        ShareUtils.ShareContent shareContent = new ShareUtils.ShareContent();
        shareContent.bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher_share);
        // The invitation title combines nickName and listName from the map; a missing value
        // appears as "null" in the text.
        shareContent.title = map.getString("nickName") + "邀请您成为「" + map.getString("listName") + "」圈子的成员";
        shareContent.url = WebUrls.markListJoinUrl + "?encryptParams=" + SignUtil.encrypt(shareParams, SignUtil.KEY);
        shareContent.picUrl = map.getString("imgUrl");
        shareContent.content = "看荐，有料的轻知识分享";

        System.out.println("shareUrl==>" + shareContent.url);
        // Opens the dialog on the current activity with the assembled content.
        ShareUtils.showShareDialog(mContext.getCurrentActivity(), 1, shareContent);
    }
}
