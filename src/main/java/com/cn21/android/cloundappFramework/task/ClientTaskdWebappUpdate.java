/*
 * Runs a web-app update as one blocking task: it asks NewsAppClient for the latest version, waits
 * on the inner listener's monitor until the reply has been handled, then records the result. The
 * reply callback downloads the listed files through DownloadWebapp before waking run, so
 * updateStatus and versionObject are written on the callback side and read in run only after the
 * wait. On success the WebappInfo row is updated through WebappInfoDAO; the WebappUpdateListener
 * is then told the outcome before finishRunningTask.
 */
package com.cn21.android.cloundappFramework.task;

import com.cn21.android.cloundappFramework.listener.GetWebappLastestVersionListener;
import com.cn21.android.cloundappFramework.listener.WebappUpdateListener;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.base.task.ClientTaskManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.dao.WebappInfoDAO;
import com.cn21.android.news.entity.WebappInfo;
import com.cn21.android.news.entity.WebappVersionObject;
import com.cn21.android.news.helper.DownloadFileObject;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class ClientTaskdWebappUpdate extends ClientTaskDoGet{
	private boolean updateStatus = false;
	/**
	 * Wait condition for run; it is set under the listener's monitor, so run cannot miss a reply
	 * that arrives before wait is reached.
	 */
	private boolean versionResponseDone = false;
	private WebappInfo webappInfo = null;
	private WebappVersionObject versionObject = null;
	
	public ClientTaskdWebappUpdate(){
		super("GET");
	}
	public void run() {
		ClientTaskManager.getInstance().beginRunningTask(this);
		
		webappInfo = (WebappInfo) m_params.get("webappInfo");
		Log.i("WebappUpdate", "webappName:"+webappInfo.webappName+"/webappId:"+webappInfo.webappId);
		if(NetworkUtil.isNetworkConnected(m_context)){
			Log.i("WebappUpdate", "GetWebappLastestVersion=>webappName:"+webappInfo.webappName+"/webappId:"+webappInfo.webappId);
			NewsAppClient.getInstance().GetWebappLastestVersion(webappInfo.webappId, webappInfo.webappVersionCode, listener);
			//等待版本查询及下载回调结束
			synchronized(listener){
				try {
					while(!versionResponseDone){
						listener.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(updateStatus){
			webappInfo.webappUpdateStatus = 1;
			webappInfo.webappUpdateMode = versionObject.isAllFileNew ? 1 : 0;
			webappInfo.webappUpdateNewVersionName = versionObject.versionName;
			webappInfo.webappUpdateNewVersion = versionObject.versionCode;
			File file = ClientUtil.getCacheDir(AppApplication.getAppContext());
			webappInfo.webappUpdateLoacalPath = file.getAbsoluteFile() + "/WebappUpdate/" + webappInfo.webappName;
			WebappInfoDAO.getInstance().UpdateWebappInfo(webappInfo);
		}
		
		if(m_listener != null && (m_listener instanceof WebappUpdateListener)){
			((WebappUpdateListener)m_listener).onWebAppUpdateFinish(updateStatus);
		}
		
		ClientTaskManager.getInstance().finishRunningTask(this);
	}

	@Override
	public void shutdown() {
		
	}

	@Override
	protected String selfGetUrl() {
		return null;
	}


	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		return null;
	}

	@Override
	protected void selfDealWithResponse(InputStream inputStream, NewsAppClient.Client_Error error, Object listener) {}

	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		List<NameValuePair> listNameValuePairs = selfGetHttpBody();
		
		Log.d("ClientTaskDoGet", "HttpBody=>"+((listNameValuePairs != null) ? listNameValuePairs.toString() : "null"));
		if (listNameValuePairs != null) {
			((HttpPost) httpRequest).setEntity(new UrlEncodedFormEntity(listNameValuePairs,
					"UTF-8"));
		}
	}
	
	GetWebappLastestVersionListener listener = new GetWebappLastestVersionListener() {
		@Override
		public void onGetWebappLastestVersionResponse(
				WebappVersionObject versionObj,
				NewsAppClient.Client_Error error) {
			if(error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
				if(versionObj.updateCode == 1){
					versionObject = versionObj;
			    	DownloadWebapp downWebapp = new DownloadWebapp(versionObj);
			    	// execute returns its result before the flag below is set, so run stays
			    	// blocked until the download is done.
			    	updateStatus = downWebapp.execute();
			    }
			}
			
			// Here this is the anonymous listener, the monitor run waits on; the flag is set on
			// every path, including errors, so run is woken.
			synchronized (this) {
				versionResponseDone = true;
				this.notifyAll();
			}
		}
	};
	
    /**
     * Feeds the version's file list to DownloadFiles one file at a time, saving under the cache's
     * WebappUpdate directory.
     */
    class DownloadWebapp extends DownloadFiles  {
    	WebappVersionObject m_VersionObj = null;
    	int m_Index = 0;
    	int fileSize = 0;
    	public DownloadWebapp(WebappVersionObject versionObj){
    		m_VersionObj = versionObj;
    		fileSize = m_VersionObj.fileList.size();
    	}
    	
		protected File getFileSaveRootDir() {
			File file = ClientUtil.getCacheDir(AppApplication.getAppContext());
			file = new File(file.getAbsolutePath()+"/WebappUpdate");
			return file;
		}

		/**
		 * Returns a one-entry list for the next file whose path stays under the save root,
		 * skipping others with a log line; returns null once the list is exhausted or a null entry
		 * is met. bAbsolute is not read.
		 */
		protected DownloadObjectList getNextDownloadFiles(boolean bAbsolute) {
			DownloadObjectList objList = null;			
			while(m_Index < fileSize){
				DownloadFileObject updateFileObj = m_VersionObj.fileList.get(m_Index);
				
				m_Index++;
				
				if(updateFileObj == null){
					break;
				}
				
				String savePath = "/" + updateFileObj.savePath + "/" + updateFileObj.filename;
				if(isInsideSaveRootDir(savePath)){
					objList = new DownloadObjectList();
					DownloadObject obj = new DownloadObject();
					obj.fileDownUrl = updateFileObj.fileDownUrl;							
					obj.savePath = savePath; 

					objList.add(obj);
					break;
				}
				Log.i("DownloadWebapp", "skip file outside save dir:"+savePath);
			}
			
			return objList;
		}

		private boolean isInsideSaveRootDir(String savePath) {
			try {
				File root = getFileSaveRootDir().getCanonicalFile();
				File target = new File(root, savePath).getCanonicalFile();
				// Both paths are canonical, so .. segments resolve first; savePath .. with
				// filename x lands beside WebappUpdate and fails. The separator rejects the root
				// itself and siblings like WebappUpdate2.
				return target.getPath().startsWith(root.getPath() + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		protected boolean continueIfObjectComplete(DownloadObject downObj, boolean bSucess) {
			return bSucess;
		}

		protected void downloadFinish(boolean bFinished) {
			// Only logs; bFinished is not read, and the result reaches run through execute's
			// return value.
			Log.i("DownloadWebapp", "DownloadWebapp Finish =>versionCode:"+m_VersionObj.versionCode);
		}
    }

}
