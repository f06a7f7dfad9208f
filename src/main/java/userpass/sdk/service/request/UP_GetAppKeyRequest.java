/*
 * Posts the client id and secret with the outer platform type; send returns the reply text wrapped
 * in UP_GetAppKeyHandler. A null argument leaves its field out of the form.
 */
package userpass.sdk.service.request;

import java.io.IOException;

import userpass.sdk.service.coder.UP_GetAppKeyHandler;

/**
 * 取第三方平台的 appKey：POST 到通行证中心的 getAppKey 接口。
 */
public class UP_GetAppKeyRequest extends UP_Request {

	public UP_GetAppKeyRequest(String clientId, String clientSecret, String outerAppType) {
		super("getAppKey");
		put("clientId", clientId);
		put("clientSecret", clientSecret);
		put("outerAppType", outerAppType);
	}

	public UP_GetAppKeyHandler send() throws IOException {
		return new UP_GetAppKeyHandler(post());
	}
}
