/*
 * Parses a user-info answer through UP_Handler; each getter call wraps the same JSONObject in a
 * new UP_GetUserInfoReturnData.
 */
package userpass.sdk.service.coder;

import userpass.sdk.service.data.UP_GetUserInfoReturnData;

/**
 * 解读查询用户信息接口的应答。
 */
public class UP_GetUserInfoHandler extends UP_Handler {

	public UP_GetUserInfoHandler(String response) {
		super(response);
	}

	public UP_GetUserInfoReturnData getGetUserInfoReturnData() {
		return new UP_GetUserInfoReturnData(getJson());
	}
}
