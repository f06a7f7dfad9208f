/*
 * Parses a nickname-check answer through UP_Handler; each getter call wraps the same JSONObject in
 * a new UP_CheckNicknameReturnData.
 */
package userpass.sdk.service.coder;

import userpass.sdk.service.data.UP_CheckNicknameReturnData;

/**
 * 解读检查昵称是否可用接口的应答。
 */
public class UP_CheckNicknameHandler extends UP_Handler {

	public UP_CheckNicknameHandler(String response) {
		super(response);
	}

	public UP_CheckNicknameReturnData getCheckNicknameReturnData() {
		return new UP_CheckNicknameReturnData(getJson());
	}
}
