/*
 * Builds the bind form from the signed-in user's accessToken, a nickname and the outer platform's
 * token data; send posts it and wraps the reply text in a UP_BindHandler.
 */
package userpass.sdk.service.request;

import java.io.IOException;

import userpass.sdk.service.coder.UP_BindHandler;

/**
 * 绑定第三方帐号：POST 到通行证中心的 bind 接口。
 */
public class UP_BindRequest extends UP_Request {

	public UP_BindRequest(String clientId, String accessToken, String nickname, String outerAppType, String outerAccessToken, String outerAccessTokenExpiresIn, String openid, String openkey) {
		super("bind");
		put("clientId", clientId);
		put("accessToken", accessToken);
		put("nickname", nickname);
		put("outerAppType", outerAppType);
		put("outerAccessToken", outerAccessToken);
		put("outerAccessTokenExpiresIn", outerAccessTokenExpiresIn);
		put("openid", openid);
		put("openkey", openkey);
	}

	/**
	 * Blocking network call; a timeout or a non-200 status surfaces as IOException.
	 */
	public UP_BindHandler send() throws IOException {
		return new UP_BindHandler(post());
	}
}
