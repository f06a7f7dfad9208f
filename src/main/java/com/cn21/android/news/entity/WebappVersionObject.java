/*
 * Carries the result of a web app version check: an update code, whether all files need updating,
 * version code, name, description and the files to download.
 */
package com.cn21.android.news.entity;

import com.cn21.android.news.helper.DownloadFileObject;

import java.util.ArrayList;

public class WebappVersionObject {
	public int updateCode = 0;// 返回说明
	
	public boolean isAllFileNew = false;// 判断全部文件是否需要更新
	
	public Long versionCode = 0L;// 版本号
	public String versionName = null;	// 版本名称
	public String versionDescription = null;	// 版本说明
	
	/**
	 * Starts empty, so entries can be added without a null check.
	 */
	public ArrayList<DownloadFileObject> fileList = new ArrayList<DownloadFileObject>();	// 文件列表
}
