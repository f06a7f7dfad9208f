/*
 * Password recovery result, reduced to ret, msg and the raw reply.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 找回密码 的返回。
 */
public class UP_GetPasswordReturnData extends UP_ReturnData {

	public UP_GetPasswordReturnData(JSONObject json) {
		super(json);
	}
}
