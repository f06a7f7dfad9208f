/*
 * Posts the bind id to remove together with the user's accessToken; send blocks and passes the
 * reply text to UP_DeleteBindHandler.
 */
package userpass.sdk.service.request;

import java.io.IOException;

import userpass.sdk.service.coder.UP_DeleteBindHandler;

/**
 * 解除绑定：POST 到通行证中心的 deleteBind 接口。
 */
public class UP_DeleteBindRequest extends UP_Request {

	public UP_DeleteBindRequest(String bindId, String accessToken) {
		super("deleteBind");
		put("bindId", bindId);
		put("accessToken", accessToken);
	}

	public UP_DeleteBindHandler send() throws IOException {
		return new UP_DeleteBindHandler(post());
	}
}
