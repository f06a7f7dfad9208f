/*
 * Bound-account list result; fields other than ret and msg stay in getJson's object.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 查询已绑定的第三方帐号 的返回。
 */
public class UP_GetBindAccountListReturnData extends UP_ReturnData {

	public UP_GetBindAccountListReturnData(JSONObject json) {
		super(json);
	}
}
