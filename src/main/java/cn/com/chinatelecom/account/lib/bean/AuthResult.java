/*
 * Holds a login reply: parse fills the fields from the server JSON, and toJSONObject writes them
 * back under the same keys, so a parsed result can be stored and read again. The nested
 * AccountInfo exists only when the reply carried an accountInfo object.
 */
package cn.com.chinatelecom.account.lib.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天翼帐号登录/授权的结果。result 为 0 表示成功。
 */
public class AuthResult {

	public int result = -1;
	public String msg;
	public String errorDescription;
	public String accessToken;
	public String userId;
	public String userName;
	public String mobileName;
	public AccountInfo accountInfo;

	public static class AccountInfo {
		public String openId;
		public String nickName;
		public String userIconUrl;
	}

	public AuthResult parse(JSONObject json) {
		// A null reply leaves every field as it was, so a fresh instance keeps result -1.
		if (json == null) {
			return this;
		}
		result = json.optInt("result", -1);
		msg = json.optString("msg", null);
		// Falls back to msg when the reply has no errorDescription, e.g. {"msg":"x"} sets both
		// fields to "x".
		errorDescription = json.optString("errorDescription", msg);
		accessToken = json.optString("accessToken", null);
		userId = json.optString("userId", null);
		userName = json.optString("userName", null);
		mobileName = json.optString("mobileName", null);
		JSONObject info = json.optJSONObject("accountInfo");
		// Without an accountInfo object the field keeps its previous value, which is null on a
		// fresh instance.
		if (info != null) {
			accountInfo = new AccountInfo();
			accountInfo.openId = info.optString("openId", null);
			accountInfo.nickName = info.optString("nickName", null);
			accountInfo.userIconUrl = info.optString("userIconUrl", null);
		}
		return this;
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			// org.json's put drops a key whose value is null, so unset string fields are left out
			// of the output rather than written as null.
			json.put("result", result);
			json.put("msg", msg);
			json.put("errorDescription", errorDescription);
			json.put("accessToken", accessToken);
			json.put("userId", userId);
			json.put("userName", userName);
			json.put("mobileName", mobileName);
			if (accountInfo != null) {
				JSONObject info = new JSONObject();
				info.put("openId", accountInfo.openId);
				info.put("nickName", accountInfo.nickName);
				info.put("userIconUrl", accountInfo.userIconUrl);
				json.put("accountInfo", info);
			}
		} catch (JSONException e) {
			// 值都是基本类型，不会出错
		}
		return json;
	}
}
