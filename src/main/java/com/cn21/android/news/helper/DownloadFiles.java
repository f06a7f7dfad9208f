/*
 * Drives batch file downloads that subclasses customize. execute repeatedly asks
 * getNextDownloadFiles for a batch, fetches each object's URL with an HTTP GET into a file,
 * reports each result to continueIfObjectComplete, and ends with downloadFinish. The loop stops
 * when no batch is returned, when shutdownNow has cancelled, or when continueIfObjectComplete
 * returns false. The HttpConn is created once per run and shared with shutdownNow under the
 * instance lock, so another thread can abort a transfer in progress.
 */
package com.cn21.android.news.helper;

import android.util.Log;

import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.listener.ClientDownloadImageFeedbackListener;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.HttpConn;
import com.cn21.android.news.view.adapter.CompPageAdapter;
import com.cn21.android.news.view.adapter.InviteFriendListAdapter;
import com.cn21.android.news.view.adapter.PageAdapter;
import com.cn21.android.news.view.adapter.PublishListAdapter;
import com.cn21.android.news.view.adapter.SubscribeListAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class DownloadFiles {

	public static int MAX_TRY_TIME = 3;
	
	public static class DownloadObject {
		public InviteFriendListAdapter.ViewHolder invite_holder;
		public PublishListAdapter.ViewHolder publish_holder;
		public SubscribeListAdapter.ViewHolder sub_holder;
		public CompPageAdapter.ViewHolder comp_holder;
		public PageAdapter.ViewHolder page_holder;
		public int position;
		public boolean isDownloading = false;
		public String fileDownUrl = null;
		public String fileName = null;// 图片文件名
		public String savePath = null;
		/**
		 * When true, execute uses savePath as the full file path instead of joining it to the root
		 * directory.
		 */
		public boolean bAbsolute = false;

		public String type = null;
		public String key = null;
		public String saveAboslutePath = null;//保存在本地绝对路径
		public Object cate = null;
		public String dataKey="";//作为图像缓存map的key

		public int imageIndex = 0;
		/**
		 * 实时进度
		 */
		public int progress = 0;
		/**
		 * 0 等待状态；1.下载中
		 */
		public int status = 0;

		public ClientTaskBase task = null;
		public ClientDownloadImageFeedbackListener listener = null;
		
		public boolean focusDownlaod = false; //当前焦点，是否在可视范围内
	}

	public static class DownloadObjectList extends ArrayList<DownloadObject> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Set only while execute runs and guarded by this, so shutdownNow never cancels a connection
	 * that is being created or released.
	 */
	private HttpConn m_httpConn = null;
	private boolean m_isCancelled = false;
	
	public boolean execute() {
		// Reset at the start, so a shutdownNow issued before execute has no effect on this run.
		m_isCancelled = false;
		File rootDir = getFileSaveRootDir();
		synchronized (this) {
			m_httpConn = new HttpConn(createHttpParams());
		}
		
		// Tells the subclass whether a root directory exists; without one, each object needs an
		// absolute savePath, because relative paths are joined to rootDir.
		boolean bAbsolute = (rootDir != null);
		boolean bBreak = false;
		boolean bRet = false;
		// Cancellation is checked only before each batch is requested; objects in the current
		// batch are still attempted.
		while (!bBreak && !isCancelled()) {
			DownloadObjectList downObjList = getNextDownloadFiles(bAbsolute);
			if (downObjList == null) {
				break;
			}
			
			for (DownloadObject downObj : downObjList) {

				// reset the attempt counter for this object
				int tryTime = 0;
				bRet = false;
				
				HttpGet httpGet = new HttpGet(downObj.fileDownUrl);
				// A relative savePath is appended with no separator, so root /sdcard/app plus
				// /img/a.png gives /sdcard/app/img/a.png; it therefore needs a leading slash.
				final String path = downObj.bAbsolute ? downObj.savePath : (rootDir.getAbsolutePath() + downObj.savePath);
				Log.i("test","DownloadFiles-----------------------------------------------");
				Log.i("test", "Url:"+downObj.fileDownUrl);
				Log.i("test", "file path:"+path);
				Log.i("test","------------------------------------------------------------");
				FileOutputStream fos = null;
				// up to 4 attempts
				while (!bRet && tryTime <  4) {
					// Closes the stream from a failed attempt before the file is reopened for the
					// next attempt.
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						fos = null;
					}
					try {
						fos = FileSystemUtil.openFileOutput(path);
						bRet = m_httpConn.execute(httpGet, fos);
					} catch (FileNotFoundException e) {
						// A file that cannot be opened still uses up an attempt, and bRet stays
						// false.
						e.printStackTrace();
					}
					
					tryTime ++;
				}
				
				if(fos != null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Returning false abandons the rest of this batch and all later batches, and marks
				// the run as not completed.
				if (!continueIfObjectComplete(downObj, bRet)) {
					bBreak = true;
					break;
				}
			}
		}
		
		synchronized (this) {
			m_httpConn = null;
		}
		// Passes true unless continueIfObjectComplete stopped the run; a cancelled run also passes
		// true.
		downloadFinish(!bBreak);
		
		// Reflects only the last object attempted, and is false when no object was processed.
		return bRet;
	}
	
	public void shutdownNow() {
		synchronized (this) {
			m_isCancelled = true;
			if (m_httpConn != null)
				m_httpConn.cancel();
		}
	}
	
	public boolean isCancelled() {
		return m_isCancelled;
	}
	
	protected final HttpParams createHttpParams(){
		final HttpParams params = new BasicHttpParams();
		// Both the connect timeout and the read timeout are 20 000 ms.
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		return params;
	}
	
	protected abstract File getFileSaveRootDir();

	protected abstract DownloadObjectList getNextDownloadFiles(boolean bAbsolute);

	protected abstract boolean continueIfObjectComplete(DownloadObject downObj, boolean bSuccess);

	protected abstract void downloadFinish(boolean bAllDownless);
}
