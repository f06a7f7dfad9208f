/*
 * Records user actions as ACTION/ACTION_MSG rows in the user_action table through a
 * UserActionDBHelper. It reads them back either as UserActionEntity objects or as a Gson array,
 * and it can delete them all. Each method opens a writable database, does one operation and closes
 * it in finally, so no connection is held between calls. Exceptions are caught and printed, and
 * callers see them only as false or as an empty or partial result.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.dao.dbHelper.UserActionDBHelper;
import com.cn21.android.news.dao.entity.UserActionEntity;
import com.cn21.android.news.utils.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ActionDao {
	private UserActionDBHelper dbHelper;
	/**
	 * Lock guarding only the construction inside get.
	 */
	private static Object syncObject = new Object();
	private static ActionDao dao;

	public ActionDao(Context context){
		dbHelper = new UserActionDBHelper(context);
	}
	
	/**
	 * Builds a fresh ActionDao on every call under syncObject. The static dao field is overwritten
	 * each time, so callers never share an instance through it.
	 */
	public static ActionDao get(Context context){
		synchronized(syncObject){
			dao = new ActionDao(context);
		}
		
		return dao;
	}
	
	public boolean add(UserActionEntity userActionEntity){
		SQLiteDatabase db = null;
		// Starts at -1 so that an exception before the insert makes add return false.
		// SQLiteDatabase.insert also returns -1 when it fails.
		Long result = (long) -1;
		try{		
			db = dbHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			
			values.put("ACTION", userActionEntity.ACTION);
			values.put("ACTION_MSG", userActionEntity.ACTION_MSG);

			result = db.insert("user_action", null, values);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			if(db != null)
				db.close();
		}
		
		if(result < 0) return false;	
		
		return true;
	}
	
	public List<UserActionEntity> queryAllAction(){
		List<UserActionEntity> userActionLists = new ArrayList<UserActionEntity>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try{
			db = dbHelper.getWritableDatabase();
			
			// Reads every row with no selection or ordering, so entries come back in whatever
			// order SQLite returns them.
			cursor = db.query("user_action", null, null, null, null, null, null);
			UserActionEntity userActionBean;
			
			while(cursor.moveToNext()){
				userActionBean = new UserActionEntity();
				userActionBean.ACTION = cursor.getString(cursor.getColumnIndex("ACTION"));
				userActionBean.ACTION_MSG = cursor.getString(cursor.getColumnIndex("ACTION_MSG"));
				userActionLists.add(userActionBean);
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		finally
		{
			if(cursor != null)
				cursor.close();
			
			if(db != null)
				db.close();
		}
		
		return userActionLists;
	}
	
	 /**
	  * The synchronized modifier locks only this instance. Because get returns a new object each
	  * time, two callers holding different instances can still run this concurrently.
	  */
	 public  synchronized JsonArray getUserActionsAsJson(){
		 JsonArray logs = new JsonArray();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			
			try{
				// JSON key names come from string resources. Each row becomes an object like
				// {OPT_TYPE key: ACTION, OPT_CONTENT key: ACTION_MSG}.
				String json_name_OPT_TYPE=AppApplication.getAppContext().getString(R.string.json_name_OPT_TYPE);
				String json_name_OPT_CONTENT=AppApplication.getAppContext().getString(R.string.json_name_OPT_CONTENT);
				
				db = dbHelper.getWritableDatabase();
				
				cursor = db.query("user_action", null, null, null, null, null, null);
				JsonObject log;
				
				while(cursor.moveToNext()){
					log = new JsonObject();
					log.addProperty(
							json_name_OPT_TYPE, cursor
									.getString(cursor
											.getColumnIndex("ACTION")));
					log.addProperty(
							json_name_OPT_CONTENT, cursor
									.getString(cursor
											.getColumnIndex("ACTION_MSG")));
					logs.add(log);
				}
				
			}catch(Exception e)
			{
				// If a failure happens partway through the loop, the array still holds the rows
				// added before it, and that partial array is returned.
				e.printStackTrace();
			}
			
			finally
			{
				if(cursor != null)
					cursor.close();
				
				if(db != null)
					db.close();
			}
			
			return logs;
	 }
		
	public boolean clean(){
		Log.d("ActionDao", "clean user actions!");
		SQLiteDatabase db = null;
		boolean isSuccessed = false;
		try{
			db = dbHelper.getWritableDatabase();
			// Removes all rows but keeps the table, so later add calls keep working.
			db.execSQL("delete from user_action");
			// Reached only if execSQL did not throw, which makes the flag report success.
			isSuccessed = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db != null)
				db.close();
		}
		
		return isSuccessed;
	}
}
