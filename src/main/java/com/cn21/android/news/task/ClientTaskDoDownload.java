/*
 * Abstract base for a task that downloads one file over HTTP GET. run reads a
 * DownloadFiles.DownloadObject from m_params "downloadObject" and resolves where to save it. It
 * streams the reply into that file through HttpConn, forwarding progress to the subclass. Up to
 * two attempts are made, and the result is reported through onDownloadFinish. shutdown may be
 * called from another thread: it raises a volatile flag and cancels the live connection under the
 * same lock run uses to publish it. Subclasses supply the save root and the progress and finish
 * callbacks.
 */
package com.cn21.android.news.task;

import com.cn21.android.news.base.task.ClientTaskHttp;
import com.cn21.android.news.base.task.ClientTaskManager;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.DownloadFileProgressListener;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.HttpConn;
import com.cn21.android.news.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

public abstract class ClientTaskDoDownload extends ClientTaskHttp {

	protected abstract File getFileSaveRootDir();

	protected abstract void onDownloadFinish(NewsAppClient.Client_Error err, NewsAppClient.Params params, Object listener);
	
	protected abstract void onDownloadProgressChange(NewsAppClient.Params param, int value);
	
	private HttpConn m_httpConn = null;
	
	/**
	 * Attempt budget, reset to 2 at the start of every run.
	 */
	private int m_maxTryTimes = 2;
	/**
	 * Volatile because shutdown writes it from another thread while the retry loop reads it.
	 */
	private volatile boolean isCancel = false;
	
	@Override
	public void run() {
		Log.d("ClientTaskDoDownload", "ClientTaskDoDownload task run now!!");
		// Resetting here means a reused instance gets full attempts, and a shutdown issued before
		// run starts is cleared.
		m_maxTryTimes = 2;
		isCancel = false;
		File saveRootDir = getFileSaveRootDir();
		NewsAppClient.Client_Error err = NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS;
		// Every exit path below calls finishRunningTask to match this call.
		ClientTaskManager.getInstance().beginRunningTask(this);
		Object objDownObj = m_params.get("downloadObject");
		DownloadFiles.DownloadObject downloadObj = null;
		if (objDownObj != null) {
			downloadObj = (DownloadFiles.DownloadObject) objDownObj;
		}
		// Without a download object, nothing is fetched and the subclass gets
		// CLIENT_ERROR_LACKOFPARAMS.
		if (downloadObj == null) {
			err = NewsAppClient.Client_Error.CLIENT_ERROR_LACKOFPARAMS;
			Log.p("img", "");
			ClientTaskManager.getInstance().finishRunningTask(this);
			onDownloadFinish(err, m_params, m_listener);
			return;
		}

		String strUrl = downloadObj.fileDownUrl;
		String strFileSavePath;
		// 地址为绝对路径
		if (downloadObj.bAbsolute) {
			strFileSavePath = downloadObj.savePath;
		} else {
			// 相对路径处理
			strFileSavePath = saveRootDir.getAbsolutePath() + "/" + downloadObj.savePath;
		}

		DownloadFileProgressListener downloadProgressListener = new DownloadFileProgressListener() {

			@Override
			public void onProgressChange(int progressValue) {
				onDownloadProgressChange(m_params, progressValue);
			}
		};
		// Publishing under the lock lets shutdown see either null or the connection being used.
		synchronized (this) {
			m_httpConn = new HttpConn(createHttpParams(), downloadProgressListener);
		}
		FileOutputStream outputStream = null;
		try {
			HttpGet request = new HttpGet(strUrl);
			outputStream = FileSystemUtil.openFileOutput(strFileSavePath);
			boolean executeResult = false;
			Log.d("ClientTaskDoDownload", " before D:isCancel:" + isCancel + "/m_maxTryTimes:" + m_maxTryTimes);
			// Trace: 2 passes the test and becomes 1 for try one, then 1 passes and becomes 0 for
			// try two, then 0 fails and the counter ends at -1; success on the first try leaves it
			// at 1.
			while (m_maxTryTimes-- > 0) {
				if (isCancel) {
				    break;
				}
				executeResult = m_httpConn.execute(request, outputStream);
				if (executeResult) {
					break;
				} else {
					// After a failed attempt the stream is closed and the file reopened, so the
					// next attempt writes through a fresh stream.
					outputStream.close();
					outputStream = FileSystemUtil.openFileOutput(strFileSavePath);
					Log.d("ClientTaskDoDownload", "try down load image! try time:" + m_maxTryTimes);
				}
			}
			// A cancel before any attempt also leaves executeResult false and so yields
			// CLIENT_ERROR_NETWORK.
			if (!executeResult) {
				err = NewsAppClient.Client_Error.CLIENT_ERROR_NETWORK;
			}
			if (m_maxTryTimes < 0) {
				err = NewsAppClient.Client_Error.CLIENT_ERROR_NETWORK;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including failing to open the file, is reported as
			// CLIENT_ERROR_FILEIO.
			err = NewsAppClient.Client_Error.CLIENT_ERROR_FILEIO;
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ClientTaskManager.getInstance().finishRunningTask(this);
		synchronized (this) {
			// Cleared under the lock so a later shutdown does not cancel a finished connection.
			m_httpConn = null;
		}
		// The callback runs only after the task is unregistered and the connection is dropped.
		onDownloadFinish(err, m_params, m_listener);
	}
	
	@Override
	public void shutdown() {
		synchronized (this) {
			isCancel = true;
			if (m_httpConn != null) {
				m_httpConn.cancel();
			}
		}
	}

}
