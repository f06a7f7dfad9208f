package com.cn21.android.news.manage;

/**
 * {@link DataManager#request} 的结果回调。updateType 为 0 表示有需要提示的结果，isSuccess 传给提示框。
 */
public interface DataCallback {
	void onResult(int updateType, int isSuccess, String errorInfo);
}
