/*
 * Parses a bound-account list answer through UP_Handler; each getter call wraps the same
 * JSONObject in a new UP_GetBindAccountListReturnData object.
 */
package userpass.sdk.service.coder;

import userpass.sdk.service.data.UP_GetBindAccountListReturnData;

/**
 * 解读查询已绑定的第三方帐号接口的应答。
 */
public class UP_GetBindAccountListHandler extends UP_Handler {

	public UP_GetBindAccountListHandler(String response) {
		super(response);
	}

	public UP_GetBindAccountListReturnData getBindAccountListReturnData() {
		return new UP_GetBindAccountListReturnData(getJson());
	}
}
