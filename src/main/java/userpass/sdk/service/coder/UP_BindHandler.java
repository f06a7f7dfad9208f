/*
 * Parses a bind answer through UP_Handler and builds a new UP_BindReturnData from the shared JSON
 * on each getter call.
 */
package userpass.sdk.service.coder;

import userpass.sdk.service.data.UP_BindReturnData;

/**
 * 解读绑定第三方帐号接口的应答。
 */
public class UP_BindHandler extends UP_Handler {

	public UP_BindHandler(String response) {
		super(response);
	}

	public UP_BindReturnData getBindReturnData() {
		return new UP_BindReturnData(getJson());
	}
}
