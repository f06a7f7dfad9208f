/*
 * Stores hot search tags in one SQLite table keyed by title, each with an articleUrl and an isHot
 * string. A lazily created single instance holds the table name from string resources, and every
 * method gets the database from AppApplication.getDBHelper() and checks isOpen.
 * InsertHotSearchTagsEntity looks the title up with GetHotSearchTagsEntity, then updates or
 * inserts, under the instance lock the synchronized methods share. getHotSearchTagsEntitis returns
 * the whole table.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.dao.entity.HotSearchTagsEntity;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class HotWordEntityDAO extends SingletonBase {
	
	/****************************************************************
	*
	*
	*							单例模式
	*
	*
	*****************************************************************/
	protected HotWordEntityDAO(){
		super(true);
		// Read from app resources, so the application context must exist when getInstance is first
		// called.
		Table_Name_Hot_Search_Tags = AppApplication.getAppContext().getString(R.string.SQLITE_TABLE_NAME_HOT_SEARCH_TAGS);
	}
		
	public static final HotWordEntityDAO getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Class initialisation creates the instance once, on the first getInstance call.
	 */
	private static class SingletonHolder {
		private static HotWordEntityDAO instance = new HotWordEntityDAO();
	}	
	
	
	
	
	/****************************************************************
	*
	*
	*							具体用法
	*
	*
	*****************************************************************/
	private String Table_Name_Hot_Search_Tags = null;
	
	/**
	 * 从数据库中"获取"指定的记录，记录不存在时返回空实体，出错时返回null
	 * @param ititle
	 */
	public synchronized HotSearchTagsEntity GetHotSearchTagsEntity(String ititle) {
		// Returned with null fields when no row has this title; InsertHotSearchTagsEntity checks
		// title for null to detect that.
		HotSearchTagsEntity entity = new HotSearchTagsEntity();
		
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		Cursor cs = null;
		try {
			if (m_db.isOpen()) {
				String where = "title = ? ";
				String[] where_val = { ititle };
				cs = m_db.rawQuery("SELECT * FROM "+Table_Name_Hot_Search_Tags+" WHERE "+where, where_val);
				// Only the first row with this title is read.
				if (cs.getCount() > 0) {
					cs.moveToFirst();
									
					entity.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
					entity.title = cs.getString(cs.getColumnIndex("title"));
					entity.isHot = cs.getString(cs.getColumnIndex("isHot"));
				}
			}else{
				// A closed database goes to the catch and yields null, the same result as a query
				// error.
				throw new Exception();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cs != null && !cs.isClosed())
				cs.close();
		}

		return entity;
	}
	
	/**
	 * 在数据库中"插入"一条记录，已存在时更新
	 * @param fentity
	 */
	public synchronized boolean InsertHotSearchTagsEntity(HotSearchTagsEntity fentity) {
		boolean result = false;
		Long index = (long) -1;
		
		HotSearchTagsEntity entity = GetHotSearchTagsEntity(fentity.title);
		if(entity != null){
			// Null (lookup failed) leaves result false; a stored title leads to an update; a null
			// title means no row, so one is inserted.
			if (entity.title != null) {
				result = UpdateHotSearchTagsEntity(fentity);
			} else {
				SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
				if (m_db.isOpen()) {
					try {
						ContentValues cv = new ContentValues();
						
						cv.put("articleUrl", fentity.articleUrl);
			            cv.put("title", fentity.title);
			            cv.put("isHot", fentity.isHot);

						index = m_db.insert(Table_Name_Hot_Search_Tags, null, cv);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// index stays -1 if insert throws or fails, so only a real row id sets true.
					if (index >= 0) {
						result = true;
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * 在数据中"更新"一条记录
	 * @param fentity
	 */
	public synchronized boolean UpdateHotSearchTagsEntity(HotSearchTagsEntity fentity) {
		int result = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String where = "title=?";
				String[] where_val = { fentity.title };
				ContentValues cv = new ContentValues();
				cv.put("articleUrl", fentity.articleUrl);
	            cv.put("title", fentity.title);
	            cv.put("isHot", fentity.isHot);
										
				result = m_db.update(Table_Name_Hot_Search_Tags, cv, where, where_val);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// True only when update changed at least one row with this title.
			return result > 0;
		}

		return false;
	}
	
	/**
	 * 在数据中"删除"一条记录
	 * @param fentity
	 */
	public synchronized boolean DeleteHotSearchTagsEntity(HotSearchTagsEntity fentity) {
		int result = -1;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String where = "title=?";
				String[] where_val = { fentity.title };

				result = m_db.delete(Table_Name_Hot_Search_Tags, where, where_val);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// True even when no row matched, since delete returns a count of 0 or more; false only
			// if delete threw.
			return result >= 0;
		}

		return false;
	}
	
	/**
	 * Clears the whole table; exceptions are swallowed and leave false. This method is not
	 * synchronized.
	 */
	public boolean cleanHotSearchTagsEntity(){
		boolean result = false;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String deleteInfoSqlString = "DELETE  FROM " + Table_Name_Hot_Search_Tags;
				m_db.execSQL(deleteInfoSqlString);
				result = true;
			} catch (Exception e) {}
		}
		return result;
	}
	
	/**
	 * 在数据库中"获取"所有记录
	 */
	public synchronized List<HotSearchTagsEntity> getHotSearchTagsEntitis() {
		Cursor cs = null;
		List<HotSearchTagsEntity> entities = new ArrayList<HotSearchTagsEntity>();
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				// No WHERE clause and null selection args, so every stored tag is returned, in
				// whatever order SQLite yields without ORDER BY.
				cs = m_db.rawQuery("SELECT * FROM "+ Table_Name_Hot_Search_Tags, null);
				while (cs.moveToNext()) {
					HotSearchTagsEntity entity = new HotSearchTagsEntity();
					entity.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
					entity.isHot = cs.getString(cs.getColumnIndex("isHot"));
					entity.title = cs.getString(cs.getColumnIndex("title"));
					entities.add(entity);
				}
				cs.close();
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cs != null && !cs.isClosed())
					cs.close();
			}
		}

		// Never null; a closed database or an error gives an empty or partly filled list.
		return entities;
	}
}
