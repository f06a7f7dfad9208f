/*
 * Adds a public getUrl() that returns whatever the subclass builds in selfGetUrl().
 */
package com.cn21.android.news.base.task;

/**
 * <p>
 * <b>ClientTask</b> 封装ClientTask
 * </p>
 */
public abstract class ClientTask extends ClientTaskBase {
	public String getUrl() {
		String strUrl = selfGetUrl();
		return strUrl;
	}
	
	protected abstract String selfGetUrl();
}
