/*
 * Callback contract for image downloads that reports progress and completion through the
 * DownloadFiles.DownloadObject carrying each download's state.
 */
package com.cn21.android.news.client.listener;

import com.cn21.android.news.helper.DownloadFiles;

/**
 * 下载图片监听器
 *
 */
public interface ClientDownloadImageFeedbackListener {

    void onProgressChange(DownloadFiles.DownloadObject downloadObject);
    void onDownloadFinish(DownloadFiles.DownloadObject object);
    
}
