/*
 * Parses the answer text once in the constructor and fails fast with a UP_Exception that carries
 * the raw text and the parse cause. Subclasses read the same JSONObject through getJson.
 */
package userpass.sdk.service.coder;

import org.json.JSONException;
import org.json.JSONObject;

import userpass.sdk.exception.UP_Exception;

/**
 * 通行证中心应答的解读：应答正文是一个 JSON 对象。
 */
public abstract class UP_Handler {

	private final JSONObject json;

	protected UP_Handler(String response) {
		try {
			json = new JSONObject(response);
		} catch (JSONException e) {
			throw new UP_Exception("中心接口应答不是 JSON: " + response, e);
		}
	}

	protected JSONObject getJson() {
		return json;
	}
}
