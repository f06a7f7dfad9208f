/*
 * On any broadcast it receives, creates a WeChat API handle with a null id and registers the app
 * id through registerApp instead.
 */
package com.cn21.android.news.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXRegisterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
// 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
