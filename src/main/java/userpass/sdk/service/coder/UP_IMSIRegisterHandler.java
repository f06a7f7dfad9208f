/*
 * Parses an IMSI register answer through UP_Handler; each getter call wraps the same JSONObject in
 * a new UP_IMSIRegisterReturnData.
 */
package userpass.sdk.service.coder;

import userpass.sdk.service.data.UP_IMSIRegisterReturnData;

/**
 * 解读IMSI 一键注册/登录接口的应答。
 */
public class UP_IMSIRegisterHandler extends UP_Handler {

	public UP_IMSIRegisterHandler(String response) {
		super(response);
	}

	public UP_IMSIRegisterReturnData getImsiRegisterReturnData() {
		return new UP_IMSIRegisterReturnData(getJson());
	}
}
