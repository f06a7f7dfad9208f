/*
 * Base receiver that keeps only broadcasts with the TelecomAccount action and hands their int type
 * extra, with the whole intent, to a subclass's switchMsg.
 */
package cn.com.chinatelecom.account.lib.apk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收天翼帐号客户端发出的 "TelecomAccount" 广播，按其中的消息类型交给 switchMsg。
 * Registered 由注册方维护，避免重复注册。
 */
public abstract class MsgBroadcastReciver extends BroadcastReceiver {

	public static final String ACTION = "TelecomAccount";
	public static final String EXTRA_TYPE = "type";

	public boolean Registered = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && ACTION.equals(intent.getAction())) {
			// A broadcast without the type extra arrives as type -1.
			switchMsg(intent.getIntExtra(EXTRA_TYPE, -1), intent);
		}
	}

	public abstract void switchMsg(int type, Intent msg);
}
