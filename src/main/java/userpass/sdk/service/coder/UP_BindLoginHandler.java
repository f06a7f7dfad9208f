/*
 * Parses a bind-login answer through UP_Handler; each getter call wraps the same JSONObject in a
 * new UP_BindLoginReturnData.
 */
package userpass.sdk.service.coder;

import userpass.sdk.service.data.UP_BindLoginReturnData;

/**
 * 解读第三方帐号登录(未绑定时 ret 为 -24)接口的应答。
 */
public class UP_BindLoginHandler extends UP_Handler {

	public UP_BindLoginHandler(String response) {
		super(response);
	}

	public UP_BindLoginReturnData getBindLoginReturnData() {
		return new UP_BindLoginReturnData(getJson());
	}
}
