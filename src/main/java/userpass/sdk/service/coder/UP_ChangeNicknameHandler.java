/*
 * Parses a nickname-change answer through UP_Handler; each getter call wraps the same JSONObject
 * in a new UP_ChangeNicknameReturnData.
 */
package userpass.sdk.service.coder;

import userpass.sdk.service.data.UP_ChangeNicknameReturnData;

/**
 * 解读修改昵称接口的应答。
 */
public class UP_ChangeNicknameHandler extends UP_Handler {

	public UP_ChangeNicknameHandler(String response) {
		super(response);
	}

	public UP_ChangeNicknameReturnData getChangeNicknameReturnData() {
		return new UP_ChangeNicknameReturnData(getJson());
	}
}
