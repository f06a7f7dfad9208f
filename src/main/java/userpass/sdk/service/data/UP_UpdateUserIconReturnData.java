package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 修改头像 的返回。
 */
public class UP_UpdateUserIconReturnData extends UP_ReturnData {

	public UP_UpdateUserIconReturnData(JSONObject json) {
		super(json);
	}
}
