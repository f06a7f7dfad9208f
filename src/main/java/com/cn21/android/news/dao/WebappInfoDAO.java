/*
 * Keeps two SQLite tables of webapp records, a cache keyed by WEBAPP_ID and a recommendation table
 * filtered by RECOMMEND_TYPE, behind one shared instance whose table names are read from string
 * resources when it is built. Each method gets the writable database from the application helper,
 * checks that it is open, and copies between cursor columns or ContentValues and WebappInfo
 * fields. Both insert methods first look the id up and hand off to the matching update when a row
 * exists, so repeated calls with one id rewrite that row rather than add another. Exceptions are
 * caught and dropped, so callers see failure only as false, an unfilled WebappInfo or an empty
 * list. Nine of the eleven public instance methods are synchronized on the single instance;
 * getRecommendWebappInfoList and cleanRecommendWebappInfo are not.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.entity.WebappInfo;
import com.cn21.android.news.entity.WebappInfoListObject;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.SingletonBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class WebappInfoDAO extends SingletonBase {
	
	
	/**
	 * Holder idiom: the JVM initializes this nested class, and so builds the instance, only on the
	 * first getInstance call, and class initialization is thread-safe without explicit locking.
	 */
	private static class SingletonHolder{
		private static WebappInfoDAO instance = new WebappInfoDAO();
	}
	
	/**
	 * 数据库表名
	 */
	private String webappInfoTableNameString = null; 	//webApp缓存数据表名
	private String recommendWebappInfoTableNameString = null; //推荐数据表名
	
	/**
	 * Protected rather than private, so subclasses or same-package code can still construct it;
	 * the application context must already be available when the first instance is built, since
	 * both table names come from its resources.
	 */
	protected WebappInfoDAO(){
		super(true);
		Context m_context = AppApplication.getAppContext();
		webappInfoTableNameString = m_context.getString(R.string.SQLITE_TABLE_NAME_WEBAPP_INFO);
		recommendWebappInfoTableNameString = m_context.getString(R.string.SQLITE_TABLE_NAME_RECOMMEND_WI);
	}
	
	public final static WebappInfoDAO getInstance(){
		return WebappInfoDAO.SingletonHolder.instance;
	}
	
	/**
	 * GetWebappInfo 根据webappId读取webApp信息
	 * @param webappId - webapp的唯一标识
	 * @return webappId为null说明没有该记录
	 */
	synchronized public WebappInfo GetWebappInfo(String webappId){
		// Always returns a non-null object; when no row matches, the database is closed or a read
		// throws, its fields keep whatever new WebappInfo() gave them, and callers such as
		// InsertWebappInfo treat a null webappId as "no record".
		WebappInfo webappInfo = new WebappInfo();
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if ( m_db.isOpen() ) {
			Cursor cs = null;
			
			try{
				String[] args = { webappId };
				cs = m_db.rawQuery("SELECT * FROM " + webappInfoTableNameString+" WHERE WEBAPP_ID = ? ", args);
			
				// Only the first matching row is read; any further rows with the same id are
				// ignored.
				if ( cs.getCount() > 0){
					cs.moveToFirst();
					webappInfo.webappName = cs.getString(cs.getColumnIndex("WEBAPP_NAME"));
					webappInfo.webappDisplayName = cs.getString(cs.getColumnIndex("WEBAPP_DISPLAY_NAME"));
					webappInfo.webappUrl = cs.getString(cs.getColumnIndex("WEBAPP_URL"));
					webappInfo.webappIntro = cs.getString(cs.getColumnIndex("WEBAPP_INTRO_TEXT"));
					webappInfo.webappId = cs.getString(cs.getColumnIndex("WEBAPP_ID"));
					webappInfo.webappVersionName = cs.getString(cs.getColumnIndex("WEBAPP_VERSION_NAME"));
					// The version code is stored as text (the insert writes toString()), so it is
					// parsed back here; a null or non-numeric value throws, the catch drops it,
					// and fields after this line stay unset while earlier ones keep their values.
					webappInfo.webappVersionCode = Long.parseLong(cs.getString(cs.getColumnIndex("WEBAPP_VERSION_CODE")));
					webappInfo.webappIconUrl = cs.getString(cs.getColumnIndex("WEBAPP_ICON_URL"));
					webappInfo.webappIconPath = cs.getString(cs.getColumnIndex("WEBAPP_ICON_PATH"));
					webappInfo.webappReserve =cs.getInt(cs.getColumnIndex("WEBAPP_RESERVE"));
					webappInfo.webappType =cs.getInt(cs.getColumnIndex("WEBAPP_TYPE"));
					
					webappInfo.webappUpdateStatus =cs.getInt(cs.getColumnIndex("WEBAPP_UPDATE_STATUS"));
					webappInfo.webappUpdateLoacalPath =cs.getString(cs.getColumnIndex("WEBAPP_UPDATE_LOCAL_PATH"));
					webappInfo.webappUpdateMode =cs.getInt(cs.getColumnIndex("WEBAPP_UPDATE_MODE"));
					webappInfo.webappUpdateNewVersion = Long.parseLong(cs.getString(cs.getColumnIndex("WEBAPP_UPDATE_NEW_VERSION")));
					webappInfo.webappUpdateNewVersionName = cs.getString(cs.getColumnIndex("WEBAPP_UPDATE_NEW_VERSIONNAME"));
					// The column holds 1 or 0; any value other than 1 reads as false.
					webappInfo.webappStatus = (cs.getInt(cs.getColumnIndex("WEBAPP_STATUS")) == 1);
				}
			} 
			catch (Exception e) {
			} 
			finally{
				// Runs on both the success and the exception path, so the cursor is released even
				// when a parse fails mid-row.
				if ( cs != null && cs.isClosed() == false ){
					cs.close();
				}
			}
		}
		return webappInfo;
	}
	
	/**
	 * InsertWebappInfo 添加一个webApp信息，已存在则更新
	 * @param webappInfo
	 * @return true 插入或更新成功
	 */
	synchronized public boolean InsertWebappInfo(WebappInfo webappInfo){
		// Stays -1 if the database is closed or the insert throws, which maps to false at the end.
		Long result = -1L;
		// Calling another synchronized method here is allowed because Java monitors are reentrant
		// for the thread already holding this instance's lock.
		WebappInfo webappInfo2 = GetWebappInfo(webappInfo.webappId);
		if(null != webappInfo2.webappId){
			//已存在
			return UpdateWebappInfo(webappInfo);
		}else{
			SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
			if ( m_db.isOpen() ) {
				try{
					ContentValues cv = new ContentValues();
					cv.put("WEBAPP_NAME", webappInfo.webappName);
					cv.put("WEBAPP_DISPLAY_NAME", webappInfo.webappDisplayName);
					cv.put("WEBAPP_INTRO_TEXT", webappInfo.webappIntro);
					cv.put("WEBAPP_URL", webappInfo.webappUrl);
					cv.put("WEBAPP_ID", webappInfo.webappId);
					cv.put("WEBAPP_VERSION_NAME", webappInfo.webappVersionName);
					// webappVersionCode is a Long object, so a null value throws here, the catch
					// swallows it and the method returns false; storing it as text is what
					// GetWebappInfo parses back.
					cv.put("WEBAPP_VERSION_CODE", webappInfo.webappVersionCode.toString());
					cv.put("WEBAPP_ICON_URL", webappInfo.webappIconUrl);
					cv.put("WEBAPP_ICON_PATH", webappInfo.webappIconPath);
					cv.put("WEBAPP_RESERVE", webappInfo.webappReserve);
					cv.put("WEBAPP_TYPE", webappInfo.webappType);
					
					cv.put("WEBAPP_UPDATE_STATUS", webappInfo.webappUpdateStatus);
					cv.put("WEBAPP_UPDATE_LOCAL_PATH", webappInfo.webappUpdateLoacalPath);
					cv.put("WEBAPP_UPDATE_MODE", webappInfo.webappUpdateMode);
					// Put as a number, but readers fetch it with getString and parse it; SQLite
					// returns an integer column as its decimal text, so 42 reads back as "42" and
					// parses to 42.
					cv.put("WEBAPP_UPDATE_NEW_VERSION", webappInfo.webappUpdateNewVersion);
					cv.put("WEBAPP_UPDATE_NEW_VERSIONNAME", webappInfo.webappUpdateNewVersionName);
					cv.put("WEBAPP_STATUS", webappInfo.webappStatus? 1:0);
					
					// SQLiteDatabase.insert returns the new row id, or -1 when the row could not
					// be written.
					result = m_db.insert(webappInfoTableNameString , null, cv);
				}catch(Exception e){
					
				}
			}
			// Any non-negative row id counts as success.
			return result < 0 ? false:true;
			
		}
	}
	
	/**
	 * UpdateWebappInfo 更新一个webApp信息
	 * @param newWebappInfo - 新的webapp信息
	 */
	synchronized public boolean UpdateWebappInfo(WebappInfo newWebappInfo){
		// update returns the number of rows changed, so this default of 0 and a no-match update
		// both give false, as does a closed database.
		int result = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if ( m_db.isOpen() ) {
			try{
				String[] args = { newWebappInfo.webappId };
				ContentValues cv = new ContentValues();
				cv.put("WEBAPP_NAME", newWebappInfo.webappName);
				cv.put("WEBAPP_DISPLAY_NAME", newWebappInfo.webappDisplayName);
				cv.put("WEBAPP_INTRO_TEXT", newWebappInfo.webappIntro);
				cv.put("WEBAPP_URL", newWebappInfo.webappUrl);
				// Rewrites WEBAPP_ID with the same value used in the WHERE clause, so the key of
				// the row never changes.
				cv.put("WEBAPP_ID", newWebappInfo.webappId);
				cv.put("WEBAPP_VERSION_NAME", newWebappInfo.webappVersionName);
				cv.put("WEBAPP_VERSION_CODE", newWebappInfo.webappVersionCode.toString());
				cv.put("WEBAPP_ICON_URL", newWebappInfo.webappIconUrl);
				cv.put("WEBAPP_ICON_PATH", newWebappInfo.webappIconPath);
				cv.put("WEBAPP_RESERVE", newWebappInfo.webappReserve);
				cv.put("WEBAPP_TYPE", newWebappInfo.webappType);
				
				cv.put("WEBAPP_UPDATE_STATUS", newWebappInfo.webappUpdateStatus);
				cv.put("WEBAPP_UPDATE_LOCAL_PATH", newWebappInfo.webappUpdateLoacalPath);
				cv.put("WEBAPP_UPDATE_MODE", newWebappInfo.webappUpdateMode);
				cv.put("WEBAPP_UPDATE_NEW_VERSION", newWebappInfo.webappUpdateNewVersion);
				cv.put("WEBAPP_UPDATE_NEW_VERSIONNAME", newWebappInfo.webappUpdateNewVersionName);
				cv.put("WEBAPP_STATUS", newWebappInfo.webappStatus? 1:0);
				
				result = m_db.update(webappInfoTableNameString, cv, "WEBAPP_ID=?", args);
			}catch(Exception e){
				
			}
		}
		return result > 0 ? true:false;
	} 
	
	/**
	 * DeleteWebappInfo 删除一个webApp信息
	 * @param webappInfo - webapp的信息
	 */
	synchronized public boolean DeleteWebappInfo(WebappInfo webappInfo){
		// Only a closed database or an exception leaves -1; delete returns the count removed, so a
		// call for an id with no row still returns true.
		int result = -1;
		
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if ( m_db.isOpen() ) {
			try{
				String[] args = { webappInfo.webappId };
				result = m_db.delete(webappInfoTableNameString, "WEBAPP_ID=?", args);
			}catch(Exception e){
				
			}
		}
		return result < 0 ? false:true;
	} 
	
	/**
	 * @return  {errCode: 0: success 1:error
	 * 			webappNum: xxx
	 * 			webappList: [ {webappName: xxx,
	 * 							webappDisplayName: xxx,
	 * 							webappIconUrl: xxx,
	 * 							webappIconPath: xxx,
	 * 							webappId: xxx,       //webapp的唯一标识
	 * 							webappVersionName: xxx, 
	 * 							webappVersionCode: xxx,
	 * 							webappIntro: xxx,
	 * 							webappUrl: xxx,
	 * 							webappType: xxx,
	 * 							webappStatus: xxx,
	 * 							webappUpdateStatus: xxx,
	 * 							webappUpdateLoacalPath: xxx
	 * 							webappUpdateMode: xxx
	 * 							webappUpdateNewVersion: xxx
	 * 							webappUpdateNewVersionName: xxx
	 * 							}
	 * 					  ]
	 * 		   } 
	 */
	synchronized public JsonObject GetInstalledWebappsListAsJson(){
		// errCode is 1 only when the database is closed; otherwise it is set to 0 before any row
		// is read.
		JsonObject webappListJsonObject = new JsonObject();
		JsonArray webappListArray = new JsonArray();
		
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if ( !m_db.isOpen() ) {
			webappListJsonObject.addProperty("errCode", 1);
		} else {
			Cursor cs = null;
			try{
				// Only rows whose WEBAPP_RESERVE equals 0 are listed.
				String[] args = { "0" };
				cs = m_db.rawQuery("SELECT * FROM " + webappInfoTableNameString+" WHERE WEBAPP_RESERVE = ?", args);
				// Set before the loop, so if a read throws part way, the returned object still has
				// errCode 0 and webappNum but no webappList, because the array is attached only
				// after the loop completes.
				webappListJsonObject.addProperty("errCode", 0);
				webappListJsonObject.addProperty("webappNum", cs.getCount());
				while(cs.moveToNext()){
					JsonObject webapp = new JsonObject();
					webapp.addProperty("webappName",cs.getString(cs.getColumnIndex("WEBAPP_NAME"))  );
					webapp.addProperty("webappDisplayName",cs.getString(cs.getColumnIndex("WEBAPP_DISPLAY_NAME"))  );
					webapp.addProperty("webappUrl",cs.getString(cs.getColumnIndex("WEBAPP_URL"))  );
					webapp.addProperty("webappIntro",cs.getString(cs.getColumnIndex("WEBAPP_INTRO_TEXT"))  );
					webapp.addProperty("webappId",cs.getString(cs.getColumnIndex("WEBAPP_ID"))  );
					webapp.addProperty("webappVersionName",cs.getString(cs.getColumnIndex("WEBAPP_VERSION_NAME"))  );
					// Type, status, version codes and new version are emitted as JSON strings
					// taken straight from the columns, while update status and mode are emitted as
					// numbers.
					webapp.addProperty("webappVersionCode",cs.getString(cs.getColumnIndex("WEBAPP_VERSION_CODE"))  );
					webapp.addProperty("webappIconUrl",cs.getString(cs.getColumnIndex("WEBAPP_ICON_URL"))  );
					webapp.addProperty("webappIconPath",cs.getString(cs.getColumnIndex("WEBAPP_ICON_PATH"))  );
					webapp.addProperty("webappType",cs.getString(cs.getColumnIndex("WEBAPP_TYPE"))  );
					webapp.addProperty("webappStatus",cs.getString(cs.getColumnIndex("WEBAPP_STATUS"))  );
					
					webapp.addProperty("webappUpdateStatus",cs.getInt(cs.getColumnIndex("WEBAPP_UPDATE_STATUS"))  );
					webapp.addProperty("webappUpdateLoacalPath",cs.getString(cs.getColumnIndex("WEBAPP_UPDATE_LOCAL_PATH"))  );
					webapp.addProperty("webappUpdateMode",cs.getInt(cs.getColumnIndex("WEBAPP_UPDATE_MODE"))  );
					webapp.addProperty("webappUpdateNewVersion",cs.getString(cs.getColumnIndex("WEBAPP_UPDATE_NEW_VERSION"))  );
					webapp.addProperty("webappUpdateNewVersionName",cs.getString(cs.getColumnIndex("WEBAPP_UPDATE_NEW_VERSIONNAME"))  );
					
					webappListArray.add(webapp);
				}
				Log.i("WebappManager", "appList=>"+webappListArray.toString());
				webappListJsonObject.add("webappList",webappListArray);
				cs.close();
			}catch(Exception e){
				
			}
			Log.i("WebappManager", "webappListJsonObject=>"+webappListJsonObject.toString());
		}
		return webappListJsonObject;
	}
	
	/**
	 * Returns one page of rows whose WEBAPP_TYPE is 1, counting rows from 1 and keeping positions
	 * start through start+PageSize-1; with PageSize 10 and startIndex 11 that is rows 11 to 20,
	 * and with startIndex 0 it is rows 1 to 9. The count field holds the total number of matching
	 * rows, not the page size, so callers can work out the page count.
	 */
	synchronized public WebappInfoListObject getInstallWebappList(int PageSize,int startIndex){
		Log.i("WebappManager", "getInstallWebappList=>PageSize:"+PageSize+"/startIndex:"+startIndex);
		WebappInfoListObject webappInfoListObject = new WebappInfoListObject();
		
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if ( m_db.isOpen() ) {
			Cursor cs = null;
			try{
				String[] args = { "1" };
				// No ORDER BY, so page contents follow the order in which SQLite returns rows.
				cs = m_db.rawQuery("SELECT * FROM " + webappInfoTableNameString+" WHERE WEBAPP_TYPE = ?", args);
				webappInfoListObject.count = cs.getCount();
				// 行号从1开始，只取[start, end]范围内的记录
				int count = 1;
				int start = startIndex;
				// PageSize 0 gives end = start - 1, so no row passes the check and the page is
				// empty while count still reports the total.
				int end = startIndex+(PageSize-1);
				Log.i("WebappManager", "getInstallWebappList=>start:"+start+"/end:"+end);
				// Every matching row is stepped through, even those outside the window, so the
				// cost grows with the table rather than the page.
				while(cs.moveToNext()){
					if(count>=start && count <= end){
						WebappInfo webappInfo = new WebappInfo();
						webappInfo.webappName = cs.getString(cs.getColumnIndex("WEBAPP_NAME"));
						webappInfo.webappDisplayName = cs.getString(cs.getColumnIndex("WEBAPP_DISPLAY_NAME"));
						webappInfo.webappUrl = cs.getString(cs.getColumnIndex("WEBAPP_URL"));
						webappInfo.webappIntro = cs.getString(cs.getColumnIndex("WEBAPP_INTRO_TEXT"));
						webappInfo.webappId = cs.getString(cs.getColumnIndex("WEBAPP_ID"));
						webappInfo.webappVersionName = cs.getString(cs.getColumnIndex("WEBAPP_VERSION_NAME"));
						webappInfo.webappVersionCode = Long.parseLong(cs.getString(cs.getColumnIndex("WEBAPP_VERSION_CODE")));
						webappInfo.webappIconUrl = cs.getString(cs.getColumnIndex("WEBAPP_ICON_URL"));
						webappInfo.webappIconPath = cs.getString(cs.getColumnIndex("WEBAPP_ICON_PATH"));
						webappInfo.webappReserve =cs.getInt(cs.getColumnIndex("WEBAPP_RESERVE"));
						webappInfo.webappType =cs.getInt(cs.getColumnIndex("WEBAPP_TYPE"));
						webappInfo.webappStatus =( cs.getInt(cs.getColumnIndex("WEBAPP_STATUS")) == 1);
						// Unlike GetWebappInfo, the local row key from the ID column is also
						// filled in here.
						webappInfo.localId = cs.getInt(cs.getColumnIndex("ID"));
						webappInfo.webappUpdateStatus =cs.getInt(cs.getColumnIndex("WEBAPP_UPDATE_STATUS"));
						webappInfo.webappUpdateLoacalPath =cs.getString(cs.getColumnIndex("WEBAPP_UPDATE_LOCAL_PATH"));
						webappInfo.webappUpdateMode =cs.getInt(cs.getColumnIndex("WEBAPP_UPDATE_MODE"));
						webappInfo.webappUpdateNewVersion = Long.parseLong(cs.getString(cs.getColumnIndex("WEBAPP_UPDATE_NEW_VERSION")));
						webappInfo.webappUpdateNewVersionName = cs.getString(cs.getColumnIndex("WEBAPP_UPDATE_NEW_VERSIONNAME"));
						webappInfoListObject.webappInfoList.add(webappInfo);
					}
					count++;
					
				}
				cs.close();
			}catch(SQLiteMisuseException  e){
				
			} 
			catch(Exception e){
				
			}
		}
		return webappInfoListObject;
	}
	
	/**
	 * Same lookup contract as GetWebappInfo, but against the recommendation table; it also fills
	 * recommendType and recommendWeight and leaves the update-related fields untouched.
	 */
	synchronized public WebappInfo getRecommendWebappInfo(String webappId){
		WebappInfo webappInfo = new WebappInfo();
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if ( m_db.isOpen() ) {
			Cursor cs = null;
			try{
				String[] args = { webappId };
				cs = m_db.rawQuery("SELECT * FROM " + recommendWebappInfoTableNameString+" WHERE WEBAPP_ID = ? ", args);
				// When nothing matches, the returned object keeps a null webappId, which
				// addRecommendWebappInfo uses to choose insert over update.
				if(cs.getCount()>0){
					cs.moveToFirst();
					webappInfo.webappName = cs.getString(cs.getColumnIndex("WEBAPP_NAME"));
					webappInfo.webappDisplayName = cs.getString(cs.getColumnIndex("WEBAPP_DISPLAY_NAME"));
					webappInfo.webappUrl = cs.getString(cs.getColumnIndex("WEBAPP_URL"));
					webappInfo.webappIntro = cs.getString(cs.getColumnIndex("WEBAPP_INTRO_TEXT"));
					webappInfo.webappId = cs.getString(cs.getColumnIndex("WEBAPP_ID"));
					webappInfo.webappVersionName = cs.getString(cs.getColumnIndex("WEBAPP_VERSION_NAME"));
					webappInfo.webappVersionCode = Long.parseLong(cs.getString(cs.getColumnIndex("WEBAPP_VERSION_CODE")));
					webappInfo.webappIconUrl = cs.getString(cs.getColumnIndex("WEBAPP_ICON_URL"));
					webappInfo.webappIconPath = cs.getString(cs.getColumnIndex("WEBAPP_ICON_PATH"));
					webappInfo.webappReserve =cs.getInt(cs.getColumnIndex("WEBAPP_RESERVE"));
					webappInfo.webappType =cs.getInt(cs.getColumnIndex("WEBAPP_TYPE"));
					webappInfo.webappStatus =( cs.getInt(cs.getColumnIndex("WEBAPP_STATUS")) == 1 );
					
					webappInfo.recommendType = cs.getString(cs.getColumnIndex("RECOMMEND_TYPE"));
					webappInfo.recommendWeight = cs.getInt(cs.getColumnIndex("RECOMMEND_WEIGHT"));
				}
				cs.close();
			}catch(Exception e){
				
			}
		}
		return webappInfo;
	}
	
	/**
	 * The whole body sits in one try, so any exception, including a null webappVersionCode, ends
	 * at the final return false.
	 */
	synchronized public boolean addRecommendWebappInfo(WebappInfo webappInfo){
		Log.i("WebappManager", "addRecommendWebappInfo!!!=>webappId:"+webappInfo.webappId);
		// Stays -1 when the database is closed, which makes the insert branch return false.
		Long result = -1L;
		try{
			WebappInfo webappInfo2 = getRecommendWebappInfo(webappInfo.webappId);
			if(null != webappInfo2.webappId){
				//已存在
				return updateRecommendWebappInfo(webappInfo);
			}else{
				SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
				if ( m_db.isOpen() ) {
					ContentValues cv = new ContentValues();
					cv.put("WEBAPP_NAME", webappInfo.webappName);
					cv.put("WEBAPP_DISPLAY_NAME", webappInfo.webappDisplayName);
					cv.put("WEBAPP_INTRO_TEXT", webappInfo.webappIntro);
					cv.put("WEBAPP_URL", webappInfo.webappUrl);
					cv.put("WEBAPP_ID", webappInfo.webappId);
					cv.put("WEBAPP_VERSION_NAME", webappInfo.webappVersionName);
					cv.put("WEBAPP_VERSION_CODE", webappInfo.webappVersionCode.toString());
					cv.put("WEBAPP_ICON_URL", webappInfo.webappIconUrl);
					cv.put("WEBAPP_ICON_PATH", webappInfo.webappIconPath);
					cv.put("WEBAPP_RESERVE", webappInfo.webappReserve);
					cv.put("WEBAPP_TYPE", webappInfo.webappType);
					cv.put("WEBAPP_STATUS", webappInfo.webappStatus? 1:0);
					// Recommendation rows carry type and weight but none of the update-status
					// columns written by InsertWebappInfo.
					cv.put("RECOMMEND_TYPE", webappInfo.recommendType);
					cv.put("RECOMMEND_WEIGHT", webappInfo.recommendWeight);
					
					result = m_db.insert(recommendWebappInfoTableNameString , null, cv);
				}
				return result < 0 ? false:true;
			}
		}catch(Exception e){
			
		}
		return false;
	}
	
	/**
	 * Follows UpdateWebappInfo: true only when at least one row with this id was changed.
	 */
	synchronized public boolean updateRecommendWebappInfo(WebappInfo newWebappInfo){
		int result = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if ( m_db.isOpen() ) {
			try{
				String[] args = { newWebappInfo.webappId };
				ContentValues cv = new ContentValues();
				cv.put("WEBAPP_NAME", newWebappInfo.webappName);
				cv.put("WEBAPP_DISPLAY_NAME", newWebappInfo.webappDisplayName);
				cv.put("WEBAPP_INTRO_TEXT", newWebappInfo.webappIntro);
				cv.put("WEBAPP_URL", newWebappInfo.webappUrl);
				cv.put("WEBAPP_ID", newWebappInfo.webappId);
				cv.put("WEBAPP_VERSION_NAME", newWebappInfo.webappVersionName);
				cv.put("WEBAPP_VERSION_CODE", newWebappInfo.webappVersionCode.toString());
				cv.put("WEBAPP_ICON_URL", newWebappInfo.webappIconUrl);
				cv.put("WEBAPP_ICON_PATH", newWebappInfo.webappIconPath);
				cv.put("WEBAPP_RESERVE", newWebappInfo.webappReserve);
				cv.put("WEBAPP_TYPE", newWebappInfo.webappType);
				cv.put("WEBAPP_STATUS", newWebappInfo.webappStatus? 1:0);
				cv.put("RECOMMEND_TYPE", newWebappInfo.recommendType);
				cv.put("RECOMMEND_WEIGHT", newWebappInfo.recommendWeight);
				
				result = m_db.update(recommendWebappInfoTableNameString, cv, "WEBAPP_ID=?", args);
			}catch(Exception e){
				
			}
		}
		return result > 0 ? true:false;
	}
	
	/**
	 * Not synchronized, unlike the single-row methods. Returns every row of the given type,
	 * highest weight first, so weights 5, 9 and 2 come back as 9, 5, 2; count equals the number of
	 * rows read.
	 */
	public WebappInfoListObject getRecommendWebappInfoList(String recommendType){
		Log.i("WebappManager", "getRecommendWebappInfoList!!=>recommendType:"+recommendType);
		WebappInfoListObject webappInfoListObject = new WebappInfoListObject();
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if ( m_db.isOpen() ) {
			Cursor cs = null;
			try{
				String[] args = { recommendType };//推荐类型
				cs = m_db.rawQuery("SELECT * FROM " + recommendWebappInfoTableNameString+"  WHERE RECOMMEND_TYPE = ? ORDER BY RECOMMEND_WEIGHT DESC", args);
				webappInfoListObject.count = cs.getCount();
				while(cs.moveToNext()){
					WebappInfo webappInfo = new WebappInfo();
					webappInfo.webappName = cs.getString(cs.getColumnIndex("WEBAPP_NAME"));
					webappInfo.webappDisplayName = cs.getString(cs.getColumnIndex("WEBAPP_DISPLAY_NAME"));
					webappInfo.webappUrl = cs.getString(cs.getColumnIndex("WEBAPP_URL"));
					webappInfo.webappIntro = cs.getString(cs.getColumnIndex("WEBAPP_INTRO_TEXT"));
					webappInfo.webappId = cs.getString(cs.getColumnIndex("WEBAPP_ID"));
					webappInfo.webappVersionName = cs.getString(cs.getColumnIndex("WEBAPP_VERSION_NAME"));
					webappInfo.webappVersionCode = Long.parseLong(cs.getString(cs.getColumnIndex("WEBAPP_VERSION_CODE")));
					webappInfo.webappIconUrl = cs.getString(cs.getColumnIndex("WEBAPP_ICON_URL"));
					webappInfo.webappIconPath = cs.getString(cs.getColumnIndex("WEBAPP_ICON_PATH"));
					webappInfo.webappReserve =cs.getInt(cs.getColumnIndex("WEBAPP_RESERVE"));
					webappInfo.webappType =cs.getInt(cs.getColumnIndex("WEBAPP_TYPE"));
					webappInfo.webappStatus =( cs.getInt(cs.getColumnIndex("WEBAPP_STATUS")) == 1);
					webappInfo.recommendType = cs.getString(cs.getColumnIndex("RECOMMEND_TYPE"));
					webappInfo.recommendWeight = cs.getInt(cs.getColumnIndex("RECOMMEND_WEIGHT"));
					// localId carries the table's own ID column alongside the webapp id.
					webappInfo.localId = cs.getInt(cs.getColumnIndex("ID"));
					webappInfoListObject.webappInfoList.add(webappInfo);
				}
				cs.close();
			}catch(Exception e){
				
			}
		}
		return webappInfoListObject;
	}

	/**
	 * Empties the whole recommendation table, typically before it is refilled with
	 * addRecommendWebappInfo; returns true once execSQL completes and false when the database is
	 * closed or the statement throws.
	 */
	public boolean cleanRecommendWebappInfo(){
		Log.i("WebappManager", "cleanRecommendWebappInfo!!!");
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if ( m_db.isOpen() ) {
			try{
				// DELETE with no WHERE clause, so every row is removed regardless of
				// recommendation type.
				String deleteInfoSqlString = "DELETE " + " FROM " + recommendWebappInfoTableNameString;
				m_db.execSQL(deleteInfoSqlString);
				return true;
			}catch(Exception e){
				
			}
			return false;
		}else {
			return false;
		}
	}
	
}
