/*
 * Sends a new nickname with the user's accessToken; send blocks for the reply and hands its text
 * to UP_ChangeNicknameHandler.
 */
package userpass.sdk.service.request;

import java.io.IOException;

import userpass.sdk.service.coder.UP_ChangeNicknameHandler;

/**
 * 修改昵称：POST 到通行证中心的 changeNickname 接口。
 */
public class UP_ChangeNicknameRequest extends UP_Request {

	public UP_ChangeNicknameRequest(String nickname, String accessToken) {
		super("changeNickname");
		put("nickname", nickname);
		put("accessToken", accessToken);
	}

	public UP_ChangeNicknameHandler send() throws IOException {
		return new UP_ChangeNicknameHandler(post());
	}
}
