/*
 * Caches article content keyed by articalIndex in the WebViewDB articles table, with an upsert, an
 * existence check, a content lookup and a purge of entries older than a timestamp. Each static
 * method takes the shared WebViewDB instance and works only when getDB returns an open database.
 * It then calls closeDB afterwards, even after a caught exception. Exceptions are swallowed, so
 * results fall back to false or null.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn21.android.news.dao.entity.ArticalEntity;
import com.cn21.android.news.utils.Log;

public class ArticalsDAO {

	/**
	 * Upserts by articalIndex: it queries for matching rows, updates them if any exist, and
	 * otherwise inserts. It returns false when no open database is available.
	 */
	public static boolean add(ArticalEntity articalEntity){
		Log.d("ArticalsDAO", "add!");
		boolean result = false;
		WebViewDB DB = WebViewDB.getInstance();
		// Stays -1 if anything throws, which turns into a false result below.
		Long resLong = (long) -1;
		SQLiteDatabase db = DB.getDB();
		Log.d("ArticalsDAO","db:"+db);
		if(db != null && db.isOpen())
		{
			try{
				ContentValues cv = new ContentValues();
				cv.put("articalIndex", articalEntity.articalIndex);
				cv.put("content", articalEntity.content);
				cv.put("createTime", articalEntity.createTime);
				
				String[] where = new String[]{articalEntity.articalIndex};
				Cursor cs = db.rawQuery("SELECT * FROM " + DB.Table_Name_articals
						+ " WHERE "
						+ "articalIndex"
						+ " = ? ", where);
				if (cs.getCount() > 0) {
					// The int count from update is widened to Long through a string. An update
					// that changes 0 rows still yields 0, which is reported as success.
					resLong = Long.parseLong(db.update(DB.Table_Name_articals,
					cv, "articalIndex"
							+ " = ?", where)+"");
				} else {
					resLong = db.insert(DB.Table_Name_articals, null, cv);
				}
				cs.close();
			}catch(Exception e){

			}
			
			Log.d("ArticalsDAO","db is open!");
			DB.closeDB();
			
			// A non-negative value, whether a row id or an update count, counts as success, and -1
			// is failure.
			if(resLong < 0){
				result = false;
			}else{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Removes rows whose createTime is below timestamp. Returns false when no open database is
	 * available or the delete throws.
	 */
	public static boolean deleteByLtTimestamp(long timestamp){
		WebViewDB DB = WebViewDB.getInstance();
		int resInt = 0;
		boolean result = false;
		SQLiteDatabase db = DB.getDB();
		if(db != null && db.isOpen())
		{
			try{
				String[] where = new String[]{timestamp+""};
				
				resInt = db.delete(DB.Table_Name_articals, "createTime" + "<?", where);
			}catch(Exception e){
				// A delete count is never negative, so -1 marks the exception case for the check
				// below.
				resInt = -1;
			}
			DB.closeDB();
			
			// Deleting zero rows still returns true. For example, when nothing is older than the
			// timestamp, resInt is 0 and the result is true.
			if(resInt < 0){
				result = false;
			}else{
				result = true;
			}
		}
		return result;
	}
	
	public static boolean isArticalExist(String articalIndex){
		Log.d("ArticalsDAO", "isArticalExist!");
		boolean result = false;

		WebViewDB DB = WebViewDB.getInstance();
		SQLiteDatabase db = DB.getDB();
		Log.d("ArticalsDAO","db:"+db);
		if(db != null && db.isOpen())
		{
			try{
				String[] where = new String[]{articalIndex};
				Cursor cs = db.rawQuery("SELECT * FROM " + DB.Table_Name_articals
						+ " WHERE "
						+ "articalIndex"
						+ " = ? ", where);
				// Any matching row counts, and duplicate indexes are not treated differently.
				if (cs.getCount() > 0) {
					result = true;
				}
				cs.close();
			}catch(Exception e){

			}
			
			DB.closeDB();
		}
		
		return result;
	}
	
	public static String getArtical(String articalIndex){
		WebViewDB DB = WebViewDB.getInstance();
		// Stays null when the database is unavailable, no row matches, or the query throws.
		String result = null;
		SQLiteDatabase db = DB.getDB();
		Log.d("ArticalsDAO","db:"+db);
		if(db != null && db.isOpen())
		{
			try{
				String[] where = new String[]{articalIndex};
				Cursor cs = db.rawQuery("SELECT * FROM " + DB.Table_Name_articals
						+ " WHERE "
						+ "articalIndex"
						+ " = ? ", where);
				if (cs.getCount() > 0) {
					// Only the first matching row's content is read, so with duplicate indexes the
					// rest are ignored.
					cs.moveToNext();
					result = cs.getString(cs.getColumnIndex("content"));
				}
				cs.close();
			}catch(Exception e){

			}
			
			DB.closeDB();
		}
		
		return result;
	}

}
