/*
 * Posts the client id, mobile, password and SMS captcha; send blocks for the reply and wraps its
 * text in UP_RegisterHandler.
 */
package userpass.sdk.service.request;

import java.io.IOException;

import userpass.sdk.service.coder.UP_RegisterHandler;

/**
 * 手机号注册：POST 到通行证中心的 register 接口。
 */
public class UP_RegisterRequest extends UP_Request {

	public UP_RegisterRequest(String clientId, String mobile, String password, String captcha) {
		super("register");
		put("clientId", clientId);
		put("mobile", mobile);
		put("password", password);
		put("captcha", captcha);
	}

	public UP_RegisterHandler send() throws IOException {
		return new UP_RegisterHandler(post());
	}
}
