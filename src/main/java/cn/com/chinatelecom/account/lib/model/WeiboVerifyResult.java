/*
 * Reads result, msg, userId and mobile from a Weibo verification reply; a missing result becomes
 * -1, missing strings become null, and a null reply changes nothing.
 */
package cn.com.chinatelecom.account.lib.model;

import org.json.JSONObject;

/**
 * 微博授权凭证换取天翼帐号的结果：result 为 0 时 userId/mobile 为对应的天翼帐号。
 */
public class WeiboVerifyResult {
	public int result = -1;
	public String msg;
	public String userId;
	public String mobile;

	public WeiboVerifyResult parse(JSONObject json) {
		if (json != null) {
			result = json.optInt("result", -1);
			msg = json.optString("msg", null);
			userId = json.optString("userId", null);
			mobile = json.optString("mobile", null);
		}
		return this;
	}
}
