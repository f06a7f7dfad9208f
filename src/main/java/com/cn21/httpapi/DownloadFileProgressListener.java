package com.cn21.httpapi;

/**
 * 下载进度(0-100)。
 */
public interface DownloadFileProgressListener {
	void onProgressChange(int progress);
}
