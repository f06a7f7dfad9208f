/*
 * Parses a user-icon answer through UP_Handler; each getter call wraps the same JSONObject in a
 * new UP_UpdateUserIconReturnData.
 */
package userpass.sdk.service.coder;

import userpass.sdk.service.data.UP_UpdateUserIconReturnData;

/**
 * 解读修改头像接口的应答。
 */
public class UP_updateUserIconHandler extends UP_Handler {

	public UP_updateUserIconHandler(String response) {
		super(response);
	}

	public UP_UpdateUserIconReturnData getUpdateUserIconReturnData() {
		return new UP_UpdateUserIconReturnData(getJson());
	}
}
