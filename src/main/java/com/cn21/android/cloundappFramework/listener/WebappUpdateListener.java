/*
 * Callback that ClientTaskdWebappUpdate invokes with its updateStatus after the download step.
 */
package com.cn21.android.cloundappFramework.listener;

public interface WebappUpdateListener {
	/**
	 * 云应用更新结束后，会回调到该接口
	 * @param updateResult:如果成功则返回true，否则返回false。
	 */
	public void onWebAppUpdateFinish(boolean updateResult);
}
