/*
 * Starts a one-time background thread that asks the userpass SDK for the logged-in user's info and
 * posts the outcome to the caller's handler. The handler then handles the message on its own
 * thread, so the caller can update the UI there.
 */
package com.cn21.android.news.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import userpass.sdk.UP_ServiceManager;
import userpass.sdk.service.UP_ServiceAgent;
import userpass.sdk.service.data.UP_GetUserInfoReturnData;

/**
 * 用户中心登录：在后台用用户中心保存的登录状态取用户信息，结束后向 handler 发送 what=106，
 * arg1 为用户中心返回的 ret（0 成功；没有登录状态或请求失败时为 -1001）。
 */
public class LoginCenter {

	/** 用户中心登录完成，与 UserPassUtils.MSG_BIND_LOGIN 相同 */
	private static final int MSG_LOGIN = 106;

	public static void executLoginTask(Context context, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// ret stays at -1001 when there is no login, when the SDK returns null, or when it
				// throws.
				int ret = -1001;
				try {
					if (UP_ServiceManager.up_isLogin()) {
						UP_GetUserInfoReturnData data = UP_ServiceAgent.getInstance()
								.up_getUserInfo(UP_ServiceManager.up_getAccessToken());
						if (data != null) {
							ret = data.getRet();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent after the try block, so an SDK exception still produces
				// exactly one reply.
				Message msg = handler.obtainMessage(MSG_LOGIN);
				msg.arg1 = ret;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
