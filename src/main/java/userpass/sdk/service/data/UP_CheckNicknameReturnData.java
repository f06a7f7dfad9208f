/*
 * Nickname availability result, parsed only into ret, msg and the raw JSON.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 检查昵称是否可用 的返回。
 */
public class UP_CheckNicknameReturnData extends UP_ReturnData {

	public UP_CheckNicknameReturnData(JSONObject json) {
		super(json);
	}
}
