/*
 * Callback for an authorization outcome: success, failure, or a code and message the caller
 * handles itself.
 */
package cn.com.chinatelecom.account.lib.auth;

import cn.com.chinatelecom.account.lib.model.AuthResultModel;

public interface AuthResultListener {
	void onSuccess(AuthResultModel authResultModel);

	void onFail(AuthResultModel authResultModel);

	void onCustomDeal(int errCode, String msg);
}
