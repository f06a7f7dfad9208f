package com.cn21.android.news.utils;

/**
 * 文件下载进度（0 到 100）的回调。
 */
public interface DownloadFileProgressListener {
	void onProgressChange(int progress);
}
