/*
 * Parses a register answer through UP_Handler; each getter call wraps the same JSONObject in a new
 * UP_RegisterReturnData.
 */
package userpass.sdk.service.coder;

import userpass.sdk.service.data.UP_RegisterReturnData;

/**
 * 解读手机号注册接口的应答。
 */
public class UP_RegisterHandler extends UP_Handler {

	public UP_RegisterHandler(String response) {
		super(response);
	}

	public UP_RegisterReturnData getRegisterReturnData() {
		return new UP_RegisterReturnData(getJson());
	}
}
