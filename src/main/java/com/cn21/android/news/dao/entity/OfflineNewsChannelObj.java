package com.cn21.android.news.dao.entity;

import com.cn21.android.news.client.NewsAppClient;

import java.util.List;

public class OfflineNewsChannelObj {

	/*
	 * type ： 频道 mode：mode当0，1，2，3 增量，全量，静默，不下载  param: 参数 para1:绑定或上传key；para2:value；para3：上传标识
	 */
    public int type;
	/**
	 * mode is a string even though its codes are 0 to 3, so compare it as text.
	 */
	public String mode;
	public List<NewsAppClient.Params> psList;
}
