/*
 * Broadcast receiver that, on any intent, creates a WeChat API handle with signature checking
 * turned off (false), registers the app id and logs whether registration succeeded.
 */
package com.cn21.android.news.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.utils.Log;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 注册信息到微信
 */
public class WXAppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID",
				false);
		final boolean result = api.registerApp("YOUR_WX_APP_ID");
		Log.i("AppRegister", "app注册结果=========》" + result);
	}
}
