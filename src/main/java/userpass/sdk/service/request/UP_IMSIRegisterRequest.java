/*
 * Posts the client id and the SIM's IMSI, with no password; send blocks and wraps the reply text
 * in UP_IMSIRegisterHandler.
 */
package userpass.sdk.service.request;

import java.io.IOException;

import userpass.sdk.service.coder.UP_IMSIRegisterHandler;

/**
 * IMSI 一键注册/登录：POST 到通行证中心的 imsiRegister 接口。
 */
public class UP_IMSIRegisterRequest extends UP_Request {

	public UP_IMSIRegisterRequest(String clientId, String imsi) {
		super("imsiRegister");
		put("clientId", clientId);
		put("imsi", imsi);
	}

	public UP_IMSIRegisterHandler send() throws IOException {
		return new UP_IMSIRegisterHandler(post());
	}
}
