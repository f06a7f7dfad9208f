/*
 * Wraps a list of WebappInfo with a separate count; the constructor creates an empty list.
 */
package com.cn21.android.news.entity;

import java.util.ArrayList;
import java.util.List;

public class WebappInfoListObject {

	public int count = 0;
	public List<WebappInfo> webappInfoList = null;
	
	public WebappInfoListObject() {
		webappInfoList = new ArrayList<WebappInfo>();
	}
	
	/**
	 * Returns null for an index outside 0 to size-1, for example index 2 on a two-item list,
	 * instead of throwing.
	 */
	public WebappInfo getWebappInfo(int index) {
		int listSize = webappInfoList.size();
		
		if (index>=0 && index<listSize) {
			return webappInfoList.get(index);
		}else {
			return null;
		}
	}
}
