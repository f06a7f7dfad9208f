/*
 * Parses an appKey answer through UP_Handler; each getter call wraps the same JSONObject in a new
 * UP_GetAppKeyReturnData.
 */
package userpass.sdk.service.coder;

import userpass.sdk.service.data.UP_GetAppKeyReturnData;

/**
 * 解读取第三方平台的 appKey接口的应答。
 */
public class UP_GetAppKeyHandler extends UP_Handler {

	public UP_GetAppKeyHandler(String response) {
		super(response);
	}

	public UP_GetAppKeyReturnData getAppKeyReturnData() {
		return new UP_GetAppKeyReturnData(getJson());
	}
}
