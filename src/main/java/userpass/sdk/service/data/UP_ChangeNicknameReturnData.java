/*
 * Nickname change result; only ret, msg and the raw JSON are kept.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 修改昵称 的返回。
 */
public class UP_ChangeNicknameReturnData extends UP_ReturnData {

	public UP_ChangeNicknameReturnData(JSONObject json) {
		super(json);
	}
}
