package com.cn21.clientccg.beans;

/**
 * 接口结果：result 为 0 表示成功，msg 为说明。
 */
public class BaseBean {

	private int result;
	private String msg;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
