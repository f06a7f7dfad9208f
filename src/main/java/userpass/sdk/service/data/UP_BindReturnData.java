/*
 * Result of the bind call; both constructors pass straight to UP_TokenReturnData, so it carries
 * the same token fields.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 绑定第三方帐号 的返回。
 */
public class UP_BindReturnData extends UP_TokenReturnData {

	public UP_BindReturnData(String accessToken, String expiresIn, String name, String nickname, String msg, int ret) {
		super(accessToken, expiresIn, name, nickname, msg, ret);
	}

	public UP_BindReturnData(JSONObject json) {
		super(json);
	}
}
