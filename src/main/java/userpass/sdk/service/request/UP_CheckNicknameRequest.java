/*
 * Posts a single nickname field, with no token or client id; send returns the reply text wrapped
 * in UP_CheckNicknameHandler.
 */
package userpass.sdk.service.request;

import java.io.IOException;

import userpass.sdk.service.coder.UP_CheckNicknameHandler;

/**
 * 检查昵称是否可用：POST 到通行证中心的 checkNickname 接口。
 */
public class UP_CheckNicknameRequest extends UP_Request {

	public UP_CheckNicknameRequest(String nickname) {
		super("checkNickname");
		put("nickname", nickname);
	}

	public UP_CheckNicknameHandler send() throws IOException {
		return new UP_CheckNicknameHandler(post());
	}
}
