/*
 * Asks the server once for a guest openid through the signed initTags call and stores it on
 * success.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.model.InitTagsRes;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 游客 openid：本地没有 openid 时按设备号向服务器申请，成功后以登录类型 -1（未登录）保存。
 */
public class OpenIdUtils {

	public static void requestOpenId(Context context) {
		// An openid that is already saved ends the call, so repeated calls after success send no
		// request.
		if (!TextUtils.isEmpty(UserInfoUtil.getOpenId())) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId", DeviceUtil.getDeviceId(context));
		params.put("questVer", "2");
		// The current time in milliseconds is sent as a parameter, so the signed parameters differ
		// on each request.
		params.put("timestamp", String.valueOf(System.currentTimeMillis()));
		// The parameters are signed before the call is queued. The response arrives
		// asynchronously.
		ApiClient.createService(ApiService.class).initTags(SignUtil2.sign(context, params))
				.enqueue(new ResponseCallback<InitTagsRes>() {
					@Override
					public void onResponse(InitTagsRes entity) {
						if (entity != null && entity.succeed()) {
							UserInfoUtil.saveOpenId(entity.openid);
							// Saves the openid first, then login type -1 to mark the user as a
							// guest.
							UserInfoUtil.saveUserLoginedType(-1);
						}
					}

					@Override
					public void onFailure() {
					}
				});
	}
}
