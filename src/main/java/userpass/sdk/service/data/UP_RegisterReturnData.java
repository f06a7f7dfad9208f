/*
 * Phone registration result; both constructors defer to UP_TokenReturnData, so the reply's token
 * fields are parsed there.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 手机号注册 的返回。
 */
public class UP_RegisterReturnData extends UP_TokenReturnData {

	public UP_RegisterReturnData(String accessToken, String expiresIn, String name, String nickname, String msg, int ret) {
		super(accessToken, expiresIn, name, nickname, msg, ret);
	}

	public UP_RegisterReturnData(JSONObject json) {
		super(json);
	}
}
