/*
 * Parses an unbind answer through UP_Handler; each getter call wraps the same JSONObject in a new
 * UP_DeleteBindReturnData.
 */
package userpass.sdk.service.coder;

import userpass.sdk.service.data.UP_DeleteBindReturnData;

/**
 * 解读解除绑定接口的应答。
 */
public class UP_DeleteBindHandler extends UP_Handler {

	public UP_DeleteBindHandler(String response) {
		super(response);
	}

	public UP_DeleteBindReturnData getDeleteBindReturnData() {
		return new UP_DeleteBindReturnData(getJson());
	}
}
