package com.cn21.android.news.weibohui.model;

import java.util.List;

/**
 * 一页接口数据：列表、提示信息、错误码、是否有下一页与页码
 */
public class WeiboPage<T> {

	private List<T> list;
	private String msg;
	private String errCode;
	private boolean hasNext;
	private int pageNo;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
}
