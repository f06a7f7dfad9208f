/*
 * User info result; any fields besides ret and msg are read via getJson.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 查询用户信息 的返回。
 */
public class UP_GetUserInfoReturnData extends UP_ReturnData {

	public UP_GetUserInfoReturnData(JSONObject json) {
		super(json);
	}
}
