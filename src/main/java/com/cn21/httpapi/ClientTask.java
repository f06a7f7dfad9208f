package com.cn21.httpapi;

import com.cn21.task.ClientTaskBase;

abstract public class ClientTask extends ClientTaskBase{
	
	/**
	 * Public entry for the request URL; subclasses supply it through selfGetUrl.
	 */
	public String getUrl(){
		String strUrl = selfGetUrl();
		return strUrl;
	}
	
	//返回http GET 或 POST 请求的url （ GET 如果带参数 url?paramstr=1&paramstr2=2）
	abstract protected String selfGetUrl();
	
}
