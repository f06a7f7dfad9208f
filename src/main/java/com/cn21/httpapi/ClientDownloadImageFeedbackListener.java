package com.cn21.httpapi;

/**
 * 图片下载接口
 */
public interface ClientDownloadImageFeedbackListener {

	/**
	 * 下载中
	 * 
	 * @param object
	 */
	public void onProgressChange(DownloadFiles.DownloadObject object);

	/**
	 * 下载完成
	 * 
	 * @param object
	 */
	public void onDownloadFinish(DownloadFiles.DownloadObject object);
	
}
