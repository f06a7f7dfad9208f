/*
 * Routes a share request to WeChat. A single shared instance creates and registers the SDK handle
 * the first time it is used. shareToWX then checks, in order, network access, whether WeChat is
 * installed and, for type 2, whether the client is new enough, before passing the raw JSON and the
 * type to WXEntryActivity. With no network or a client that is too old it only shows a toast. If
 * WeChat is missing it opens a download page in a browser instead.
 */
package com.cn21.android.news.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.utils.SingletonBase;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.weibohui.utils.HttpUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信客户端信息分享
 */
public class ShareToWeiXin extends SingletonBase {

	// 微信开放平台,申请成功后获得的app id 和app key
	private static final String API_ID = "YOUR_WX_APP_ID";
	private static final String App_Key = "YOUR_WX_APP_KEY";
	
	//调用接口最低版本
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	private IWXAPI wxapi = null;

	/**
	 * Holder idiom: the instance is built on the first getInstance call, and the JVM's class
	 * initialization makes that construction happen once even across threads.
	 */
	private static class SingletonHolder {
		private static ShareToWeiXin instance = new ShareToWeiXin();
	}

	public static ShareToWeiXin getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Registers the app id once, when the singleton is created, so every later shareToWX call uses
	 * a handle that is already registered.
	 */
	protected ShareToWeiXin() {
		super(true);
		//实例化
		wxapi = WXAPIFactory.createWXAPI(AppApplication.getAppContext(), API_ID);
		wxapi.registerApp(API_ID);
	}

	public void shareToWX(String jsonStr, int type, Context context) {
		if(!HttpUtil.isNetWorkConnected(AppApplication.getAppContext())){
			ToastUtil.showShortToast(AppApplication.getAppContext(), AppApplication.getAppContext().getString(R.string.msg_5));
		}else{
			if(!wxapi.isWXAppInstalled()){
				ToastUtil.showShortToast(AppApplication.getAppContext(), "未安装微信");
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://weixin.qq.com");
				intent.setData(content_url);
				// The cast below needs context to be an Activity; a ClassCastException there, like
				// a failed startActivity, is caught and only logged.
				try {
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (type == 2 && (wxapi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION)){
				ToastUtil.showShortToast(AppApplication.getAppContext(), "版本太低不支持分享到朋友圈！");
			}else {
				// The JSON is not parsed here; WXEntryActivity gets it unchanged under the extra
				// jsonStr, together with shareType.
				Intent intent = new Intent(context, WXEntryActivity.class);
				intent.putExtra("jsonStr", jsonStr);
				intent.putExtra("shareType", type);
				context.startActivity(intent);
			}
		};
	}

	public boolean isWXAppInstalled() {
		return true;
	}
}
