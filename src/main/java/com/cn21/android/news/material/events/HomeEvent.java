/*
 * Flags telling the home page what to reload, posted through postHomeEvent.
 */
package com.cn21.android.news.material.events;

/**
 * 首页主动更新信号
 *
 */
public class HomeEvent {

	public boolean isNeedToReloadUpdate;
	public boolean isNeedToReloadFollow;
	public boolean isLogout;
	public boolean isZan;
}
