/*
 * Runs a batch download loop: a subclass supplies lists of DownloadObject entries, each entry is
 * fetched over HTTP into a file with up to four attempts, and subclass hooks decide whether to go
 * on and learn how the run ended. execute builds one HttpConn per run under this object's lock.
 * shutdownNow takes the same lock from another thread to set the cancel flag and cancel that
 * connection. A run ends when getNextDownloadFiles returns null, when continueIfObjectComplete
 * returns false, or when cancellation is seen between batches.
 */
package com.cn21.httpapi;

import android.util.Log;

import com.cn21.task.ClientTaskBase;
import com.cn21.utils.FileSystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class DownloadFiles{
	
	/**
	 * One download entry; execute itself reads only fileDownUrl, bAbsolute and savePath, while the
	 * other fields travel with the entry for subclasses and listeners.
	 */
	public static class DownloadObject {
		public boolean			isDownloading 		= false;		//是否正在下载
		public String 			fileDownUrl 		= null;			//文件下载地址
		public String			fileName			= null;			//文件名
		public String 			savePath 			= null; 		//保存文件绝对名
		public boolean			bAbsolute			= false;		//是否采用绝对名称，true代表savePaht为绝对路径，false时需要将文件保存全路径基础上加上savePath字段作为路径
		public String			type				= null;			//是内容，还是用户
		public String			key					= null;			//下载键，key和type用来定位下载对象
		public String 			saveAboslutePath 	= null; 		//保存文件绝对名
		public Object			cate				= null;			//下载对象承载类别
		public String 			dataKey 			= "";			//业务标注数据
		public int				imageIndex			= 0;			//图片顺序下标，不受排序变化的影响
		public int				progress			= 0;			//进度
		public int				status				= 0;			//状态
		public ClientTaskBase	task				= null;			//对象对应的任务
		public ClientDownloadImageFeedbackListener listener = null;
		public boolean			focusDownlaod		= false;		//如果已经存在下载对象，但是依然需要下载
	};
	
	public static class DownloadObjectList extends ArrayList<DownloadObject>{
		private static final long serialVersionUID = 1L;
	};
	
	public static int MAX_TRY_TIME = 3;	
	
	private boolean 	m_isCancelled 		= false;
	private HttpConn	m_httpConn			= null;
	
	/**
	 * Returns the result of the last entry attempted, not of the whole run, and false if no entry
	 * was attempted because the first list was null.
	 */
	public boolean execute(){
		m_isCancelled = false;
		
		File fileRootDir = getFileSaveRootDir();
		synchronized (this) {
			m_httpConn = new HttpConn( createHttpParams() );			
		}
		
		// True whenever getFileSaveRootDir returned a directory; the same value is passed to every
		// getNextDownloadFiles call of this run.
		boolean bAbsolutePath 		= (fileRootDir != null);
		boolean bDownloadFinish 	= true;
		boolean result				= false;
		//得到下载数据,当没有下载数据时,可以退出下载循环
		
		
		while(bDownloadFinish && !isCancelled()){
			DownloadObjectList downloadList = getNextDownloadFiles(bAbsolutePath);
			
			if(null == downloadList) break;
				
			for(DownloadObject dObj : downloadList){
					int tryTime = 0;
					result = false;
					HttpGet request 		= new HttpGet(dObj.fileDownUrl);
					
					
					String filePath;
					
					if( dObj.bAbsolute ) {
						filePath = dObj.savePath;
					} else {
						// Plain concatenation with no separator added, so root /data/app and
						// savePath /img/a.jpg give /data/app/img/a.jpg; a relative entry needs a
						// non-null root directory here.
						filePath = new StringBuilder(fileRootDir.getAbsolutePath()).append(dObj.savePath).toString();
					}
					
					Log.i("test", "DownloadFiles-----------------------------------------------");
					Log.i("test", "Url:" + dObj.fileDownUrl);
					Log.i("test", "file path:" + filePath);
					Log.i("test", "------------------------------------------------------------");
					FileOutputStream  sdout = null;
					// Each retry closes the stream from the failed attempt and opens a new one on
					// the same path. After a cancel the shared HttpConn returns false at once, so
					// the rest of the current batch reaches the hook with false.
					while(false == result && tryTime < 4){
							try {
								if(sdout != null)
									sdout.close();
								sdout = FileSystemUtil.openFileOutput(filePath);
								result = m_httpConn.execute(request, sdout);
							} catch (IOException e) {
								e.printStackTrace();
							}
					
							tryTime++;
					}
					try {
						if(sdout != null)
							sdout.close();					
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// A false answer stops both loops; downloadFinish then gets false, while an
					// end by null list or by cancel passes true.
					if( !continueIfObjectComplete(dObj, result) ) {
						bDownloadFinish = false;
						break;
					}
					
			}
		}
		
		synchronized (this) {
			m_httpConn = null;				
		}
		
		
		downloadFinish(bDownloadFinish);
		
		return result;
	}
	
	/**
	 * Uses the lock execute takes to create and clear m_httpConn, so a cancel during a run reaches
	 * the connection that is in use.
	 */
	public void shutdownNow(){
		synchronized (this) {
			m_isCancelled = true;
			if(null != m_httpConn){
				m_httpConn.cancel();
			}
		}
	}
	

	public boolean isCancelled(){
		return m_isCancelled;
	}
	
	protected abstract boolean continueIfObjectComplete(DownloadObject dObj, boolean bResult);
	
	/**
	 * 下载全部结束后执行此方法
	 */
	protected abstract void downloadFinish(boolean bDownloadFinish);
	
	/**
	 * 得到文件的保存路径，路径不存在时需要建立好才能返回
	 * @return 返回NULL表示保存路径为绝对路径
	 */
	protected abstract File getFileSaveRootDir();
	
	/**
	 * 当文件属性为相对路径时由此方法得到下载文件。
	 * 此方法返回NULL时表示需要结束下载
	 */
	protected abstract DownloadObjectList getNextDownloadFiles(boolean bAbsolutePath);
	
	/**
	 * Both the connect timeout and the read timeout are 20000 ms, that is 20 seconds.
	 */
	protected final HttpParams createHttpParams() {
    	HttpParams httpParams = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
    	HttpConnectionParams.setSoTimeout(httpParams, 20000);
    	return httpParams;
    }
}
