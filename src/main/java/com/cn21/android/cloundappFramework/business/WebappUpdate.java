/*
 * Applies staged web-app updates and reinstalls the bundled web apps when needed. update first
 * looks up the requested app. If that is the primary app (id equal to R.string.webappId) and it
 * has no version or no HTML5 directory, InitWebapps wipes the files directory, unzips the raw
 * webapps archive and inserts a record for each app in its init JSON. update then walks the
 * installed apps and, for each with a pending update status, copies files staged under
 * cache/WebappUpdate/<name> into the app directory and promotes the new version fields. A
 * broadcast with WEBAPPUPDATE_COMPLETE_INTENT reports the outcome.
 */
package com.cn21.android.cloundappFramework.business;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.WebappInfoDAO;
import com.cn21.android.news.entity.WebappInfo;
import com.cn21.android.news.entity.WebappInfoListObject;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.SingletonBase;
import com.cn21.android.news.utils.XZip;
import com.cn21.push.sdk.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebappUpdate extends SingletonBase {
	private boolean m_isRunning = false;
	private Context m_Context = AppApplication.getAppContext();
	/**
	 * Action of the broadcast sent at the end of update, with the extras webappId, webappName and
	 * updateStatus.
	 */
	public static String WEBAPPUPDATE_COMPLETE_INTENT = "com.cn21.android.news.business.WebappUpdate.Complete";
	
	protected WebappUpdate() {
		super(true);
	}
	
	private static class SingletonHolder {
		private static WebappUpdate instance = new WebappUpdate();
   }
	
	public static final WebappUpdate getInstance() {
        return SingletonHolder.instance;
    }  

	/**
	 * Returns the version code listed for the primary app in the init file. It returns 0 if that
	 * app is absent or if any step throws. Each listed field is required, so a missing key throws
	 * and stops the loop, and records inserted before that point remain in the DAO.
	 */
	private Long InitWebapps()
	{
		Long CloundAppVersionCode = 0L;
		InputStream unzipFileStream = null;
		FileInputStream initAppsFileInputStream = null;
		InputStreamReader InputStreamReader = null;
		
		try {
			File webappsDir = ClientUtil.getFilesDir(m_Context);
			// The files directory is deleted before unzipping, so only the bundled contents remain
			// afterwards.
			FileSystemUtil.deleteFile(webappsDir);
			
			int resourceId = com.cn21.android.news.R.raw.webapps;
			unzipFileStream = m_Context.getResources().openRawResource(resourceId); 
			XZip.UnZipFolder(unzipFileStream, webappsDir.getAbsolutePath());
			
			String dirName = m_Context.getResources().getResourceEntryName(resourceId);
			// The archive is expected to unpack into a folder named after the raw resource entry,
			// and the init info file is read from inside it.
			String initAppsInfoFileName = webappsDir.getAbsolutePath() + "/" + dirName+"/" + m_Context.getString(com.cn21.android.news.R.string.WEBAPP_INIT_INFO_FILE_NAME);			
			initAppsFileInputStream = new FileInputStream(initAppsInfoFileName);
			InputStreamReader = new InputStreamReader(initAppsFileInputStream, "UTF-8");	
		 	JsonReader reader = new JsonReader(InputStreamReader);
		 	JsonParser parser = new JsonParser();
		 	JsonObject initJsonObject = (JsonObject)parser.parse(reader);
		 	Log.i("webappUpdate", "jsonObject:"+initJsonObject.toString());
		 	JsonArray routeCollectionsJsonArray = initJsonObject.get("apps").getAsJsonArray();
            for(JsonElement route : routeCollectionsJsonArray){
            	JsonObject routeJsonObject = (JsonObject)route;
            	WebappInfo webappInfo = new WebappInfo();
            	webappInfo.webappId = routeJsonObject.get("webappId").getAsString();
            	webappInfo.webappVersionName = routeJsonObject.get("webappVersionName").getAsString();
            	webappInfo.webappVersionCode = routeJsonObject.get("webappVersionCode").getAsLong();
            	webappInfo.webappIntro = routeJsonObject.get("introText").getAsString();
            	webappInfo.webappName = routeJsonObject.get("webappName").getAsString();
            	webappInfo.webappType = routeJsonObject.get("webappType").getAsInt();
            	webappInfo.webappDisplayName = routeJsonObject.get("webappDisplayName").getAsString();
            	webappInfo.webappUrl = routeJsonObject.get("webappUrl").getAsString();
            	webappInfo.webappIconUrl = routeJsonObject.get("webappIconUrl").getAsString();
            	webappInfo.webappIconPath = routeJsonObject.get("webappIconPath").getAsString();
            	webappInfo.webappStatus = true;
            	
            	if (webappInfo.webappId.equals( m_Context.getString(com.cn21.android.news.R.string.webappId))) {
					CloundAppVersionCode = webappInfo.webappVersionCode;
					// Marks the primary app's record with webappReserve = 1, setting it apart from
					// the other bundled apps.
					webappInfo.webappReserve = 1;
				}
            	
            	Log.i("WebappUpdate", "InitWebapps=>webappName:"+webappInfo.webappName+"webappId:"+webappInfo.webappId);
            	WebappInfoDAO.getInstance().InsertWebappInfo(webappInfo);
            }
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		finally {
			closeQuietly(unzipFileStream);
			closeQuietly(InputStreamReader);
			closeQuietly(initAppsFileInputStream);
		}
		
		return CloundAppVersionCode;
		
	}
	
	/**
	 * Returns false if copying any staged update threw. The other apps are still processed. The
	 * broadcast always carries the id and name of the requested app, not of the apps that were
	 * updated.
	 */
	public synchronized boolean update(String webappId, int openTime)
	{
		boolean bRet = true;
		WebappInfo webappInfo = new WebappInfo();	
		
		webappInfo = WebappInfoDAO.getInstance().GetWebappInfo(webappId);		
		// A record whose webappId is null is treated as not found. It gets version 0, which forces
		// InitWebapps for the primary app.
		if (webappInfo.webappId == null ) {
			webappInfo.webappId = webappId;
			webappInfo.webappVersionCode = 0L;
		}

		if (webappInfo.webappId.equals(m_Context.getString(com.cn21.android.news.R.string.webappId))) {
			if(webappInfo.webappVersionCode.longValue() == 0L || ClientUtil.getHTML5Dir(m_Context).exists() == false){
				webappInfo.webappVersionCode = InitWebapps();
			}
		}
		
		// Only the first 100 installed apps are examined.
		WebappInfoListObject webappInfoList = WebappInfoDAO.getInstance().getInstallWebappList(100, 0);
		
		for (WebappInfo mWebappInfo : webappInfoList.webappInfoList) {
			// Only records with webappUpdateStatus above 0 have a staged update to apply.
			if(mWebappInfo.webappUpdateStatus<=0){
				continue;
			}
			Log.d("WebappUpdate", "update webapp now!"+ "webapp id:" + mWebappInfo.webappId + "/webapp name:" + mWebappInfo.webappName);
			File webappDir = ClientUtil.getWebAppDir(m_Context, mWebappInfo.webappId);
			if(webappDir.isDirectory()==false){
				webappDir.mkdir();
			}
			File cacheDir = ClientUtil.getCacheDir(AppApplication.getAppContext());
			File srcFileDir = new File(cacheDir.getAbsoluteFile() + "/WebappUpdate/" + mWebappInfo.webappName);
			if (srcFileDir.exists() && srcFileDir.isDirectory()) {
				Log.i("ClientTaskdWebappUpdate", "appDir:" + webappDir.getAbsolutePath());
				Log.i("ClientTaskdWebappUpdate", "srcDir:" + srcFileDir.getAbsolutePath());
				try{
					Log.d("WebappUpdate", "update file now!" + " new version code:" + mWebappInfo.webappUpdateNewVersion + "/new version :" + mWebappInfo.webappUpdateNewVersionName);
                    // When webappUpdateMode is above 0, the current app files are deleted before
                    // copying. When it is 0, the staged files are copied over the existing ones.
                    if(mWebappInfo.webappUpdateMode > 0){
                        FileSystemUtil.delDir(webappDir, false);
                    }
					FileSystemUtil.copyFilesTo(srcFileDir, webappDir);
					FileSystemUtil.delDir(srcFileDir, true);
					mWebappInfo.webappStatus = true;
					mWebappInfo.webappUpdateStatus = 0;
					mWebappInfo.webappUpdateLoacalPath = null;
					mWebappInfo.webappUpdateMode = 0;
					// Promotes the staged version to current and clears every pending field. The
					// record is saved only after the copy, so a copy that throws leaves the
					// pending status set for the next call.
					mWebappInfo.webappVersionCode = mWebappInfo.webappUpdateNewVersion;
					mWebappInfo.webappVersionName = mWebappInfo.webappUpdateNewVersionName;
					mWebappInfo.webappUpdateNewVersion = 0L;
					mWebappInfo.webappUpdateNewVersionName = null;
					
					Log.i("ClientTaskdWebappUpdate", "webappName:" + mWebappInfo.webappName);
					WebappInfoDAO.getInstance().UpdateWebappInfo(mWebappInfo);		
				}catch(Exception ex){
					ex.printStackTrace();
					bRet = false;
				}
			}else{
				Log.d("WebappUpdate", "update file not exists!");
				// The staged folder is gone, so the pending fields are cleared without changing
				// the current version.
				mWebappInfo.webappUpdateStatus = 0;
				mWebappInfo.webappUpdateLoacalPath = null;
				mWebappInfo.webappUpdateMode = 0;
				mWebappInfo.webappUpdateNewVersion = 0L;
				mWebappInfo.webappUpdateNewVersionName = null;
				WebappInfoDAO.getInstance().UpdateWebappInfo(mWebappInfo);
	            continue;
			}
		}
		
        Intent broadcastIntent = new Intent(WEBAPPUPDATE_COMPLETE_INTENT);
        broadcastIntent.putExtra("webappId", webappInfo.webappId);
        broadcastIntent.putExtra("webappName", webappInfo.webappName);
        broadcastIntent.putExtra("updateStatus", bRet);
		m_Context.sendBroadcast(broadcastIntent);
		
		return bRet;
	}
	
	/**
	 * Closes each stream in the finally block of InitWebapps. It skips null streams that were
	 * never opened, and an IOException on close is printed instead of thrown.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized boolean isRunning(){
		return m_isRunning;
	}
}
