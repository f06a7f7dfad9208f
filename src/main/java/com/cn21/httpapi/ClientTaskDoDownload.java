/*
 * Downloads one file, described by the DownloadFiles.DownloadObject stored under the
 * "downloadObject" parameter, into a local file, and reports progress and a final Client_Error to
 * subclass hooks. run() registers with ClientTaskManager and builds an HttpConn whose progress
 * listener forwards to onDownloadProgressChange. It then streams the GET response straight into
 * the output file, retrying once, deregisters and calls onDownloadFinish. shutdown() may run on
 * another thread; it shares m_httpConn with run() under the object's lock, so a cancel reaches the
 * live connection.
 */
package com.cn21.httpapi;

import android.util.Log;

import com.cn21.utils.FileSystemUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

/**
 * 下载任务。<br>
 * 继承至ClientTaskHttp，并实现了网络请求的代码。<br>
 * 继承的子类需要传递一个下载对象进来、并实现对应的回调接口onDownloadFinish。<br>
 */
abstract public class ClientTaskDoDownload extends ClientTaskHttp {

	/**
	 * 该次请求所用的网络连接。<br>
	 * 网络连接在网络请求前创建，网络请求结束后关闭,所以该参数只在网络请求期间有效<br>
	 */
	private HttpConn m_httpConn = null;

	/**
	 * 连接尝试次数
	 */
	private int m_maxTryTimes = 2;

	/**
	 * 是否取消
	 */
	private volatile boolean isCancel = false;

	/**
	 * 网络请求中的代码，请不要随意修改。
	 * 
	 */
	public void run() {

		Log.d("ClientTaskDoDownload", "ClientTaskDoDownload task run now!!");

		// Both flags are reset at the start of each run, so a task object starts with two attempts
		// and no cancel even after an earlier run.
		m_maxTryTimes = 2;
		isCancel = false;

		File rootDir = getFileSaveRootDir();// get file rootPath

		PushAppClient.Client_Error error = PushAppClient.Client_Error.CLIENT_ERROR_SUCCESS;
		ClientTaskManager.getInstance().beginRunningTask(this);

		Object object = m_params.get("downloadObject");
		DownloadFiles.DownloadObject downloadObj = null;
		if (object != null) {
			downloadObj = (DownloadFiles.DownloadObject) object;
		}
		// A missing download object still goes through finishRunningTask and onDownloadFinish,
		// with CLIENT_ERROR_LACKOFPARAMS, so the running list and the callback are both settled.
		if (downloadObj == null) {
			error = PushAppClient.Client_Error.CLIENT_ERROR_LACKOFPARAMS;
			ClientTaskManager.getInstance().finishRunningTask(this);
			onDownloadFinish(error, m_params, m_listener);
			return;
		}
		String strUrl = downloadObj.fileDownUrl;

		// 下载路径
		String path = downloadObj.savePath;
		// Relative paths are joined under the subclass root; for example, root /data/app/files and
		// savePath img/a.jpg give /data/app/files/img/a.jpg.
		if (!downloadObj.bAbsolute)
			path = rootDir.getAbsolutePath() + "/" + downloadObj.savePath;

		DownloadFileProgressListener downloadFileProgressListener = new DownloadFileProgressListener() {

			@Override
			public void onProgressChange(int progress) {
				onDownloadProgressChange(m_params, progress);
			}
		};

		FileOutputStream os = null;
		// The connection is created under the same lock that shutdown() takes, so a concurrent
		// cancel sees either null or this connection.
		synchronized (this) {
			m_httpConn = new HttpConn(createHttpParams(),
					downloadFileProgressListener);
		}
		try {
			boolean bRet = false;
			HttpGet httpRequest = new HttpGet(strUrl);
			os = FileSystemUtil.openFileOutput(path);

			Log.d("ClientTaskDoDownload", " before D:isCancel:" + isCancel
					+ "/m_maxTryTimes:" + m_maxTryTimes);

			// At most 2 attempts, all writing into the same output stream, which is emptied after
			// a failed attempt. The counter is
			// decremented before isCancel is checked, so a cancel also ends with bRet false.
			while (m_maxTryTimes-- > 0 && isCancel == false) {
				bRet = m_httpConn.execute(httpRequest, os);

				if (bRet) {
					break;
				} else {
					Log.d("ClientTaskDoDownload", "try down load image! try time:"
							+ m_maxTryTimes);
					os.getChannel().truncate(0);
				}
			}

			if (!bRet) {
				error = PushAppClient.Client_Error.CLIENT_ERROR_NETWORK;
			}
			// The counter ends at -1 only when the loop ran out of attempts; a success on the
			// first or second attempt leaves 1 or 0.
			if (m_maxTryTimes < 0) {
				error = PushAppClient.Client_Error.CLIENT_ERROR_NETWORK;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			error = PushAppClient.Client_Error.CLIENT_ERROR_FILEIO;
		} catch (IOException e) {
			e.printStackTrace();
			error = PushAppClient.Client_Error.CLIENT_ERROR_FILEIO;
		}

		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 运行结束
		ClientTaskManager.getInstance().finishRunningTask(this);
		// finishRunningTask above calls shutdown() on this task while m_httpConn is still set, so
		// the connection is cancelled before it is dropped here.
		synchronized (this) {
			m_httpConn = null;
		}
		onDownloadFinish(error, m_params, m_listener);
	}

	@Override
	public void shutdown() {
		synchronized (this) {
			isCancel = true;
			// The field is null outside a download, so an early cancel only sets the flag, which
			// the retry loop checks.
			if (m_httpConn != null) {
				m_httpConn.cancel();
			}
		}
	}

	// 文件保存的根目录
	abstract protected File getFileSaveRootDir();
	
	/**
	 * 任务完成的回调函数。<br>
	 * 子类必须实现该回调函数否则无法获得http连接的结果
	 */
	abstract protected void onDownloadFinish(PushAppClient.Client_Error error,
			PushAppClient.Params requestParams, Object callback);

	/**
	 * 任务进度回调
	 * 
	 * @param params
	 * @param progress
	 */
	abstract protected void onDownloadProgressChange(PushAppClient.Params params, int progress);

}
