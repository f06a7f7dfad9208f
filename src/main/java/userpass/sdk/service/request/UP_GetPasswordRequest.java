/*
 * Posts the client id, secret and account name; send blocks for the reply and hands its text to
 * UP_GetPasswordHandler.
 */
package userpass.sdk.service.request;

import java.io.IOException;

import userpass.sdk.service.coder.UP_GetPasswordHandler;

/**
 * 找回密码：POST 到通行证中心的 getPassword 接口。
 */
public class UP_GetPasswordRequest extends UP_Request {

	public UP_GetPasswordRequest(String clientId, String clientSecret, String name) {
		super("getPassword");
		put("clientId", clientId);
		put("clientSecret", clientSecret);
		put("name", name);
	}

	public UP_GetPasswordHandler send() throws IOException {
		return new UP_GetPasswordHandler(post());
	}
}
