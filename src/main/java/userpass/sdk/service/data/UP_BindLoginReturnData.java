/*
 * Result of the third-party login call; both constructors pass straight to UP_TokenReturnData and
 * add no fields of their own.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 第三方帐号登录(未绑定时 ret 为 -24) 的返回。
 */
public class UP_BindLoginReturnData extends UP_TokenReturnData {

	public UP_BindLoginReturnData(String accessToken, String expiresIn, String name, String nickname, String msg, int ret) {
		super(accessToken, expiresIn, name, nickname, msg, ret);
	}

	public UP_BindLoginReturnData(JSONObject json) {
		super(json);
	}
}
