/*
 * Implements the IShare operations on top of the WeChat open SDK. login sends an auth request, the
 * getUserInfo methods build token URLs and hand them to background tasks, logout clears stored
 * credentials, and the share methods wrap a ShareBean's content in a WeChat media message and send
 * it. Each method that creates an IWXAPI first writes the bean's app id into the static Constants
 * fields, then registers the API under that id. getUserInfo and logout share state through the
 * private "WEIXIN" SharedPreferences file.
 */
package com.cn21.share.factory;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cn21.share.bean.ShareBean;
import com.cn21.share.bean.WeiXinShareBean;
import com.cn21.share.task.LoadWeiXinUserInfo;
import com.cn21.share.task.LoadWeiXinUserInfoViaToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ShareToWeixin implements IShare {

	@Override
	public void login(Context mContext, ShareBean shareBean, IResponseListener listener) {
		// Rejects a missing bean or an empty app id or key before any global state changes; the
		// listener is not part of this check.
		if (shareBean == null || TextUtils.isEmpty(shareBean.getAppId()) || TextUtils.isEmpty(shareBean.getAppKey())) {
			throw new ParamNullException("ShareBean 中的 appid等不得为空");
		}
		// These static fields are overwritten on every call, so the bean used last sets the id and
		// key for any later reader of Constants.
		Constants.WEIXIN_APP_ID = shareBean.getAppId();
		Constants.WEIXIN_APP_KEY = shareBean.getAppKey();
		
		// A new API object is created on each call and registered under the same id before it is
		// queried, so each request goes out under this bean's app id.
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, Constants.WEIXIN_APP_ID, false);
		api.registerApp(Constants.WEIXIN_APP_ID);
		
		// Without WeChat installed, no auth request is sent: the listener gets code 13 and the
		// method returns.
		if(!api.isWXAppInstalled()) {
			listener.onResult(13, "");
			return;
		}
		
		// The auth request only asks the WeChat app to start authorization; nothing here waits for
		// the reply, and the listener hears nothing on this path.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo";
		api.sendReq(req);
	}

	@Override
	public void getUserInfo(Context mContext, ShareBean shareBean, IResponseListener listener) {
		// Unlike login, a null listener is rejected up front, since it is passed straight to the
		// background task.
		if (shareBean == null ||TextUtils.isEmpty(shareBean.getAppId()) || TextUtils.isEmpty(shareBean.getAppKey()) || listener == null) {
			throw new ParamNullException("ShareBean 中的 appid等不得为空");
		}
		Constants.WEIXIN_APP_ID = shareBean.getAppId();
		Constants.WEIXIN_APP_KEY = shareBean.getAppKey();
	       
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		// Both values default to empty strings, so a missing entry behaves the same as one cleared
		// by logout.
		SharedPreferences sp = mContext.getSharedPreferences("WEIXIN", Context.MODE_PRIVATE);
		String code = sp.getString("code", "");
		String refreshtoken = sp.getString("refreshtoken", "");
		String url = "";
		// With no stored refresh token, the URL exchanges the code for a token and carries the
		// secret. With a refresh token, it targets the refresh endpoint and leaves out both secret
		// and code. Map order is kept, for example
		// appid=...&grant_type=refresh_token&refresh_token=...
		if("".equals(refreshtoken)) {
			map.put("appid", Constants.WEIXIN_APP_ID);
			map.put("secret", Constants.WEIXIN_APP_KEY);
			map.put("code", code);
			map.put("grant_type", "authorization_code");
			String requestUrl = getUrl(map);
			url = Constants.WEIXIN_TOKEN_URL + requestUrl;
		}else {
			map.put("appid", Constants.WEIXIN_APP_ID);
			map.put("grant_type", "refresh_token");
			map.put("refresh_token", refreshtoken);
			String requestUrl = getUrl(map);
			url = Constants.WEIXIN_REFRESH_TOKEN_URL + requestUrl;
		}
		// LoadWeiXinUserInfo receives the finished URL and the listener; this method returns
		// without waiting.
		new LoadWeiXinUserInfo(mContext, url, listener).execute();
	}
	
	@Override	
	public void getUserInfoViaToken(Context mContext, ShareBean shareBean, IResponseListener listener) {
		if (shareBean == null ||TextUtils.isEmpty(shareBean.getAppId()) || TextUtils.isEmpty(shareBean.getAppKey()) || listener == null) {
			throw new ParamNullException("ShareBean 中的 appid等不得为空");
		}
		Constants.WEIXIN_APP_ID = shareBean.getAppId();
		Constants.WEIXIN_APP_KEY = shareBean.getAppKey();
		// No URL is built here; the task gets only the context and the listener.
		new LoadWeiXinUserInfoViaToken(mContext, listener).execute();
	}

	@Override
	public void logout(Context context, ShareBean shareBean, IResponseListener listener) {
		// Blanks the same two keys that getUserInfo reads, so the next getUserInfo takes the
		// authorization_code branch with an empty code. commit writes synchronously, before the
		// listener hears code 7.
		SharedPreferences sp = context.getSharedPreferences("WEIXIN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("code", "");
		editor.putString("refreshtoken", "");
		editor.commit();

		if(listener != null) {
			listener.onResult(7, "");
		}
	}

	@Override
	public void shareWXMini(Context mContext,ShareBean shareBean, IResponseListener listener)throws ClassCastException {
		 // Requires a title and an app id. The app key is neither checked nor written, so
		 // Constants.WEIXIN_APP_KEY keeps whatever an earlier call set.
		 if (shareBean == null ||TextUtils.isEmpty(shareBean.getTitle()) || TextUtils.isEmpty(shareBean.getAppId())) {
			   throw new ParamNullException("ShareBean 中的 appid等不得为空");
		    }
		 	Constants.WEIXIN_APP_ID = shareBean.getAppId();
		
	    	IWXAPI api = WXAPIFactory.createWXAPI(mContext,Constants.WEIXIN_APP_ID,false);
		    api.registerApp(Constants.WEIXIN_APP_ID);
		    if(!api.isWXAppInstalled()){
				if(listener != null) {
					listener.onResult(13, "");
				}
		        return;
		    }
	    
		    // Code 12 is reported before the message is built and sent, so it does not confirm
		    // delivery.
		    if(listener != null){
		    	listener.onResult(12, "");
		    }
		    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
		    miniProgramObj.webpageUrl = shareBean.getWebpageUrl();
		    miniProgramObj.userName = shareBean.getUserName();
		    miniProgramObj.path = shareBean.getPath();
		    	
		    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
		    msg.title = shareBean.getTitle();
		    msg.description = shareBean.getDescription();
		    // A local file path takes precedence; the resource id is used whenever the path is
		    // empty.
		    if(!TextUtils.isEmpty(shareBean.getLocalImgUrl())){
		    	Bitmap bitmap = BitmapFactory.decodeFile(shareBean.getLocalImgUrl());
		    	msg.setThumbImage(bitmap);
		    }else{
		    	msg.setThumbImage(BitmapFactory.decodeResource(mContext.getResources(), shareBean.getLocalResImg()));
		    }	    
		    
		    SendMessageToWX.Req req = new SendMessageToWX.Req();
		    req.transaction = buildTransaction("webpage");
		    req.message = msg;
		    // The scene is fixed at 0 because this method has no isTimeline flag.
		    req.scene = 0;
		    api.sendReq(req); 
	}
	
	/**
	 * Encodes to PNG at quality 100; unlike bmpToByteArray, it never recycles the bitmap or closes
	 * the stream.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm){  
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
		return baos.toByteArray();  
	}
	
	@Override
	public void shareText(Context mContext ,ShareBean shareBean, boolean isTimeline, IResponseListener listener) throws ClassCastException {
	    if (shareBean == null ||TextUtils.isEmpty(shareBean.getTitle()) || TextUtils.isEmpty(shareBean.getAppId())) {
	    	throw new ParamNullException("ShareBean 中的 appid等不得为空");
	    }
	    Constants.WEIXIN_APP_ID = shareBean.getAppId();

    	IWXAPI api = WXAPIFactory.createWXAPI(mContext,Constants.WEIXIN_APP_ID,false);
	    api.registerApp(Constants.WEIXIN_APP_ID);
	    if(!api.isWXAppInstalled()){
			if(listener != null) {
				listener.onResult(13, "");
			}
	        return;
	    }
    
	    if(listener != null){
	    	listener.onResult(12, "");
	    }
	    
		WXTextObject textObj = new WXTextObject();
		// The title serves as both the shared text and the description; getDescription is not
		// read.
		textObj.text = shareBean.getTitle();
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = shareBean.getTitle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		// isTimeline chooses between the timeline scene and the one-to-one chat scene.
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	@Override
	public void shareImage(Context mContext, ShareBean shareBean, boolean isTimeline, IResponseListener listener) {
		// The type check runs first, so a plain ShareBean or a null bean fails with
		// ClassCastException before the app id is checked.
		if(!(shareBean instanceof WeiXinShareBean)) {
			throw new ClassCastException("需要WeiXinShareBean类");
		}
		WeiXinShareBean weixinShareBean = (WeiXinShareBean) shareBean;
		if(weixinShareBean == null || TextUtils.isEmpty(weixinShareBean.getAppId())) {
				throw new ParamNullException("ShareBean 中的 appid等不得为空");
		}
		// The bitmap is read before the install check and may be null; WXImageObject receives it
		// either way.
		Bitmap bitmap = weixinShareBean.getBitmap();
		
		Constants.WEIXIN_APP_ID = shareBean.getAppId();

		IWXAPI api = WXAPIFactory.createWXAPI(mContext, Constants.WEIXIN_APP_ID, false);
		api.registerApp(Constants.WEIXIN_APP_ID);
		//判断微信app是否安装
		if (!api.isWXAppInstalled()) {
			if(listener != null) {
				listener.onResult(13, "");
			} 
			return ;
		}
		
		if(listener != null){
			listener.onResult(12, "");
	    }
		WXImageObject imgObj = new WXImageObject(bitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		if(bitmap != null) {
			// A 100x100 copy becomes the thumbnail. bmpToByteArray recycles that copy, and the
			// full bitmap is recycled right after, so the caller's bitmap cannot be used once this
			// returns.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
			msg.thumbData = bmpToByteArray(scaledBitmap, true);
			bitmap.recycle();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}	
	
	@Override
	public void shareWebPage(Context mContext, ShareBean shareBean, boolean isTimeline, IResponseListener listener) {
		if(!(shareBean instanceof WeiXinShareBean)) {
			throw new ClassCastException("需要WeiXinShareBean类");
		}
		WeiXinShareBean weixinShareBean = (WeiXinShareBean) shareBean;
		if(weixinShareBean == null || TextUtils.isEmpty(weixinShareBean.getAppId())) {
				throw new ParamNullException("ShareBean 中的 appid等不得为空");
		}
		String url = weixinShareBean.getUrl();
		String text = weixinShareBean.getDescription();
		Bitmap bitmap = weixinShareBean.getBitmap();
		String title = weixinShareBean.getTitle();

		// A missing url or description ends the call with no listener code, before any Constants
		// field is written.
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(text)) {
			return;
		}
		
		Constants.WEIXIN_APP_ID = shareBean.getAppId();
		
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, Constants.WEIXIN_APP_ID, false);
		api.registerApp(Constants.WEIXIN_APP_ID);
		//判断微信app是否安装
		if (!api.isWXAppInstalled()) {
			if(listener != null) {
				listener.onResult(13, "");
			} 
			return ;
		}
		
		if(listener != null){
			listener.onResult(12, "");
	    }
		
		WXWebpageObject webpageObj = new WXWebpageObject();
		webpageObj.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpageObj);
		msg.title = title;
		msg.description = text;
		if(bitmap != null) {
			// Unlike shareImage, the bitmap is encoded unscaled, and bmpToByteArray then recycles
			// it.
			msg.thumbData = bmpToByteArray(bitmap, true);
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	@Override
	public IUiListener getIUiListener() {
		// Returns null here; no code in this class uses an IUiListener.
		return null;
	}

	private String buildTransaction(final String type) {
		// Appends the current millisecond time to the type tag, so the transaction string changes
		// over time. For example, "img" with 12345 gives "img12345"; a null type gives just the
		// digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
    	ByteArrayOutputStream output = new ByteArrayOutputStream();  
    	bmp.compress(Bitmap.CompressFormat.PNG, 100, output);  
        // Recycling happens after compress has written the pixels into the stream, so the returned
        // bytes stay valid.
        if (needRecycle) {
        	bmp.recycle();
        }
        
        byte[] result = output.toByteArray();  
        // The array has already been copied, so closing the stream cannot affect it; any exception
        // is only printed.
        try {  
        	output.close();  
        } catch (Exception e) {  
        	e.printStackTrace();
        }  
        return result;
    }

	
	/**
	 * Joins the entries in insertion order as key=value pairs, URL-encoding each side as UTF-8,
	 * then drops the final '&'. For example, {appid=a1, code=x y} gives "appid=a1&code=x+y". An
	 * empty map leaves sb empty, so substring(0, -1) throws; a null value throws on toString.
	 */
	public static String getUrl(LinkedHashMap<String, String> map) {
        StringBuffer sb = new StringBuffer();

        Set<Map.Entry<String, String>> entrys = map.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            try {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"))
                        .append("&");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a standard Java charset, so this branch is not expected to run; if it
                // did, that entry would be left out.
                e.printStackTrace();
            }
        }

        return sb.substring(0, sb.length() - 1);
    }
	
}
