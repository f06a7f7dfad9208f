/*
 * Base result for every pass-center call, filled either directly or from a JSON reply; subclasses
 * add their fields on top.
 */
package userpass.sdk.service.data;

import org.json.JSONObject;

/**
 * 通行证中心接口的返回：ret 为 0 表示成功，msg 为说明；json 为完整应答。
 */
public class UP_ReturnData {

	private int ret;
	private String msg;
	private JSONObject json;

	/**
	 * Used where there is no reply to parse, so json stays null.
	 */
	public UP_ReturnData(int ret, String msg) {
		this.ret = ret;
		this.msg = msg;
	}

	public UP_ReturnData(JSONObject json) {
		// A reply without ret becomes -1, so it never reads as success; a missing msg stays null.
		this(json.optInt("ret", -1), json.optString("msg", null));
		this.json = json;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public JSONObject getJson() {
		return json;
	}
}
