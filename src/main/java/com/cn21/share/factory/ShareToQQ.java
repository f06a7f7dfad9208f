/*
 * Wraps the Tencent QQ SDK to log in, log out, fetch the user's profile and share web pages or
 * images to QQ friends or Qzone. Each public call stores the caller's listener in
 * mResponseListener and recreates mTencent from the bean's app id, so the shared IUiListener
 * fields report to whichever call ran last. Login saves token, expiry and openid in the "QQ"
 * preferences file, which getUserInfo reads back to rebuild the session and logout blanks. Qzone
 * shares go through a worker thread that posts the Bundle to handler, which calls shareToQzone.
 * Every outcome reaches the caller as an integer code through IResponseListener.onResult.
 */
package com.cn21.share.factory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cn21.share.bean.QQShareBean;
import com.cn21.share.bean.QQZoneShareBean;
import com.cn21.share.bean.ShareBean;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ShareToQQ implements IShare{

	private Tencent mTencent;
	private UserInfo mInfo;
	private Activity mActivity;
	private IResponseListener mResponseListener;

	/**
	 * A Handler built without a Looper binds to the thread that constructs this object, so that
	 * thread needs a Looper; handleMessage reads mTencent and mActivity when the message is
	 * delivered, so they must already be set by the share method that queued it.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			mTencent.shareToQzone(mActivity, (Bundle)msg.obj, qZoneShareListener);
		}
	};

	/**
	 * Serves both Qzone and QQ-friend shares, turning the SDK's three outcomes into codes 1, 2 and
	 * 3.
	 */
	IUiListener qZoneShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if(mResponseListener != null){
				mResponseListener.onResult(2, "");   // 分享取消
			}
		}
		@Override
		public void onError(UiError e) {
			if(mResponseListener != null){
				// The SDK's errorDetail text is passed on as the result message.
				mResponseListener.onResult(3, e.errorDetail);   // 分享失败
			}
		}
		@Override
		public void onComplete(Object response) {
			if( mResponseListener != null){
				mResponseListener.onResult(1, "");   // 分享成功
			}
		}
	};

	@Override
	public void login(Context context, ShareBean shareParamsBean,IResponseListener responseListener) {
		// The listener is stored before validation, so it is already replaced even when this call
		// then throws.
		mResponseListener = responseListener;
		if(context instanceof Activity){
			mActivity = (Activity) context;
		}
		else{
			throw new ClassCastException("需要Activity类");
		}
		// Validation runs before Constants is written, so a rejected bean leaves the previous app
		// id and key in place.
		if(shareParamsBean == null||TextUtils.isEmpty(shareParamsBean.getAppId())||TextUtils.isEmpty(shareParamsBean.getAppKey())){
			throw new ParamNullException("ShareBean 中的 appid 、 appkey 不得为空");
		}
		Constants.QQ_APP_ID = shareParamsBean.getAppId();
		Constants.QQ_APP_KEY = shareParamsBean.getAppKey();
		mTencent = Tencent.createInstance(Constants.QQ_APP_ID, mActivity);	
		// The scope "all" requests every permission; the result arrives in loginListener, whose
		// onComplete saves the token and then reports code 4.
		mTencent.login(mActivity, "all", this.loginListener);
	}

	/**
	 * Overrides only the doComplete hook, so the success, error and cancel codes still come from
	 * BaseUiListener.
	 */
	IUiListener loginListener = new BaseUiListener(){
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
		}
	};

	@Override
	public void logout(Context context, ShareBean shareParamsBean,IResponseListener responseListener) {
		mResponseListener = responseListener;
		if(shareParamsBean == null||TextUtils.isEmpty(shareParamsBean.getAppId())||TextUtils.isEmpty(shareParamsBean.getAppKey())){
			throw new ParamNullException("ShareBean 中的 appid 、 appkey等不得为空");
		}
		Constants.QQ_APP_KEY = shareParamsBean.getAppKey();
		Constants.QQ_APP_ID = shareParamsBean.getAppId();
		mTencent = Tencent.createInstance(Constants.QQ_APP_ID, context);
		mTencent.logout(context); 
		SharedPreferences settingSP = context.getSharedPreferences("QQ", context.MODE_PRIVATE);
		Editor editor = settingSP.edit();
		// Keys are overwritten with empty strings rather than removed; getUserInfo treats an empty
		// value as not logged in.
		editor.putString("token", "");
		editor.putString("expires", "");
		editor.putString("openId", "");
		editor.commit();
		if(mResponseListener != null){
			// Code 7 is reported unconditionally once the cleared values are committed.
			mResponseListener.onResult(7, "");   // 注销成功
		}
	}

	@Override
	public void getUserInfo(Context context, ShareBean shareParamsBean, IResponseListener responseListener) {
		mResponseListener = responseListener;
		if(shareParamsBean == null||TextUtils.isEmpty(shareParamsBean.getAppId())||TextUtils.isEmpty(shareParamsBean.getAppKey())){
			throw new ParamNullException("ShareBean 中的 appid 、 appkey等不得为空");
		}
		Constants.QQ_APP_ID = shareParamsBean.getAppId();
		Constants.QQ_APP_KEY = shareParamsBean.getAppKey();
		mTencent = Tencent.createInstance(Constants.QQ_APP_ID, context);	
		SharedPreferences settingSP = context.getSharedPreferences("QQ", context.MODE_PRIVATE);
		String token = settingSP.getString("token","");
		String expires = settingSP.getString("expires","");
		String openId = settingSP.getString("openId", "");
		if(TextUtils.isEmpty(token)||TextUtils.isEmpty(expires)||TextUtils.isEmpty(openId)){
			if(mResponseListener != null){
				mResponseListener.onResult(11, "需要先登录");   // 需要登录
			}
		}else{
			// Restoring token and openid on the new Tencent instance is what lets updateUserInfo
			// build a valid QQToken.
			mTencent.setAccessToken(token, expires);
			mTencent.setOpenId(openId);
			updateUserInfo(context);
		}
	}

	@Override
	@Deprecated
	public void shareText(Context context, ShareBean shareParamsBean, boolean isShareToQzone, IResponseListener responseListener) {
	}

	@Override
	public void shareWebPage(Context context, ShareBean shareParamsBean, boolean isShareToQzone, IResponseListener responseListener) {
		mResponseListener = responseListener;
		if(context instanceof Activity){
			mActivity = (Activity) context;
		}
		else{
			throw new ClassCastException();
		}
		if(isShareToQzone){	
			// A null bean fails instanceof, so null is rejected here with ClassCastException
			// before the null check below runs.
			if(shareParamsBean instanceof QQZoneShareBean){				
			}else{
				throw new ClassCastException("需要QQZoneShareBean类");
			}
			QQZoneShareBean qZoneShareParamsBean = (QQZoneShareBean) shareParamsBean;
			if(qZoneShareParamsBean == null||TextUtils.isEmpty(qZoneShareParamsBean.getAppId())||TextUtils.isEmpty(qZoneShareParamsBean.getTitle())||TextUtils.isEmpty(qZoneShareParamsBean.getDescription())||TextUtils.isEmpty(qZoneShareParamsBean.getUrl())){
				throw new ParamNullException("ShareBean 中的 appid 、title等不得为空");
			}
			Constants.QQ_APP_ID = qZoneShareParamsBean.getAppId();
			mTencent = Tencent.createInstance(Constants.QQ_APP_ID, context);
			Bundle params = new Bundle();
			params.putString("title", qZoneShareParamsBean.getTitle());
			params.putString("targetUrl",qZoneShareParamsBean.getUrl());
			params.putString("summary",qZoneShareParamsBean.getDescription());	
			params.putInt("req_type", 1);
			// Qzone takes a list of image urls, whereas the QQ branch sends one imageUrl and omits
			// the key when it is empty.
			params.putStringArrayList("imageUrl",qZoneShareParamsBean.getImageUrls());
			doShareToQzone(params);
		}else{
			if(shareParamsBean instanceof QQShareBean){				
			}else{
				throw new ClassCastException("需要QQShareBean类");
			}
			QQShareBean qqShareParamsBean = (QQShareBean) shareParamsBean;
			if(qqShareParamsBean == null||TextUtils.isEmpty(qqShareParamsBean.getAppId())||TextUtils.isEmpty(qqShareParamsBean.getTitle())||TextUtils.isEmpty(qqShareParamsBean.getUrl())){
				throw new ParamNullException("ShareBean 中的 appid 、title等不得为空");
			}
			Constants.QQ_APP_ID = qqShareParamsBean.getAppId();
			mTencent = Tencent.createInstance(Constants.QQ_APP_ID, context);
			final Bundle params = new Bundle();
			params.putString("title", qqShareParamsBean.getTitle());
			params.putString("targetUrl",qqShareParamsBean.getUrl());	
			params.putString("summary", qqShareParamsBean.getDescription());
			if(!TextUtils.isEmpty(qqShareParamsBean.getImageUrl())){
				params.putString("imageUrl", qqShareParamsBean.getImageUrl());
			}
			params.putInt("req_type", 1);
			params.putInt("cflag", 0);
			mTencent.shareToQQ(mActivity, params, this.qZoneShareListener);
		}
	}

	@Override
	public void shareImage(Context context, ShareBean shareParamsBean, boolean isShareToQzone, IResponseListener responseListener) {
		mResponseListener = responseListener;
		if(context instanceof Activity){
			mActivity = (Activity) context;
		}
		else{
			throw new ClassCastException();
		}
		if(isShareToQzone){//分享图片内容到Qzone
			if(shareParamsBean instanceof QQZoneShareBean){	
			}else{
				throw new ClassCastException("需要QQZoneShareBean类");
			}
			QQZoneShareBean qZoneShareParamsBean = (QQZoneShareBean) shareParamsBean;
			if(qZoneShareParamsBean == null||TextUtils.isEmpty(qZoneShareParamsBean.getAppId())||TextUtils.isEmpty(qZoneShareParamsBean.getTitle())||TextUtils.isEmpty(qZoneShareParamsBean.getUrl())){
				throw new ParamNullException("ShareBean 中的 appid 、title等不得为空");
			}
			Constants.QQ_APP_ID = qZoneShareParamsBean.getAppId();
			mTencent = Tencent.createInstance(Constants.QQ_APP_ID, context);
			final Bundle params = new Bundle();
			params.putString("title", qZoneShareParamsBean.getTitle());
			params.putString("targetUrl",qZoneShareParamsBean.getUrl());		
			params.putInt("req_type", 1);
			params.putStringArrayList("imageUrl",qZoneShareParamsBean.getImageUrls());
			doShareToQzone(params);
		}else{//分享本地图片到QQ
			if(shareParamsBean instanceof QQShareBean){	
			}else{
				throw new ClassCastException("需要QQShareBean类");
			}
			QQShareBean qqShareParamsBean = (QQShareBean) shareParamsBean;
			if(qqShareParamsBean == null||TextUtils.isEmpty(qqShareParamsBean.getAppId())){
				throw new ParamNullException("ShareBean 中的 appid 、title等不得为空");
			}
			Constants.QQ_APP_ID = qqShareParamsBean.getAppId();
			mTencent = Tencent.createInstance(Constants.QQ_APP_ID, context);
			final Bundle params = new Bundle();
			params.putInt("req_type", 5);
			// The path comes from the base ShareBean getter, so it is read without the QQShareBean
			// cast and is not checked for emptiness.
			params.putString("imageLocalUrl", shareParamsBean.getLocalImgUrl());
			mTencent.shareToQQ(mActivity, params, this.qZoneShareListener);
		}
	}
	
	//在子线程中发消息，由handler分享到QQ空间
	private void doShareToQzone(final Bundle params) {
		// The thread only posts the message, so the caller returns before the Qzone share begins
		// on the handler's thread.
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.obj = params;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	//存入token openId 
	private  void initOpenidAndToken(JSONObject values) {
		// getString throws if any key is missing; the catch discards that, and BaseUiListener
		// still reports code 4 afterwards.
		try {
			String token = values.getString("access_token");
			String expires = values.getString("expires_in");
			String openId  = values.getString("openid");
			
			SharedPreferences settingSP = mActivity.getSharedPreferences("QQ", mActivity.MODE_PRIVATE);
			Editor editor = settingSP.edit();
			editor.putString("token", token);
			editor.putString("expires", expires);
			editor.putString("openId", openId);
			editor.commit();

			// A second file, TOKENSP, receives openid and token under different key names and no
			// expiry.
			SharedPreferences sp = mActivity.getSharedPreferences("TOKENSP", Activity.MODE_PRIVATE);
			Editor ed = sp.edit();
			ed.putString("qq_openid",openId);
			ed.putString("qq_accesstoken",token);
			ed.commit();
		} catch (Exception e) {}
	}

	private void updateUserInfo(final Context context) {
		// When the session is not valid no request is made, and no result code reaches the caller;
		// onError and onCancel below are also silent.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onComplete(Object response) {
					JSONObject jsonObject = (JSONObject) response;
					if(mResponseListener != null){
						// The profile is passed on as its raw JSON text with code 10.
						mResponseListener.onResult(10, jsonObject.toString());   // 获取用户信息成功
					}
				}
				@Override
				public void onError(UiError e) {
				}
				@Override
				public void onCancel() {
				}
			};
			// The QQToken carries the token and openid restored in getUserInfo, which is what
			// scopes this request to that user.
			mInfo = new UserInfo(context, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	@Override
	public IUiListener getIUiListener() {
		// Hands out the same listener used by login, so a result routed through it saves the token
		// and reports code 4 in the same way.
		return loginListener;
	}

	@Override
	public void getUserInfoViaToken(Context context,
			ShareBean shareParamsBean,
			IResponseListener responseListener) {
		
	}

	@Override
	public void shareWXMini(Context context, ShareBean shareParamsBean,
			IResponseListener responseListener) {
		
	}
	
	
	
	/**
	 * A null or empty JSON response returns without any callback; otherwise the doComplete hook
	 * runs before code 4 is reported, so stored credentials exist by the time the caller hears of
	 * success.
	 */
	private class BaseUiListener implements IUiListener {	
		@Override
		public void onComplete(Object response) {
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete((JSONObject)response);
			if(mResponseListener != null){
				mResponseListener.onResult(4, "");   // 登录成功
			}
		}	
		protected void doComplete(JSONObject values) {	
		}
		@Override
		public void onError(UiError e) {
			if(mResponseListener != null){
				mResponseListener.onResult(6, e.errorDetail);   // 登录失败
			}
		}	
		@Override
		public void onCancel() {
			if(mResponseListener != null){
				mResponseListener.onResult(5, "");   // 登录取消
			}
		}
	}

}
