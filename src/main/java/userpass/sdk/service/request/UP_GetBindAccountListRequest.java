/*
 * Needs only the user's accessToken; send blocks for the reply and wraps its text in
 * UP_GetBindAccountListHandler.
 */
package userpass.sdk.service.request;

import java.io.IOException;

import userpass.sdk.service.coder.UP_GetBindAccountListHandler;

/**
 * 查询已绑定的第三方帐号：POST 到通行证中心的 getBindAccountList 接口。
 */
public class UP_GetBindAccountListRequest extends UP_Request {

	public UP_GetBindAccountListRequest(String accessToken) {
		super("getBindAccountList");
		put("accessToken", accessToken);
	}

	public UP_GetBindAccountListHandler send() throws IOException {
		return new UP_GetBindAccountListHandler(post());
	}
}
