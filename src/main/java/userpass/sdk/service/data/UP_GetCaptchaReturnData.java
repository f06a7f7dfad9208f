/*
 * SMS captcha request result, reduced to ret, msg and the raw reply.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 获取短信验证码 的返回。
 */
public class UP_GetCaptchaReturnData extends UP_ReturnData {

	public UP_GetCaptchaReturnData(JSONObject json) {
		super(json);
	}
}
