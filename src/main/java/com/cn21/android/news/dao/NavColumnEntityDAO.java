/*
 * Reads and writes a SQLite table of navigation columns whose name comes from string resources,
 * using the writable database from the application helper in every method. Rows are matched by
 * title: GetNavColumnEntity tells insert from update in InsertNavColumnEntity, and the same lookup
 * decides whether InsertFourNavColumnEntity seeds eleven default columns under leftColumnId 1505.
 * The list readers return entities marked checked, and getNavColumnEntitiesById reorders region
 * 1505 so a home entry leads and a listen-news entry trails. Every public method except the two
 * clean methods is synchronized on the single instance.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.fragment.CenterNewsFragment;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NavColumnEntityDAO extends SingletonBase {
	/**
	 * Set once in the constructor and concatenated into every SQL string, so it must name the
	 * existing table.
	 */
	private String NavColumnTable = null;

	protected NavColumnEntityDAO() {
		super(true);
		NavColumnTable = AppApplication.getAppContext().getString(
				R.string.SQLITE_TABLE_NAME_NAV_COLUMN);
	}

	/**
	 * Holder idiom: the JVM initializes this class only on the first getInstance call, and class
	 * initialization is thread-safe, so exactly one DAO is built.
	 */
	private static class SingletonHolder {
		private static NavColumnEntityDAO instance = new NavColumnEntityDAO();
	}

	public static final NavColumnEntityDAO getInstance() {
		return SingletonHolder.instance;
	}
	/**
	 * 
	  * GetNavColumnEntity: 根据栏目名称查找栏目实体。
	  *
	  * @param title 栏目名称
	  * @return NavColumnEntity，出错时返回null
	 */
	public synchronized NavColumnEntity GetNavColumnEntity(String title) {
		// The entity is returned even when no row matches, with every field at its default, so
		// callers read title == null as "not found" and a null return as "query failed".
		NavColumnEntity entity = new NavColumnEntity();
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		Cursor cs = null;
		try {
			if (!m_db.isOpen()) {
				throw new Exception();
			}
			String[] param = { title };
			cs = m_db.rawQuery("SELECT * FROM " + NavColumnTable
					+ " WHERE title = ? ", param);
			// Only the first matching row is read; further rows with the same title are ignored.
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				entity.thumbImgUrl = cs.getString(cs.getColumnIndex("iconUrl"));
				entity.title = cs.getString(cs.getColumnIndex("title"));
				entity.columnId = cs.getString(cs.getColumnIndex("columnId"));
				entity.articleType = cs.getString(cs.getColumnIndex("articleType"));
				entity.leftColumnId = cs.getInt(cs.getColumnIndex("leftColumnId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (null != cs && !cs.isClosed()) {
				cs.close();
			}
		}
		
		return entity;
	}

	/**
	 * 
	 * 注入静态的默认栏目数据
	 */
	public synchronized boolean InsertFourNavColumnEntity(){
			// Parallel lists: index i of listTitle pairs with index i of listColumnId, so both
			// must keep the same length and order.
			List<String> listTitle = new ArrayList<String>();
			listTitle.add(0, "头条");
			listTitle.add(1, "课栈");
			listTitle.add(2, "议馆");
			listTitle.add(3, "悦坊");
			listTitle.add(4, "档铺");
			listTitle.add(5, "娱乐");
			listTitle.add(6, "科技");
			listTitle.add(7, "体育");
			listTitle.add(8, "探索");
			listTitle.add(9, "财经");
			listTitle.add(10,"汽车");
			
			List<String> listColumnId = new ArrayList<String>();
			listColumnId.add(0, "954r,1003r");
			listColumnId.add(1, "1716r");
			listColumnId.add(2, "1718r");
			listColumnId.add(3, "1717r");
			listColumnId.add(4, "1715r");
			listColumnId.add(5, "711r,846r,1235r");
			listColumnId.add(6, "1631r");
			listColumnId.add(7, "100251c,100230c,100195c,100260c");
			listColumnId.add(8, "100076c");
			listColumnId.add(9, "1630r,709r,844r");
			listColumnId.add(10,"1635r");
			
		List<NavColumnEntity> list = new ArrayList<NavColumnEntity>();
		// A null lookup means the query failed, so seeding stops with false; titles already
		// present are collected.
		for(int i = 0; i < listTitle.size(); i++){
			NavColumnEntity itemEntity = GetNavColumnEntity(listTitle.get(i));
			if(itemEntity == null)return false;
			if(itemEntity.title == null)continue;
			list.add(itemEntity);
		}
		Long result = -1L;
		// Seeding runs only when none of the eleven titles is stored; if even one exists, nothing
		// is inserted, result stays -1 and the method returns false.
		if(list.size() == 0){
			SQLiteDatabase m_db = AppApplication.getDBHelper()
					.getWritableDatabase();
			if (!m_db.isOpen()) {
				return false;
			}
			try {
				ContentValues cv = new ContentValues();
				// cv is reused, but each pass overwrites all five keys, so no value carries into
				// the next row; result keeps only the last insert's row id, so the return reflects
				// the final row alone.
				for(int i = 0; i < listTitle.size(); i++){
					cv.put("iconUrl", "");
					cv.put("title", listTitle.get(i));
					cv.put("columnId", listColumnId.get(i));
					cv.put("articleType", "0");
					cv.put("leftColumnId", "1505");
					result = m_db.insert(NavColumnTable, null, cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result >= 0;
	}
	public synchronized boolean InsertNavColumnEntity(NavColumnEntity entity) {
		boolean ret = false;
		Long result = -1L;
		// Upsert keyed on title: a null lookup returns false, a found title routes to
		// UpdateNavColumnEntity, otherwise a new row is inserted.
		NavColumnEntity itemEntity = GetNavColumnEntity(entity.title);
		if(itemEntity == null)return false;
		if(itemEntity.title != null){
			ret = UpdateNavColumnEntity(entity);
		}else{
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (!m_db.isOpen()) {
			return ret;
		}
		try {
			
			ContentValues cv = new ContentValues();
			cv.put("iconUrl", entity.thumbImgUrl);
			cv.put("title", entity.title);
			cv.put("columnId", entity.columnId);
			cv.put("articleType", entity.articleType);
			cv.put("leftColumnId", entity.leftColumnId);
			result = m_db.insert(NavColumnTable, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// insert returns -1 on failure and an exception leaves result at -1, so both give false.
		ret = result >= 0 ? true : false;
		}
		return ret;
	}

	public synchronized boolean UpdateNavColumnEntity(NavColumnEntity entity) {
		boolean ret = false;
		int result = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (!m_db.isOpen()) {
			return ret;
		}
		try {
			String[] param = { entity.title };
			ContentValues cv = new ContentValues();
			cv.put("iconUrl", entity.thumbImgUrl);
			cv.put("title", entity.title);
			cv.put("columnId", entity.columnId);
			cv.put("articleType", entity.articleType);
			cv.put("leftColumnId", entity.leftColumnId);
			// update returns the number of rows changed, so true requires at least one row with
			// this title.
			result = m_db.update(NavColumnTable, cv, "title=?", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ret = result > 0 ? true : false;
		return ret;
	}

	public synchronized boolean DeleteNavColumnEntity(NavColumnEntity entity) {
		boolean ret = false;
		int result = -1;
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (!m_db.isOpen()) {
			return ret;
		}
		try {
			String[] param = { entity.title };
			// delete returns a row count, so zero matches still yields true; only an exception
			// leaves -1 and false.
			result = m_db.delete(NavColumnTable, "title=?", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ret = result < 0 ? false : true;
		return ret;
	}

	/**
	 * 
	  * 删除除“新闻”以外的所有栏目数据。
	  *
	 */
	public boolean cleanNavColumnEntity() {
		boolean issuccessed = false;
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (!m_db.isOpen()) {
			return issuccessed;
		}
		try {
			// In SQLite IS NOT compares NULL safely, so rows with a NULL title are removed too and
			// only rows titled 新闻 survive; errors are swallowed and give false.
			String deleteInfoSqlString ="DELETE  FROM "+ NavColumnTable +" WHERE title IS NOT '新闻'";
			m_db.execSQL(deleteInfoSqlString);
			issuccessed = true;
		} catch (Exception e) {
		}
		return issuccessed;
	}
	
	/**
	 * 
	 * 按主栏目id删除子栏目数据。
	 * @param regionId  主栏目id
	 */
	public boolean cleanNavColumnEntityById(int regionId) {
		boolean issuccessed = false;
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (!m_db.isOpen()) {
			return issuccessed;
		}
		try {
			// regionId is spliced in as a quoted literal rather than bound, and every row whose
			// leftColumnId equals it is deleted.
			String deleteInfoSqlString ="DELETE  FROM "+ NavColumnTable +" WHERE leftColumnId = '"+regionId+"'";
			m_db.execSQL(deleteInfoSqlString);
			issuccessed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return issuccessed;
	}

	public synchronized List<NavColumnEntity> getNavColumnEntities() {
		// On any error the rows read so far are returned; an unopened database gives an empty
		// list.
		List<NavColumnEntity> fendsList = new ArrayList<NavColumnEntity>();
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (!m_db.isOpen()) {
			return fendsList;
		}
		Cursor cs = null;
		try {
			cs = m_db.rawQuery("SELECT * FROM " + NavColumnTable, null);
			while (cs.moveToNext()) {
				NavColumnEntity entity = new NavColumnEntity();
				entity.columnId = cs.getString(cs.getColumnIndex("columnId"));
				entity.thumbImgUrl = cs.getString(cs.getColumnIndex("iconUrl"));
				entity.title = cs.getString(cs.getColumnIndex("title"));
				entity.articleType = cs.getString(cs.getColumnIndex("articleType"));
				entity.ischecked = true;
				entity.leftColumnId = cs.getInt(cs.getColumnIndex("leftColumnId"));
				fendsList.add(entity);
			}
			cs.close();
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor may already be closed in the try block, so isClosed guards against a
			// second close.
			if (null != cs && !cs.isClosed()) {
				cs.close();
			}
		}
		return fendsList;
	}
	
	public synchronized List<NavColumnEntity> getNavColumnEntitiesById(int regionId) {
		List<NavColumnEntity> fendsList = new ArrayList<NavColumnEntity>();
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (!m_db.isOpen()) {
			return fendsList;
		}
		Cursor cs = null;
		try {
			// rawQuery binds only strings, so regionId is converted before binding.
			String[] param = { String.valueOf(regionId) };
			cs = m_db.rawQuery("SELECT * FROM "+ NavColumnTable +" WHERE leftColumnId = ?" , param);
			while (cs.moveToNext()) {
				NavColumnEntity entity = new NavColumnEntity();
				entity.columnId = cs.getString(cs.getColumnIndex("columnId"));
				entity.thumbImgUrl = cs.getString(cs.getColumnIndex("iconUrl"));
				entity.title = cs.getString(cs.getColumnIndex("title"));
				entity.articleType = cs.getString(cs.getColumnIndex("articleType"));
				entity.ischecked = true;
				entity.leftColumnId = cs.getInt(cs.getColumnIndex("leftColumnId"));
				fendsList.add(entity);
			}
			// Example: stored [A, 首页, B] becomes [home, A, B] after the first block, then, since B
			// is not 听新闻, [home, A, B, listen]. An empty list is left untouched.
			if(regionId == 1505){
				//如果数据库包含首页的栏目，则把首页的栏目放到开头，其他栏目则在首页的栏目前移。
				if(fendsList.size() > 0 && ! fendsList.get(0).title.equals("首页"))
				{
					Iterator<NavColumnEntity> iterator = fendsList.iterator();
					while (iterator.hasNext()) {
						NavColumnEntity navColumnEntity = iterator.next();
						if(navColumnEntity.title.equals("首页")){
							iterator.remove();
						}
					}
					// The fragment's default entity is prepended whenever the first title is not
					// 首页, even if no 首页 row was stored.
					NavColumnEntity mainNavEntity =	CenterNewsFragment.getDefaultNavColumnEntity();
					fendsList.add(0, mainNavEntity);
				}
				//如果数据库包含听新闻的栏目，则把听新闻的栏目放到最后。
				if(fendsList.size() > 0 && ! fendsList.get(fendsList.size() - 1).title.equals("听新闻"))
				{
					Iterator<NavColumnEntity> iterator = fendsList.iterator();
					while (iterator.hasNext()) {
						NavColumnEntity navColumnEntity = iterator.next();
						if(navColumnEntity.title.equals("听新闻")){
							iterator.remove();
						}
					}
					NavColumnEntity listenNewsNavEntity =	CenterNewsFragment.getListenNewsNavColumnEntity();
					// Adding at index size appends; like the home entry, this one is added even
					// when no 听新闻 row existed.
					fendsList.add(fendsList.size(), listenNewsNavEntity);
				}
			}
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null!=cs && !cs.isClosed()) {
				cs.close();
			}
		}
		return fendsList;
	}
}
