/*
 * Parses a login answer through UP_Handler and builds a new UP_LoginReturnData from the shared
 * JSON on each getter call.
 */
package userpass.sdk.service.coder;

import userpass.sdk.service.data.UP_LoginReturnData;

/**
 * 解读帐号密码登录接口的应答。
 */
public class UP_LoginHandler extends UP_Handler {

	public UP_LoginHandler(String response) {
		super(response);
	}

	public UP_LoginReturnData getLoginReturnData() {
		return new UP_LoginReturnData(getJson());
	}
}
