/*
 * Only the user's accessToken is sent; send blocks and wraps the reply text in
 * UP_GetUserInfoHandler.
 */
package userpass.sdk.service.request;

import java.io.IOException;

import userpass.sdk.service.coder.UP_GetUserInfoHandler;

/**
 * 查询用户信息：POST 到通行证中心的 getUserInfo 接口。
 */
public class UP_GetUserInfoRequest extends UP_Request {

	public UP_GetUserInfoRequest(String accessToken) {
		super("getUserInfo");
		put("accessToken", accessToken);
	}

	public UP_GetUserInfoHandler send() throws IOException {
		return new UP_GetUserInfoHandler(post());
	}
}
