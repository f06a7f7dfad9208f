/*
 * Unbind result; the reply is kept as ret, msg and raw JSON.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 解除绑定 的返回。
 */
public class UP_DeleteBindReturnData extends UP_ReturnData {

	public UP_DeleteBindReturnData(JSONObject json) {
		super(json);
	}
}
