/*
 * Reads a WeChat verification reply, including the WeChat openId and token; missing strings become
 * null, a missing result becomes -1, and a null reply leaves all six fields unchanged.
 */
package cn.com.chinatelecom.account.lib.model;

import org.json.JSONObject;

/**
 * 微信授权码换取天翼帐号的结果：result 为 0 时 userId/mobile 为对应的天翼帐号，另带微信的 openId 与 token。
 */
public class WeChatVerifyResult {
	public int result = -1;
	public String msg;
	public String userId;
	public String mobile;
	public String weChatOpenId;
	public String weChatToken;

	public WeChatVerifyResult parse(JSONObject json) {
		if (json != null) {
			result = json.optInt("result", -1);
			msg = json.optString("msg", null);
			userId = json.optString("userId", null);
			mobile = json.optString("mobile", null);
			weChatOpenId = json.optString("weChatOpenId", null);
			weChatToken = json.optString("weChatToken", null);
		}
		return this;
	}
}
