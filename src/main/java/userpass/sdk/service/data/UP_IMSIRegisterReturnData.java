/*
 * Result of the IMSI one-tap register or login call; both constructors defer to
 * UP_TokenReturnData, which holds the token fields.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * IMSI 一键注册/登录 的返回。
 */
public class UP_IMSIRegisterReturnData extends UP_TokenReturnData {

	public UP_IMSIRegisterReturnData(String accessToken, String expiresIn, String name, String nickname, String msg, int ret) {
		super(accessToken, expiresIn, name, nickname, msg, ret);
	}

	public UP_IMSIRegisterReturnData(JSONObject json) {
		super(json);
	}
}
