/*
 * Account-and-password login result; both constructors defer to UP_TokenReturnData, which holds
 * the token, name and nickname.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 帐号密码登录 的返回。
 */
public class UP_LoginReturnData extends UP_TokenReturnData {

	public UP_LoginReturnData(String accessToken, String expiresIn, String name, String nickname, String msg, int ret) {
		super(accessToken, expiresIn, name, nickname, msg, ret);
	}

	public UP_LoginReturnData(JSONObject json) {
		super(json);
	}
}
