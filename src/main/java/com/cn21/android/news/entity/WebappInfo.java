/*
 * Describes one web micro-app: its status, identity, URL, version, icon, recommendation and
 * pending update details, plus the id of its local database row.
 */
package com.cn21.android.news.entity;

/**
 * 网页微应用
 * 
 *
 */
public class WebappInfo {
	
	// 微应用状态
	public boolean webappStatus = false;
	
	public String webappId = null;
	public String webappDisplayName = null;
	public String webappName = null;
	public int webappReserve = 0;
	/**
	 * The type defaults to 1, while the other int fields start at 0.
	 */
	public int webappType = 1;
	public String webappUrl = null;
	public String webappIntro = null;
	
	// 微应用页面版本信息
	public Long webappVersionCode = 0L;
	public String webappVersionName = null;
	
	// 微应用图标信息
	public String webappIconUrl = null;
	public String webappIconPath = null;
	
	// 微应用推荐信息
	public boolean recommendWebApp = false;
	public String recommendType = null;
	public int recommendWeight = 0;
	
	// 微应用更新信息
	public int webappUpdateStatus = 0;
	public String webappUpdateLoacalPath = null;
	public int webappUpdateMode = 0;
	/**
	 * Boxed like webappVersionCode, so it can hold null if reassigned; it starts at 0.
	 */
	public Long webappUpdateNewVersion = 0L;
	public String webappUpdateNewVersionName = null;
	
	// 本地数据库id
	public int localId = 0;
}
