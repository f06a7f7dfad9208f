/*
 * Posts the client id, account name and password in the form body, not in the URL; send blocks and
 * wraps the reply in UP_LoginHandler.
 */
package userpass.sdk.service.request;

import java.io.IOException;

import userpass.sdk.service.coder.UP_LoginHandler;

/**
 * 帐号密码登录：POST 到通行证中心的 login 接口。
 */
public class UP_LoginRequest extends UP_Request {

	public UP_LoginRequest(String clientId, String name, String password) {
		super("login");
		put("clientId", clientId);
		put("name", name);
		put("password", password);
	}

	public UP_LoginHandler send() throws IOException {
		return new UP_LoginHandler(post());
	}
}
