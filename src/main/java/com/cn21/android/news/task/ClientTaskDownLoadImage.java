/*
 * Downloads an image into the unfinished directory. On success it moves the file to the image
 * cache path, and on failure it deletes the partial file. Finish and progress are then reported to
 * a ClientDownloadImageListener.
 */
package com.cn21.android.news.task;

import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientDownloadImageListener;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.FileUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NewsClientPathManager;

import java.io.File;
import java.io.IOException;

public class ClientTaskDownLoadImage extends ClientTaskDoDownload {

	@Override
	protected void onDownloadFinish(NewsAppClient.Client_Error err, NewsAppClient.Params params, Object listener) {
		// The field m_listener is checked and used, not the listener argument, and nothing is
		// reported if it is not a ClientDownloadImageListener.
		if (m_listener == null || !(m_listener instanceof ClientDownloadImageListener)) {
			return;
		}

		boolean bSuccess = false;
		Object objDownObj = params.get("downloadObject");
		if (objDownObj != null && objDownObj instanceof DownloadFiles.DownloadObject) {

			DownloadFiles.DownloadObject downloadObj = (DownloadFiles.DownloadObject) objDownObj;
			
			String filename = downloadObj.savePath;

			if (err.equals(NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS)) {
				// Success is reported even if the move then throws an IOException.
				bSuccess = true;
				try {
					FileUtil.getInstance().moveFile(NewsClientPathManager.getUnfinishedPath() + filename,
							NewsClientPathManager.getImgCachePath() + filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.d("IMG_D", "s!");
			} else {
				// Any non-success error removes the partial file from the unfinished directory.
				FileSystemUtil.delFile(NewsClientPathManager.getUnfinishedPath() + filename);
				Log.d("IMG_D", "f!err msg:" + err);
			}
		}
		((ClientDownloadImageListener) m_listener).onDownloadFinish(params, bSuccess);
	}

	@Override
	protected void onDownloadProgressChange(NewsAppClient.Params param, int value) {
		if (m_listener == null || !(m_listener instanceof ClientDownloadImageListener)) {
			return;
		}
		((ClientDownloadImageListener) m_listener).onProgressChange(param, value);

	}

	@Override
	protected File getFileSaveRootDir() {
		// The base class joins relative save paths to this directory, the same place
		// onDownloadFinish moves or deletes from.
		File unfinishPath = new File(NewsClientPathManager.getUnfinishedPath());
		return unfinishPath;
	}
}
