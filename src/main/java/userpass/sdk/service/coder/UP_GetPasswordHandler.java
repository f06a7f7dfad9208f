/*
 * Parses a password answer through UP_Handler; each getter call wraps the same JSONObject in a new
 * UP_GetPasswordReturnData.
 */
package userpass.sdk.service.coder;

import userpass.sdk.service.data.UP_GetPasswordReturnData;

/**
 * 解读找回密码接口的应答。
 */
public class UP_GetPasswordHandler extends UP_Handler {

	public UP_GetPasswordHandler(String response) {
		super(response);
	}

	public UP_GetPasswordReturnData getPasswordReturnData() {
		return new UP_GetPasswordReturnData(getJson());
	}
}
