/*
 * App key result; anything beyond ret and msg is read through getJson.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 取第三方平台的 appKey 的返回。
 */
public class UP_GetAppKeyReturnData extends UP_ReturnData {

	public UP_GetAppKeyReturnData(JSONObject json) {
		super(json);
	}
}
