/*
 * Builds the bindLogin form from the client id and the outer platform's token data; send posts it
 * and wraps the reply text in a UP_BindLoginHandler.
 */
package userpass.sdk.service.request;

import java.io.IOException;

import userpass.sdk.service.coder.UP_BindLoginHandler;

/**
 * 第三方帐号登录(未绑定时 ret 为 -24)：POST 到通行证中心的 bindLogin 接口。
 */
public class UP_BindLoginRequest extends UP_Request {

	public UP_BindLoginRequest(String clientId, String nickNameGenType, String outerAccessToken, String outerAccessTokenExpiresIn, String outerAppType, String openid, String openkey) {
		super("bindLogin");
		// put skips null values, so a null openid or openkey is simply not sent.
		put("clientId", clientId);
		put("nickNameGenType", nickNameGenType);
		put("outerAccessToken", outerAccessToken);
		put("outerAccessTokenExpiresIn", outerAccessTokenExpiresIn);
		put("outerAppType", outerAppType);
		put("openid", openid);
		put("openkey", openkey);
	}

	/**
	 * Blocking network call; a timeout or a non-200 status surfaces as IOException.
	 */
	public UP_BindLoginHandler send() throws IOException {
		return new UP_BindLoginHandler(post());
	}
}
