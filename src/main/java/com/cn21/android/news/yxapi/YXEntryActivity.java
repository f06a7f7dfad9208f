/*
 * Receives Yixin SDK callbacks. The base activity dispatches incoming requests to onReq, which
 * just finishes, and send results to onResp, which shows a toast for the outcome and finishes.
 * After a successful send, toasts appear only for accounts whose stored type is 189. For those,
 * the inviteByYiXin flag decides between broadcasting an invite success and clearing the flag, or
 * showing a plain share toast.
 */
package com.cn21.android.news.yxapi;

import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;

import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ToastUtil;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;

/**
 * 易信api回调类
 */
public class YXEntryActivity extends BaseYXEntryActivity {

	private static final String TAG = "YXEntryActivity";

	@Override
	protected IYXAPI getIYXAPI() {
		// A new handle is built each time the base class asks for one.
		return YXAPIFactory.createYXAPI(this, "YOUR_YX_ENTRY_APP_ID");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("Yixin.SDK.YXEntryActivity", "onResp called: errCode="
				+ resp.errCode + ",errStr=" + resp.errStr + ",transaction="
				+ resp.transaction);
		switch (resp.getType()) {
		// Type 1 is a send-message result; any other type is ignored and leaves the activity open.
		case 1:
			// 发送消息到易信的结果
			SendMessageToYX.Resp sendResp = (SendMessageToYX.Resp) resp;
			switch (sendResp.errCode) {
			case 0:
				Preferences pref = new Preferences(getApplicationContext());
				boolean isInvite = DefaultShared.getBoolean("inviteByYiXin", false);
				Log.d(TAG, "isInvite: " + isInvite);
				// Other account types get no toast on success, but the activity still finishes.
				if(pref.getInt("UP_ACCOUNT_TPYE", -1) == 189){
					if(isInvite){
						inviteByYXResult();
						// Clearing the flag makes the next successful send count as a plain share
						// rather than another invite.
						DefaultShared.putBoolean("inviteByYiXin", false);
						ToastUtil.showShortToast(this, "邀请成功");
					}else{
						ToastUtil.showShortToast(this, "分享成功");
					}
				}
				break;
			case -2:
				ToastUtil.showShortToast(this, "用户取消");
				break;
			case -1:
				ToastUtil.showShortToast(this, "分享失败");
				break;
			case -3:
				ToastUtil.showShortToast(this, "发送失败");
				break;
			}
			// Finishes after every send result, including error codes not listed above.
			finish();
			break;
		default:
			break;
		}
	}
	
	private void shareSiteResult(){
		Log.d(TAG, "shareSiteResult");
        Intent intent = new Intent("com.cn21.android.news.share.weixinyixin.success.broadcast");
        sendBroadcast(intent);	
	}
	/**
	 * Sends the invite-success action with invite_type 2 to any registered receivers.
	 */
	private void inviteByYXResult(){
		Log.d(TAG, "inviteByYXResult");
        Intent intent = new Intent("com.cn21.android.news.invite.yixin.success.broadcast");
        intent.putExtra("invite_type", 2);
        sendBroadcast(intent);	
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			finish();
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking keeps only the action type, so lifting a finger anywhere on this activity closes
		// it.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			finish();
			break;
		}
		return super.onTouchEvent(event);
	}
}
