/*
 * Runs the eSurfing login of ShareToTianYi's Authorizer off the main thread and turns its result
 * into either a broadcast or an error report. ShareToTianYi.login must set auth, mContext and
 * mResponseListener before executing this task, because the task reads them.
 */
package com.cn21.share.factory;

import android.content.Intent;
import android.os.AsyncTask;

import cn.com.chinatelecom.account.exception.TelecomAccountException;
import cn.com.chinatelecom.account.lib.bean.AuthResult;

import com.cn21.share.bean.PersonBean;

class LoginAsnycTask extends AsyncTask<Void, Void, Object> {
	final ShareToTianYi shareToTianYi;
	LoginAsnycTask(ShareToTianYi share){
		this.shareToTianYi = share;
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		return shareToTianYi.auth.eSurfingLogin(0, 0); // 易登录接口调用
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		// A null result is dropped without telling anyone. Otherwise the result is either an
		// exception object or an AuthResult, told apart by type.
		if (result != null) {
			if (result instanceof TelecomAccountException) { // 天翼登录抛异常失败
				TelecomAccountException exception = (TelecomAccountException) result;
				if(shareToTianYi.mResponseListener != null){
					shareToTianYi.mResponseListener.onResult(6, "天翼帐号接口错误，请检查天翼帐号和系统的配置！" + exception.getMessage());
				}
			} else { // 天翼登录返回结果
				AuthResult authResult = (AuthResult) result;

				// Result 0 is success: the profile goes out as a broadcast limited to this app's
				// package, and the listener is not called. Any other code is reported with code 6;
				// for example, result 3 with description "x" becomes "3|x".
				if (authResult.result == 0) {
					PersonBean bean = new PersonBean();
					bean.setOpenId(authResult.accountInfo.openId);
					bean.setNickname(authResult.accountInfo.nickName);
					bean.setHeadimgurl(authResult.accountInfo.userIconUrl);
					Intent intent = new Intent("com.cn21.share.LoginReciever");
					intent.setPackage(shareToTianYi.mContext.getPackageName());
					intent.putExtra("personBean", bean);
					shareToTianYi.mContext.sendBroadcast(intent);
				} else {
					String errorMsg = authResult.result + "|" + authResult.errorDescription; // 业务错误
					if(shareToTianYi.mResponseListener != null){
						shareToTianYi.mResponseListener.onResult(6, errorMsg);
					}

				}
			}
		}
	}
	
}
