/*
 * Token result for the authorization flow. parse reads result, msg, accessToken, atExpiresIn and
 * loginMode; a missing result becomes -1, other missing numbers become 0, and a null reply leaves
 * every field untouched.
 */
package cn.com.chinatelecom.account.lib.model;

import org.json.JSONObject;

/**
 * 天翼帐号授权页的结果：result 为 0 时带 accessToken 及其有效秒数。
 */
public class AuthResultModel {
	public int result = -1;
	public String msg;
	public String accessToken;
	public long atExpiresIn;
	public int loginMode;

	public AuthResultModel parse(JSONObject json) {
		if (json != null) {
			result = json.optInt("result", -1);
			msg = json.optString("msg", null);
			accessToken = json.optString("accessToken", null);
			atExpiresIn = json.optLong("atExpiresIn", 0);
			loginMode = json.optInt("loginMode", 0);
		}
		return this;
	}
}
