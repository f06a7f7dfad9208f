/*
 * Posts two icon values and the user's accessToken; a null icon is left out of the form, so either
 * one can be sent alone. send blocks and wraps the reply in UP_updateUserIconHandler.
 */
package userpass.sdk.service.request;

import java.io.IOException;

import userpass.sdk.service.coder.UP_updateUserIconHandler;

/**
 * 修改头像：POST 到通行证中心的 updateUserIcon 接口。
 */
public class UP_updateUserIconRequest extends UP_Request {

	public UP_updateUserIconRequest(String userIcon1, String userIcon2, String accessToken) {
		super("updateUserIcon");
		put("userIcon1", userIcon1);
		put("userIcon2", userIcon2);
		put("accessToken", accessToken);
	}

	public UP_updateUserIconHandler send() throws IOException {
		return new UP_updateUserIconHandler(post());
	}
}
