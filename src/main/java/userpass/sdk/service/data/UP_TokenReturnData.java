/*
 * Adds the token, its expiry, the account name and the nickname to the base result; the login,
 * register, IMSI, bind and bind-login results extend it.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 登录类接口(登录、注册、绑定登录…)的返回，带通行证的 accessToken。
 */
public class UP_TokenReturnData extends UP_ReturnData {

	private String accessToken;
	private String expiresIn;
	private String name;
	private String nickname;

	/**
	 * The argument order here is msg then ret, the reverse of the base constructor's (ret, msg).
	 */
	public UP_TokenReturnData(String accessToken, String expiresIn, String name, String nickname, String msg, int ret) {
		super(ret, msg);
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
		this.name = name;
		this.nickname = nickname;
	}

	public UP_TokenReturnData(JSONObject json) {
		super(json);
		// Each field falls back to null when its key is absent, so a reply without them still
		// yields ret and msg with all four token fields null.
		this.accessToken = json.optString("accessToken", null);
		this.expiresIn = json.optString("expiresIn", null);
		this.name = json.optString("name", null);
		this.nickname = json.optString("nickname", null);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * optString turns a numeric expiresIn into text, and there is no setter, so the value is fixed
	 * at construction.
	 */
	public String getExpiresIn() {
		return expiresIn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
