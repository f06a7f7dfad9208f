/*
 * Stores display-picture rows in one SQLite table, keyed by id and grouped by articleId. One
 * lazily created instance holds the table name read from string resources, and each method gets
 * the database from AppApplication.getDBHelper() and checks isOpen first. InsertDisplayPicEntity
 * calls GetDisplayPicEntity and lets its result choose between an INSERT and
 * UpdateDisplayPicEntity. Because Java locks are reentrant, those nested synchronized calls run
 * under the lock Insert already holds.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.entity.DisplayPicEntity;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class DisplayPicDAO extends SingletonBase {

	/****************************************************************
	*
	*
	*							单例模式
	*
	*
	*****************************************************************/
	protected DisplayPicDAO(){
		super(true);
		// Read from app resources, so the application context must exist when getInstance is first
		// called; every SQL string below concatenates this name.
		displayPicListTableName = AppApplication.getAppContext().getString(R.string.SQLITE_TABLE_NAME_DISPLAY_PIC_LIST);
	}
	
	public static final DisplayPicDAO getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * JVM class initialisation creates the instance once, on the first getInstance call.
	 */
	private static class SingletonHolder {
		private static DisplayPicDAO instance = new DisplayPicDAO();
	}
	
	
	
	
	
	
	/****************************************************************
	*
	*
	*							具体用法
	*
	*
	*****************************************************************/
	private String displayPicListTableName = null;
	
	
	
	/**
	 * 从数据库中"获取"指定的记录，记录不存在时返回空实体，出错时返回null
	 * @param _id
	 */
	public synchronized DisplayPicEntity GetDisplayPicEntity(String _id) {
		// Returned with all fields null when no row matches; InsertDisplayPicEntity tests
		// entity.id for null to tell a missing row from a found one.
		DisplayPicEntity entity = new DisplayPicEntity();
		
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		Cursor cs = null;
		try {
			// A closed database is thrown into the catch below, so the caller gets null, the same
			// signal as a query error.
			if (m_db.isOpen()) {
				String where = "id = ? ";
				String[] where_val = { _id };
				cs = m_db.rawQuery("SELECT * FROM "+displayPicListTableName+" WHERE "+where, where_val);
				// Only the first matching row is read; any others with this id are ignored.
				if (cs.getCount() > 0) {
					cs.moveToFirst();
									
					entity.id = cs.getString(cs.getColumnIndex("id"));
					entity.createTime = cs.getString(cs.getColumnIndex("createTime"));
					entity.pictureUrl = cs.getString(cs.getColumnIndex("pictureUrl"));
					entity.pictureMemo = cs.getString(cs.getColumnIndex("pictureMemo"));
					entity.pictureTitle = cs.getString(cs.getColumnIndex("pictureTitle"));
					entity.articleId = cs.getString(cs.getColumnIndex("articleId"));
				}
			}else{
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
	 * @param pic
	 */
	public synchronized boolean InsertDisplayPicEntity(DisplayPicEntity pic) {
		Long result = (long) -1;
		DisplayPicEntity entity = GetDisplayPicEntity(pic.id);
		// Null means the lookup failed, so false is returned. A non-null id means the row exists
		// and is overwritten by update. A null id means there is no row, so one is inserted.
		if(entity != null){
			if (entity.id != null) {
				return UpdateDisplayPicEntity(pic);
			} else {
				SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
				if (m_db.isOpen()) {
					try {
						ContentValues cv = new ContentValues();
						
						cv.put("id", pic.id);
			            cv.put("articleId", pic.articleId);
			            cv.put("createTime", pic.createTime);
			            cv.put("pictureMemo", pic.pictureMemo);
			            cv.put("pictureTitle", pic.pictureTitle);
			            cv.put("pictureUrl", pic.pictureUrl);
			            
						result = m_db.insert(displayPicListTableName, null, cv);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// insert returns the new row id or -1, and result also stays -1 if insert
					// threw, so only a real row id gives true.
					return result >= 0;
				}
			}
		}
		
		return false;
	}

	/**
	 * 在数据中"更新"一条记录
	 * @param pic
	 */
	public synchronized boolean UpdateDisplayPicEntity(DisplayPicEntity pic) {
		int result = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String where = "id=?";
				String[] where_val = { pic.id };
				ContentValues cv = new ContentValues();
				
				cv.put("id", pic.id);
	            cv.put("articleId", pic.articleId);
	            cv.put("createTime", pic.createTime);
	            cv.put("pictureMemo", pic.pictureMemo);
	            cv.put("pictureTitle", pic.pictureTitle);
	            cv.put("pictureUrl", pic.pictureUrl);
										
				result = m_db.update(displayPicListTableName, cv, where, where_val);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// update returns the number of rows changed, so an id with no stored row gives false.
			return result > 0;
		}

		return false;
	}
	
	/**
	 * 在数据中"删除"一条记录
	 * @param pic
	 */
	public synchronized boolean DeleteDisplayPicEntity(DisplayPicEntity pic) {
		int result = -1;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String where = "id=?";
				String[] where_val = { pic.id };

				result = m_db.delete(displayPicListTableName, where, where_val);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// delete returns the removed-row count, so this is true even when nothing matched, and
			// false only when delete threw and result kept -1.
			return result >= 0;
		}

		return false;
	}
	
	/**
	 * 在数据库中"获取"指定文章的所有记录
	 * @param _articleId
	 */
	public synchronized List<DisplayPicEntity> getDisplayPicEntities(String _articleId) {
		Cursor cs = null;
		List<DisplayPicEntity> entities = new ArrayList<DisplayPicEntity>();
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String where = "articleId = ? ";
				String[] where_val = { _articleId };
				cs = m_db.rawQuery("SELECT * FROM "+displayPicListTableName+" WHERE "+where, where_val);
				// moveToNext starts before the first row, so every row for the article is visited;
				// with no match the list stays empty.
				while (cs.moveToNext()) {
					DisplayPicEntity entity = new DisplayPicEntity();
					entity.id = cs.getString(cs.getColumnIndex("id"));
					entity.createTime = cs.getString(cs.getColumnIndex("createTime"));
					entity.pictureUrl = cs.getString(cs.getColumnIndex("pictureUrl"));
					entity.pictureMemo = cs.getString(cs.getColumnIndex("pictureMemo"));
					entity.pictureTitle = cs.getString(cs.getColumnIndex("pictureTitle"));
					entity.articleId = cs.getString(cs.getColumnIndex("articleId"));
					
					entities.add(entity);
				}
				// Closed here on success; finally closes only when an exception skipped this line.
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

		// Never null: a closed database or an error yields an empty or partly filled list.
		return entities;
	}
	
	
	/**
	 * Deletes every row in one statement. True means execSQL did not throw, and any exception is
	 * swallowed, leaving false. Unlike the others, this method is not synchronized.
	 */
	public boolean cleanDisplayPicEntity(){
		boolean result = false;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String deleteInfoSqlString = "DELETE  FROM " + displayPicListTableName;
				m_db.execSQL(deleteInfoSqlString);
				result = true;
			} catch (Exception e) {}
		}
		return result;
	}
}
