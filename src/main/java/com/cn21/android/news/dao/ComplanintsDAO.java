/*
 * Stores complaint records in a SQLite table named by a string resource, through a lazily created
 * singleton, with rows keyed by the text id column. An insert first looks the id up and then
 * either rewrites the existing row or adds a new one. Listing pages through rows in descending
 * ctime order, and deleteOlderTime prunes rows whose ctime sorts before a day string from
 * ClientUtil. Most methods are synchronized on the singleton and use the writable database from
 * the application helper. Errors are printed and turned into false, null or a shorter list.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.entity.ComplanintsEntity;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class ComplanintsDAO extends SingletonBase{

	/**
	 * Table name read from resources in the constructor and concatenated into each SQL statement.
	 */
	private String ComplanitsTableName = null;
	
	/**
	 * Needs the application context to be available on the first getInstance call, since the table
	 * name is read from resources.
	 */
	protected ComplanintsDAO() {
		super(true);

		final Context appContext = AppApplication.getAppContext();
		ComplanitsTableName = appContext.getString(R.string.SQLITE_TABLE_NAME_COMPLANINTS);
	}

	/**
	 * Holder idiom: the instance is created once, on first access to getInstance.
	 */
	private static class SingletonHolder {
		private static ComplanintsDAO instance = new ComplanintsDAO();
	}

	public static final ComplanintsDAO getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Null means the database was closed or the query threw. An entity whose id is null means no
	 * row matched. Otherwise the fields come from the first matching row. InsertComplanintsEntity
	 * depends on telling these three apart.
	 */
	public synchronized ComplanintsEntity GetComplanintsEntity(String id)
	{
		ComplanintsEntity entity = new ComplanintsEntity();
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		Cursor cs = null;

		try
		{
			if (!m_db.isOpen())
			{
				throw new Exception();
			}

			String[] bindArgs = new String[] { id };

			cs = m_db.rawQuery("SELECT * FROM " + ComplanitsTableName + " WHERE id = ? ",
							   bindArgs);

			if (cs.getCount() > 0)
			{
				cs.moveToFirst();

				entity.id  				= cs.getString(cs.getColumnIndex("id"));
				entity.cid  				= cs.getString(cs.getColumnIndex("cid"));
				entity.bad 				= cs.getString(cs.getColumnIndex("bad"));
				entity.contactperson 		= cs.getString(cs.getColumnIndex("contactperson"));
				entity.ctime 				= cs.getString(cs.getColumnIndex("ctime"));
				entity.desc 				= cs.getString(cs.getColumnIndex("desc"));
				entity.good 				= cs.getString(cs.getColumnIndex("good"));
				entity.merchantname 	= cs.getString(cs.getColumnIndex("merchantname"));
				entity.picture 			= cs.getString(cs.getColumnIndex("picture"));
				entity.postadd 			= cs.getString(cs.getColumnIndex("postadd"));
				entity.replynum 			= cs.getString(cs.getColumnIndex("replynum"));
				entity.shuqiu 				= cs.getString(cs.getColumnIndex("shuqiu"));
				entity.title 				= cs.getString(cs.getColumnIndex("title"));
				entity.topic 				= cs.getString(cs.getColumnIndex("topic"));
				entity.url 				= cs.getString(cs.getColumnIndex("url"));
				entity.username 			= cs.getString(cs.getColumnIndex("username"));
				entity.wbusername 		= cs.getString(cs.getColumnIndex("wbusername"));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if(cs != null && !cs.isClosed()) {
				cs.close();
			}
		}

		return entity;
	}

	/**
	 * Upsert keyed by obj.id: nothing is written if the lookup failed, an existing row is fully
	 * overwritten, and otherwise a new row is inserted.
	 */
	public synchronized boolean InsertComplanintsEntity(ComplanintsEntity obj)
	{
		boolean result  	 = false;
		Long newRowId 	 	 = -1L;
		ComplanintsEntity dbObj = null;

		dbObj = GetComplanintsEntity(obj.id);

		if(dbObj != null)
		{
			Log.d("ComplanintsDAO"," InsertComplanintsEntity > >>>>>>>>   : " );
			if(dbObj.id != null) // this record exists in db already
			{
				result = UpdateComplanintsEntity(obj);
			}
			else // no such record yet, insert the new one
			{
				SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();

				if (m_db.isOpen())
				{
					try
					{
						ContentValues contentValues = new ContentValues();
						contentValues.put("id", 	obj.id);
						contentValues.put("bad", 		obj.bad);
						contentValues.put("cid", 		obj.cid);
						contentValues.put("contactperson", 	obj.contactperson);
						contentValues.put("ctime", 			obj.ctime);
						contentValues.put("desc", 				obj.desc);
						contentValues.put("good", 			obj.good);
						contentValues.put("merchantname", 	obj.merchantname);
						contentValues.put("picture", 				obj.picture);
						contentValues.put("postadd", 				obj.postadd);
						contentValues.put("replynum", 				obj.replynum);
						contentValues.put("shuqiu", 			obj.shuqiu);
						contentValues.put("title", 				obj.title);
						contentValues.put("topic", 				obj.topic);
						contentValues.put("url", 		obj.url);
						contentValues.put("username", 	obj.username);
						contentValues.put("wbusername", 	obj.wbusername);
					

						// insert returns -1 on failure, and an exception leaves newRowId at -1, so
						// either case returns false.
						newRowId = m_db.insert(ComplanitsTableName, null, contentValues);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					if (newRowId >= 0)
					{
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Writes the 17 fields of obj onto rows whose id matches; true only when some row changed, so
	 * a missing id or a thrown update gives false.
	 */
	public synchronized boolean UpdateComplanintsEntity(ComplanintsEntity obj)
	{
		boolean result = false;
		int effectCount = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();

		if (m_db.isOpen()) {
			try {
				String[] whereArgs = new String[] {obj.id};
				ContentValues contentValues = new ContentValues();
				contentValues.put("id", obj.id);
				contentValues.put("bad", obj.bad);
				contentValues.put("cid", obj.cid);
				contentValues.put("contactperson", obj.contactperson);
				contentValues.put("ctime", obj.ctime);
				contentValues.put("desc", obj.desc);
				contentValues.put("good", obj.good);
				contentValues.put("merchantname", obj.merchantname);
				contentValues.put("picture", obj.picture);
				contentValues.put("postadd", obj.postadd);
				contentValues.put("replynum", obj.replynum);
				contentValues.put("shuqiu", obj.shuqiu);
				contentValues.put("title", obj.title);
				contentValues.put("topic", obj.topic);
				contentValues.put("url", obj.url);
				contentValues.put("username", obj.username);
				contentValues.put("wbusername", obj.wbusername);
	
				effectCount = m_db.update(ComplanitsTableName, contentValues, "id=?" , whereArgs);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			result = (effectCount > 0) ? true : false;
		}

		return result;

	}

	public synchronized boolean DeleteComplanintsEntity(ComplanintsEntity webappEntity) {
		boolean result = false;
		// Starts at -1, so only a thrown delete or a closed database gives false; removing zero
		// rows still returns true.
		int effectCount = -1;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();

		if (m_db.isOpen()) {
			try {
				String[] whereArgs = new String[] {webappEntity.id};
				effectCount = m_db.delete(ComplanitsTableName, "id=?" , whereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}

			result = (effectCount < 0) ? false : true;
		}

		return result;

	}

	/**
	 * pageNum is one-based and endRow inclusive: PageSize 10 with pageNum 3 gives startRow 20 and
	 * endRow 29, so rows 20 to 29 of the ctime-descending result are returned.
	 */
	public synchronized List<ComplanintsEntity> getComplanintsEntities(int PageSize,int pageNum) {
		List<ComplanintsEntity> lists = new ArrayList<ComplanintsEntity>();
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		Cursor cs = null;

		if (m_db.isOpen()) {

			try {
				// Pages are cut from rows sorted by ctime descending, so page 1 holds the highest
				// ctime values.
				cs = m_db.rawQuery("SELECT * FROM " + ComplanitsTableName+ " ORDER BY ctime DESC", null);

				int recordNum = 0, startRow = 0, endRow = 0, curRow = 0;

				recordNum = cs.getCount();
				startRow = PageSize*(pageNum-1);
				endRow = PageSize*pageNum-1;
				curRow = startRow;

				// Places the cursor just before startRow so the first moveToNext lands on it.
				cs.moveToPosition(startRow - 1);
				Log.d("channelListDao", "startRow：" + startRow + " endRow：" + endRow+" recordNum:"+recordNum + " cs position：" + cs.getPosition());
				Log.i("channelListDao", "getInstallWebappList=>start:"+startRow+"/end:"+endRow);
				// Returns early when startRow lies past the record count; the finally block still
				// closes the cursor.
				if(recordNum < startRow)
					return lists;
				
				// curRow counts rows added rather than reading the cursor position; it starts at
				// startRow, so the loop stops after PageSize rows or at the end of the cursor.
				while (cs.moveToNext() && curRow>= startRow && curRow <=endRow ) {
					ComplanintsEntity obj = new ComplanintsEntity();

					obj.id = cs.getString(cs.getColumnIndex("id"));					
					obj.cid = cs.getString(cs.getColumnIndex("cid"));					
					obj.bad 				= cs.getString(cs.getColumnIndex("bad"));
					obj.contactperson 		= cs.getString(cs.getColumnIndex("contactperson"));
					obj.ctime 				= cs.getString(cs.getColumnIndex("ctime"));
					obj.desc 				= cs.getString(cs.getColumnIndex("desc"));
					obj.good 				= cs.getString(cs.getColumnIndex("good"));
					obj.merchantname 	= cs.getString(cs.getColumnIndex("merchantname"));
					obj.picture 			= cs.getString(cs.getColumnIndex("picture"));
					obj.postadd 			= cs.getString(cs.getColumnIndex("postadd"));
					obj.replynum 			= cs.getString(cs.getColumnIndex("replynum"));
					obj.shuqiu 				= cs.getString(cs.getColumnIndex("shuqiu"));
					obj.title 				= cs.getString(cs.getColumnIndex("title"));
					obj.topic 				= cs.getString(cs.getColumnIndex("topic"));
					obj.url 				= cs.getString(cs.getColumnIndex("url"));
					obj.username 			= cs.getString(cs.getColumnIndex("username"));
					obj.wbusername 		= cs.getString(cs.getColumnIndex("wbusername"));					
							
					lists.add(obj);
					
					curRow++;
				}
				
			}
			catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} 
			catch (Exception e) {
				e.printStackTrace();
			} 
			finally {
				if(cs != null && !cs.isClosed()) {
					cs.close();
				}
			}
		}

		return lists;
	}
	

	/**
	 * Deletes every row; not synchronized, and any exception is swallowed without printing and
	 * reported as false.
	 */
	public  boolean cleanComplanintsEntity() {
		boolean result = false;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {

			try {
				String deleteInfoSqlString = "DELETE  FROM "
						+ ComplanitsTableName;
				m_db.execSQL(deleteInfoSqlString);
				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * Removes rows whose ctime compares lower, as text, than ClientUtil.getDayString(nMobiNum, 1).
	 * It returns true unless the delete threw or the database was closed, even when no row was
	 * removed.
	 */
	public boolean deleteOlderTime(int nMobiNum) {
		boolean bRet = false;
		SQLiteDatabase db = AppApplication.getDBHelper().getWritableDatabase();
		
		int effectCount = -1;
		if (db.isOpen()) {
			try {		
				String[] whereArgs = new String[] {ClientUtil.getDayString(nMobiNum, 1)};
				effectCount = db.delete(ComplanitsTableName, "ctime < ?" , whereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			bRet = (effectCount < 0) ? false : true;
		}
	
    	
		return bRet;
	}
	
	

}
