/*
 * Keeps the local table of subscribed presses together with the state needed to sync it with a
 * server. subscribeId 0 marks a press not yet registered, a positive subscribeId marks one the
 * server knows, and isDel 1 marks a pending removal. Inserts act as upserts keyed by pressId, and
 * removing a synced press becomes a soft delete, so getDeleleSubScribeIds reports it until
 * deleteSubscriptionEntity purges such rows. All methods are synchronized on the single instance
 * and use the application-wide database helper; they close only their cursors and leave the
 * database open.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;
import android.util.Log;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅媒体的数据库操作
 */
public class SubscribeDAO extends SingletonBase{
	
	/**
	 * Tag prefix for the Log.d traces written by each method.
	 */
	private static final String TAG = SubscribeDAO.class.getSimpleName();

	/**
	 * Resolved from a string resource in the constructor and concatenated into every SQL
	 * statement.
	 */
	private String subscribeTableName = null; 
	
	protected SubscribeDAO() {
		super(true);
		subscribeTableName = AppApplication.getAppContext().getString(R.string.SQLITE_TABLE_NAME_SUBSCRIBE_PRESS);
	}

	/**
	 * The holder class is initialised only when getInstance first reads it, so the DAO and its
	 * resource lookup are created lazily, and JVM class initialisation runs once even with
	 * concurrent callers.
	 */
	private static class SingletonHolder {
		private static SubscribeDAO instance = new SubscribeDAO();
	}

	public static final SubscribeDAO getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * 获取需要同步的媒体ID(subscribeId为0, 说明未同步到服务器)
	 * 
	 * @return
	 */
	public synchronized String getSyncPressIds() {
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		Cursor cs =null;
		String pressIds = null;
		try {
			// A closed database returns null at once; finally still runs, but no cursor exists
			// yet.
			if (!m_db.isOpen()) 
				return null;
			String selectSqlString = "SELECT pressId FROM "+ subscribeTableName+" WHERE subscribeId=0";
			cs = m_db.rawQuery(selectSqlString, null);
			// 如果有需要同步的媒体
			if(cs.getCount()>0){
				StringBuffer sb = new StringBuffer();  
				while (cs.moveToNext()) {
					int pressId = cs.getInt(cs.getColumnIndex("pressId"));
					sb.append(pressId);
					sb.append(",");
				}
				pressIds = sb.toString();
				pressIds = pressIds.substring(0, pressIds.length()-1);
			}
			
			Log.d(TAG, "DB getSyncPressIds > pressIds:"+pressIds);
			
		} catch(SQLiteMisuseException e){
			e.printStackTrace();
			pressIds = null;
		}catch (Exception e) {
			e.printStackTrace();
			pressIds = null;
		} finally{
			if (cs != null && !cs.isClosed()) {
				cs.close();  
            } 
		}
		return pressIds;
	}

	/**
	 * 获取需要删除的媒体ID(isDel:1状态的, 且subscribeId大于0)
	 * 
	 * @return
	 */
	public synchronized String getDeleleSubScribeIds() {
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		Cursor cs =null;
		String deleleSubScribeIds = null;
		try {
			if (!m_db.isOpen()) 
				return null;
			String selectSqlString = "SELECT subscribeId FROM "+ subscribeTableName+" WHERE isDel=1 AND subscribeId > 0";
			cs = m_db.rawQuery(selectSqlString, null);
			// 如果有需要删除的媒体
			if(cs.getCount()>0){
				StringBuffer sb = new StringBuffer();  
				while (cs.moveToNext()) {
					int subscribeId = cs.getInt(cs.getColumnIndex("subscribeId"));
					sb.append(subscribeId);
					sb.append(",");
				}
				deleleSubScribeIds = sb.toString();
				deleleSubScribeIds = deleleSubScribeIds.substring(0, deleleSubScribeIds.length()-1);
			}
			
			Log.d(TAG, "DB getDeleleSubScribeIds > subscribeIds:"+deleleSubScribeIds);
			
		} catch(SQLiteMisuseException e){
			e.printStackTrace();
			deleleSubScribeIds = null;
		}catch (Exception e) {
			e.printStackTrace();
			deleleSubScribeIds = null;
		} finally{
			if (cs != null && !cs.isClosed()) {
				cs.close();  
            } 
		}
		return deleleSubScribeIds;
	}

	/**
	 * Local subscribe path: isDel is forced to 0 and isSync is false, so a soft-deleted row is
	 * revived through the update branch instead of being skipped. Example: press 5 is stored with
	 * isDel 1; calling this with press 5 updates the row and writes isDel 0.
	 */
	public synchronized boolean InsertSubscriptionDetailEntity(SubscriptionDetailEntity entity){
		entity.isDel = 0;
		return InsertSubscriptionDetailEntity(entity,false);
	}
	
	/**
	 * 新增媒体
	 * 
	 * @param entity
	 * @return
	 */
	public synchronized boolean InsertSubscriptionDetailEntity(SubscriptionDetailEntity entity,boolean isSync) {
		// The nested calls to GetSubscriptionDetailEntity and UpdateSubscriptionDetailEntity take
		// this object's monitor again, which Java allows because synchronized is reentrant.
		Long result = -1L;
		//先查询是否已经存在
		SubscriptionDetailEntity oldEntity = GetSubscriptionDetailEntity(entity.pressId);
		
		// 同步时, 已标记删除的媒体不再进行插入/更新操作
		if(isSync && oldEntity!=null &&  oldEntity.isDel==1){
			// During sync a row already marked isDel 1 is left untouched, so incoming data cannot
			// undo the pending removal.
			return false;
		}
		//存在的数据直接更新
		if (oldEntity != null && oldEntity.pressId > 0) {
			// An existing row (pressId above 0) is overwritten in full, including isDel and
			// subscribeId taken from the entity.
			return UpdateSubscriptionDetailEntity(entity);
		}else{
			SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
			if (m_db.isOpen()) {
				try {
					ContentValues cv = new ContentValues();
					cv.put("listIds", entity.listIds);
					cv.put("summary", entity.summary);
					cv.put("thumbImgUrl", entity.thumbImgUrl);
					cv.put("title", entity.title);
					cv.put("subscribeId", entity.subscribeId);
					cv.put("parentId", entity.parentId);
					cv.put("deviceId", entity.deviceId);
					cv.put("pressId", entity.pressId);
					cv.put("isDel", entity.isDel);
					// userId is written as text; readers parse it back with Long.parseLong.
					cv.put("userId", entity.userId+"");
					
					result = m_db.insert(subscribeTableName, null, cv);
					
					Log.d(TAG, "DB InsertSubscriptionDetailEntity > result:"+result+(result<0?" (fail)":" (success)")+" , title : "+entity.title);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				// insert yields -1 on failure, so result >= 0 means success; an exception leaves
				// result at -1.
				return result >= 0;
			}
		}
		// Reached only when the database is not open.
		return false;

	}

	/**
	 * 根据媒体id查询对应的媒体情况
	 * 
	 * @param pressId 媒体id
	 * @return
	 */
	public synchronized SubscriptionDetailEntity GetSubscriptionDetailEntity(int pressId) {
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		SubscriptionDetailEntity entity = null;
		Cursor cs = null;
		try {
			if (!m_db.isOpen()) {
				throw new Exception();
			}
			// pressId is an int concatenated into the SQL. There is no isDel filter, so
			// soft-deleted rows are returned too, which the insert method relies on to see isDel
			// 1.
			String selectSqlString = "SELECT * FROM " + subscribeTableName
					+ " WHERE pressId=" + pressId;
			cs = m_db.rawQuery(selectSqlString, null);
			
			Log.d(TAG, "DB GetSubscriptionDetailEntity > size:"+cs.getCount());
			
			// Only the first row is mapped; with no rows the result stays null.
			if (cs.getCount() > 0) {
				entity = new SubscriptionDetailEntity();
				cs.moveToFirst();
				entity.listIds = cs.getString(cs.getColumnIndex("listIds"));
				entity.summary = cs.getString(cs.getColumnIndex("summary"));
				entity.thumbImgUrl = cs.getString(cs.getColumnIndex("thumbImgUrl"));
				entity.title = cs.getString(cs.getColumnIndex("title"));
				entity.subscribeId = cs.getInt(cs.getColumnIndex("subscribeId"));
				entity.parentId = cs.getInt(cs.getColumnIndex("parentId"));
				entity.deviceId = cs.getString(cs.getColumnIndex("deviceId"));
				entity.pressId = cs.getInt(cs.getColumnIndex("pressId"));
				entity.isDel = cs.getInt(cs.getColumnIndex("isDel"));
				String temp = cs.getString(cs.getColumnIndex("userId"));
				// A userId that is not a number throws here, and the catch turns the whole result
				// into null.
				entity.userId = Long.parseLong(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			entity = null;
		}  finally {
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
		}
		return entity;
	}

	/**
	 * 根据媒体id更新媒体信息
	 * 
	 * @param entity
	 * @return
	 */
	public synchronized boolean UpdateSubscriptionDetailEntity(SubscriptionDetailEntity entity) {
		int result = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String whereClause = "pressId=?";
				String[] args = { entity.pressId+"" };
				ContentValues cv = new ContentValues();
				cv.put("listIds", entity.listIds);
				cv.put("summary", entity.summary);
				cv.put("thumbImgUrl", entity.thumbImgUrl);
				cv.put("title", entity.title);
				cv.put("subscribeId", entity.subscribeId);
				cv.put("parentId", entity.parentId);
				cv.put("deviceId", entity.deviceId);
				cv.put("pressId", entity.pressId);
				cv.put("isDel", entity.isDel);
				cv.put("userId", entity.userId+"");
				
				// Every column is replaced for rows with this pressId; the method returns true
				// only if at least one row changed, so a missing pressId gives false.
				result = m_db.update(subscribeTableName, cv, whereClause, args);
				
				Log.d(TAG, "DB UpdateSubscriptionDetailEntity > result:"+result+(result<=0?" (fail)":" (success)")+" , title : "+entity.title);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result <= 0 ? false : true;
		} else {
			return false;
		}
	}

	/**
	 * 取消订阅: 已同步(subscribeId大于0)的媒体标记为删除, 否则从数据库中删除
	 * 
	 * @param pressId
	 * @return
	 */
	public synchronized boolean deleteSubscriptionEntityById(int pressId) {
		int result = -1;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			SubscriptionDetailEntity subscribe = null;
			try {
				// The lookup chooses between soft and hard delete: a positive subscribeId keeps
				// the row with isDel 1 so getDeleleSubScribeIds can report it; otherwise the row
				// is deleted.
				subscribe = GetSubscriptionDetailEntity(pressId);
				if(subscribe!=null && subscribe.subscribeId>0){
					subscribe.isDel = 1;
					
					Log.d(TAG, "DB deleteSubscriptionEntityById > Soft Delete");
					
					return UpdateSubscriptionDetailEntity(subscribe);
				}else{
					String whereClause = "pressId=?";
					String[] args = { pressId+"" };
					result = m_db.delete(subscribeTableName, whereClause, args);
					
					Log.d(TAG, "DB deleteSubscriptionEntityById > result:"+result+(result<=0?" (fail)":" (success)")+" , title : "+(subscribe != null ? subscribe.title : null));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any delete count of 0 or more gives true, including 0 when no row matched. False
			// comes only from an exception before delete returned, which leaves result at -1; the
			// soft-delete branch returns the update result instead.
			return result < 0 ? false : true;
		} else {
			return false;
		}
	}

	/**
	 * 删除所有已标记删除(isDel为1)的订阅媒体
	 * 
	 * @return
	 */
	public synchronized boolean deleteSubscriptionEntity() {
		int result = -1;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String whereClause = "isDel=?";
				String[] args = { "1" };
				// Purges every soft-deleted row; as in the single delete, zero rows removed still
				// counts as success.
				result = m_db.delete(subscribeTableName, whereClause, args);
				
				Log.d(TAG, "DB deleteSubscriptionEntity > result:"+result+(result<=0?" (fail)":" (success)"));
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return result < 0 ? false : true;
		} else {
			return false;
		}
	}

	/**
	 * 获得所有有效的(isDel为0)订阅媒体节点信息
	 * 
	 * @return
	 */
	public synchronized List<SubscriptionDetailEntity> getSubscriptionEntities() {
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		List<SubscriptionDetailEntity> entities = new ArrayList<SubscriptionDetailEntity>();
		Cursor cs = null;
		if (m_db.isOpen()) {
			try {
				// Only rows with isDel 0 are read, so pending removals are hidden from callers.
				String selectSqlString = "SELECT * FROM " + subscribeTableName+ " WHERE isDel=0";
				cs = m_db.rawQuery(selectSqlString, null);
				
				Log.d(TAG, "DB getSubscriptionEntities > size:"+cs.getCount());
				
				while (cs.moveToNext()) {
					SubscriptionDetailEntity entity = new SubscriptionDetailEntity();
					entity.listIds = cs.getString(cs.getColumnIndex("listIds"));
					entity.summary = cs.getString(cs.getColumnIndex("summary"));
					entity.thumbImgUrl = cs.getString(cs.getColumnIndex("thumbImgUrl"));
					entity.title = cs.getString(cs.getColumnIndex("title"));
					entity.subscribeId = cs.getInt(cs.getColumnIndex("subscribeId"));
					entity.parentId = cs.getInt(cs.getColumnIndex("parentId"));
					entity.deviceId = cs.getString(cs.getColumnIndex("deviceId"));
					entity.pressId = cs.getInt(cs.getColumnIndex("pressId"));
					entity.isDel = cs.getInt(cs.getColumnIndex("isDel"));
					
					// If parsing fails, the loop stops, and after the catch the list holds the
					// rows read before that row.
					entity.userId = Long.parseLong(cs.getString(cs.getColumnIndex("userId")));
					
					entities.add(entity);
				}
				// Returning here still runs finally, so the cursor is closed before the list is
				// handed back.
				return entities;
			} catch(SQLiteMisuseException e){
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}  finally {
				if (cs != null && !cs.isClosed()) {
					cs.close();
	            } 
			}
		} 
		return entities;
	}

	/**
	 * 通过pressId, 更新媒体的subscribeId
	 * 
	 * @param pressId
	 * @param subscribeId
	 * @return
	 */
	public synchronized boolean updateSubscriptionId(int pressId,int subscribeId){
		int result = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String whereClause = "pressId=?";
				String[] args = { String.valueOf(pressId) };
				ContentValues cv = new ContentValues();
				// Only subscribeId changes. A positive value drops the press from getSyncPressIds:
				// press 5 updated to 42 is no longer listed, and if removed later it is
				// soft-deleted.
				cv.put("subscribeId", subscribeId);
				result = m_db.update(subscribeTableName, cv, whereClause, args);
				
				Log.d(TAG, "DB updateSubscriptionId > result:"+result+(result<=0?" (fail)":" (success)")+" , pressId : "+pressId+" ,subscribeId : "+subscribeId);
				
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return result <= 0 ? false : true;
		} else {
			return false;
		}

	}

	/**
	 * 登出时, 将所有媒体节点的subscribeId置为0, userId置为"0".
	 */
	public synchronized boolean updateSubsTableForLogout(){
		int result = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("subscribeId", 0);
				cv.put("userId", "0");
				
				// With no where clause every row is reset, soft-deleted ones included. Afterwards
				// getSyncPressIds lists every pressId and getDeleleSubScribeIds finds nothing.
				result = m_db.update(subscribeTableName, cv, null, null);
				
				Log.d(TAG, "DB updateSubsTableForLogout > result:"+result+(result<=0?" (fail)":" (success)"));
				
			} catch (Exception e) {
				e.printStackTrace();
			}   
			// An empty table updates 0 rows, so this returns false.
			return result > 0 ? true : false;
		} else {
			return false;
		}

	}
}
