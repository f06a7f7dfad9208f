/*
 * Posts the client id, secret and mobile number; send blocks for the reply and hands its text to
 * UP_GetCaptchaHandler without sending any SMS itself.
 */
package userpass.sdk.service.request;

import java.io.IOException;

import userpass.sdk.service.coder.UP_GetCaptchaHandler;

/**
 * 获取短信验证码：POST 到通行证中心的 getCaptcha 接口。
 */
public class UP_GetCaptchaRequest extends UP_Request {

	public UP_GetCaptchaRequest(String clientId, String clientSecret, String mobile) {
		super("getCaptcha");
		put("clientId", clientId);
		put("clientSecret", clientSecret);
		put("mobile", mobile);
	}

	public UP_GetCaptchaHandler send() throws IOException {
		return new UP_GetCaptchaHandler(post());
	}
}
