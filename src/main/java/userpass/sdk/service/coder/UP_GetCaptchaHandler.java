/*
 * Parses a captcha answer through UP_Handler; each getter call wraps the same JSONObject in a new
 * UP_GetCaptchaReturnData.
 */
package userpass.sdk.service.coder;

import userpass.sdk.service.data.UP_GetCaptchaReturnData;

/**
 * 解读获取短信验证码接口的应答。
 */
public class UP_GetCaptchaHandler extends UP_Handler {

	public UP_GetCaptchaHandler(String response) {
		super(response);
	}

	public UP_GetCaptchaReturnData getCaptchData() {
		return new UP_GetCaptchaReturnData(getJson());
	}
}
