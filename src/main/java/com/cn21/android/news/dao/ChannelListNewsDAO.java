/*
 * Stores and reads news list items in one SQLite table, with one row per articleId and the table
 * name taken from a string resource. InsertNewsListEntity first looks the article up through
 * GetChannelListNewsEntity, then either updates the existing row or inserts a new one, so writes
 * act as an upsert keyed on articleId. The read methods turn cursor rows into
 * ChannelListNewsEntity objects, filtering by region or column ids and paging by page size and
 * number. The image URL list is stored as one comma-joined string, converted by changeListToString
 * and changeStringToList. Callers reach the single shared instance through getInstance, and the
 * lookup, write and channel-query methods synchronize on it.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;
import android.text.TextUtils;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class ChannelListNewsDAO extends SingletonBase
{

	/**
	 * Reads the table name from AppApplication.getAppContext() resources, so the application
	 * context must be available by the time getInstance is first called.
	 */
	protected ChannelListNewsDAO() 
	{
		super(true);
		ChannelListNewsTableName = AppApplication.getAppContext().getString(R.string.SQLITE_TABLE_NAME_CHANNEL_LIST);
	}

	
	
	/**
	 * Returns the row for articleId as an entity. When no row matches, it returns an entity with
	 * every field left at its default; when the database is closed or the query throws, it returns
	 * null. InsertNewsListEntity relies on this split: a null articleId means "not found" and a
	 * null result means "failed". columnId and columnName are not read here, although the write
	 * methods store them.
	 */
	public synchronized ChannelListNewsEntity GetChannelListNewsEntity(String articleId)
	{
		ChannelListNewsEntity entity = new ChannelListNewsEntity();
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		Cursor cs = null;
		try
		{
			// Throwing sends a closed database into the catch, so it returns null like any other
			// failure.
			if (!m_db.isOpen())
				throw new Exception();
			String sql = "SELECT * FROM " + ChannelListNewsTableName + " WHERE articleId = ? ";
			String[] args = new String[]
			{ articleId };
			cs = m_db.rawQuery(sql, args);
			// If more than one row matched, only the first would be read.
			if (cs.getCount() > 0)
			{
				cs.moveToFirst();
				entity.articleId = cs.getString(cs.getColumnIndex("articleId"));
				entity.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
				entity.isHot = cs.getString(cs.getColumnIndex("isHot"));
				entity.isRecommend = cs.getString(cs.getColumnIndex("isRecommend"));
				entity.isSpecial = cs.getString(cs.getColumnIndex("isSpecial"));
				entity.publishTime = cs.getString(cs.getColumnIndex("publishTime"));
				entity.regionId = cs.getString(cs.getColumnIndex("regionId"));
				entity.reviewNum = cs.getString(cs.getColumnIndex("reviewNum"));
				entity.sourceId = cs.getString(cs.getColumnIndex("sourceId"));
				entity.thumbImgUrl = cs.getString(cs.getColumnIndex("thumbImgUrl"));
				entity.title = cs.getString(cs.getColumnIndex("title"));
				entity.topTime = cs.getString(cs.getColumnIndex("topTime"));
				entity.summary = cs.getString(cs.getColumnIndex("summary"));
				entity.sourceName = cs.getString(cs.getColumnIndex("sourceName"));
				entity.showBigPic = cs.getString(cs.getColumnIndex("showBigPic"));
				entity.shareArticleUrl = cs.getString(cs.getColumnIndex("shareArticleUrl"));
				entity.shareImgUrl = cs.getString(cs.getColumnIndex("shareImgUrl"));
				entity.articleType = cs.getString(cs.getColumnIndex("articleType"));
				entity.weight = cs.getString(cs.getColumnIndex("weight"));
				// displayType is the one column read as an int; every other column is read as a
				// string.
				entity.displayType = cs.getInt(cs.getColumnIndex("displayType"));
				// The image list is stored as one comma-joined string and rebuilt by
				// changeStringToList.
				String thumbImgUrlStr = cs.getString(cs.getColumnIndex("thumbImgUrlList"));
				entity.thumbImgUrlList = changeStringToList(thumbImgUrlStr);
				entity.tags = cs.getString(cs.getColumnIndex("tags"));
				
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		} finally
		{
			// The finally closes the cursor on every path, including the return inside the catch.
			if (cs != null && !cs.isClosed())
				cs.close();
		}
		return entity;
	}

	/**
	 * 向数据库中插入条目
	 */
	public synchronized boolean InsertNewsListEntity(ChannelListNewsEntity entity)
	{
		boolean ret = false;
		Long result = -1L;
		// The lookup decides the path. A null result means the lookup failed, so the method gives
		// false without writing. A non-null articleId means the row exists and is updated.
		// Otherwise a new row is inserted. Both nested calls synchronize on this same instance,
		// which works because Java monitors are reentrant.
		ChannelListNewsEntity temp = GetChannelListNewsEntity(entity.articleId);
		if (temp == null)
			return ret;
		if (temp.articleId != null)
		{
			ret = UpdateNewsListEntity(entity);
		} else
		{
			SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
			if (!m_db.isOpen())
				return ret;
			try
			{
				ContentValues cv = new ContentValues();
				cv.put("articleId", entity.articleId);
				cv.put("articleUrl", entity.articleUrl);
				cv.put("isHot", entity.isHot);
				cv.put("isRecommend", entity.isRecommend);
				cv.put("isSpecial", entity.isSpecial);
				cv.put("publishTime", entity.publishTime);
				cv.put("regionId", entity.regionId);
				cv.put("columnId", entity.columnId);
				cv.put("reviewNum", entity.reviewNum);
				cv.put("sourceId", entity.sourceId);
				cv.put("summary", entity.summary);
				cv.put("thumbImgUrl", entity.thumbImgUrl);
				cv.put("title", entity.title);
				cv.put("topTime", entity.topTime);
				cv.put("sourceName", entity.sourceName);
				cv.put("showBigPic", entity.showBigPic);
				cv.put("shareArticleUrl", entity.shareArticleUrl);
				cv.put("shareImgUrl", entity.shareImgUrl);
				cv.put("columnName", entity.columnName);
				cv.put("articleType", entity.articleType);
				cv.put("weight", entity.weight);
				cv.put("displayType", entity.displayType);
				cv.put("thumbImgUrlList", changeListToString(entity.thumbImgUrlList));
				cv.put("tags", entity.tags);
				
				// insert returns the new row id, or -1 on failure. If an exception is thrown
				// before this line, result stays at its starting -1, so both cases give false.
				result = m_db.insert(ChannelListNewsTableName, null, cv);
				Log.d(TAG, "InsertNewsListEntity > articleId : " + entity.articleId + " , regionId : " + entity.regionId + " , result : " + result);

			} catch (Exception e)
			{
				e.printStackTrace();
			}

			if (result >= 0)
				ret = true;
		}
		return ret;
	}
	
	/**
	 * Splits the stored comma-joined string back into a list. Null or empty input gives null, not
	 * an empty list. Example: "a.jpg,b.jpg" gives [a.jpg, b.jpg]. A URL containing a comma would
	 * come back as two entries.
	 */
	private List<String> changeStringToList(String thumbImgUrlStr) 
	{
		List<String> list = null;
		if(!TextUtils.isEmpty(thumbImgUrlStr))
		{
			list = new ArrayList<String>();
			String[] thumbImgUrlArray = thumbImgUrlStr.split(",");
			for(String url : thumbImgUrlArray) 
			{			    
			    list.add(url);
			}
			
		}
		return list;
	}
	
	/**
	 * Splits a comma-separated id string and trims each part, so "12, 34" gives ["12", "34"] as
	 * bind arguments.
	 */
	private String[] splitIds(String ids)
	{
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++)
		{
			parts[i] = parts[i].trim();
		}
		return parts;
	}
	
	/**
	 * Builds one "?" per id so the ids are passed as bound arguments rather than pasted into the
	 * SQL; count 3 gives "?,?,?".
	 */
	private String makePlaceholders(int count)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
		{
			if (i > 0)
				sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}
	
	/**
	 * Inverse of changeStringToList. For [a.jpg, b.jpg] the loop builds "a.jpg,b.jpg," and the
	 * substring drops the trailing comma to give "a.jpg,b.jpg". A null or empty list gives null,
	 * so the column is stored as NULL and read back as a null list.
	 */
	private String changeListToString(List<String> list) 
	{
		String thumbImgUrlStr = null;
		if(list!=null && list.size()>0)
		{
			
			for(String url : list)
			{
				thumbImgUrlStr = (thumbImgUrlStr == null ? "" : thumbImgUrlStr)+url+",";
			}
			thumbImgUrlStr = thumbImgUrlStr.substring(0, thumbImgUrlStr.length()-1);
		}		
		
		return thumbImgUrlStr;
	}
	
	/**
	 * 更新数据库中条目
	 */
	public synchronized boolean UpdateNewsListEntity(ChannelListNewsEntity entity)
	{
		// Gives true only when at least one row changed, so updating an articleId that has no row
		// gives false. An exception or a closed database also gives false.
		boolean ret = false;
		int result = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (!m_db.isOpen())
			return ret;
		try
		{
			String where = "articleId=?";
			String[] whereValue =
				{ entity.articleId };
			ContentValues cv = new ContentValues();
			// Every column is overwritten, articleId included, so null fields in entity replace
			// stored values with NULL.
			cv.put("articleId", entity.articleId);
			cv.put("articleUrl", entity.articleUrl);
			cv.put("isHot", entity.isHot);
			cv.put("isRecommend", entity.isRecommend);
			cv.put("isSpecial", entity.isSpecial);
			cv.put("publishTime", entity.publishTime);
			cv.put("regionId", entity.regionId);
			cv.put("columnId", entity.columnId);
			cv.put("reviewNum", entity.reviewNum);
			cv.put("sourceId", entity.sourceId);
			cv.put("summary", entity.summary);
			cv.put("thumbImgUrl", entity.thumbImgUrl);
			cv.put("title", entity.title);
			cv.put("topTime", entity.topTime);
			cv.put("sourceName", entity.sourceName);
			cv.put("showBigPic", entity.showBigPic);
			cv.put("shareArticleUrl", entity.shareArticleUrl);
			cv.put("shareImgUrl", entity.shareImgUrl);
			cv.put("columnName", entity.columnName);
			cv.put("articleType", entity.articleType);
			cv.put("weight", entity.weight);
			cv.put("displayType", entity.displayType);
			cv.put("thumbImgUrlList", changeListToString(entity.thumbImgUrlList));
			cv.put("tags", entity.tags);

			result = m_db.update(ChannelListNewsTableName, cv, where, whereValue);
			Log.d(TAG, "UpdateNewsListEntity > articleId : " + entity.articleId + " , regionId : " + entity.regionId + " , result : " + result);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if (result > 0)
			ret = true;
		return ret;
	}

	/**
	 * 删除数据库中条目
	 */
	public synchronized boolean DeleteNewsListEntity(ChannelListNewsEntity entity)
	{
		// Unlike UpdateNewsListEntity, this gives true even when no row matched. Only a closed
		// database or an exception gives false.
		boolean ret = false;
		int result = -1;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (!m_db.isOpen())
			return ret;
		try
		{
			String where = "articleId=?";
			String[] whereValue =
				{ entity.articleId };
			result = m_db.delete(ChannelListNewsTableName, where, whereValue);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if (result >= 0)
			ret = true;
		return ret;
	}
	
	/**
	 * 获取第一个新闻
	 */
	public synchronized ChannelListNewsEntity getFristChannelNewsListEntity(String reginIds)
	{
		// Returns the row with the highest topTime among the given ids. When nothing matches, the
		// database is closed or the query fails, it returns an entity with all fields at their
		// defaults; it never returns null.
		ChannelListNewsEntity entity = new ChannelListNewsEntity();
		Cursor cs = null;
		String sql = "";
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (!m_db.isOpen())
			return entity;
		String selectIds = "regionId";
		// reginIds must not be null, because contains runs before the try. Any "c" anywhere in the
		// string switches the whole filter to columnId; for example, "r1,c2" becomes columnId IN
		// ("1","2").
		if(reginIds.contains("c"))
		{
			selectIds = "columnId";
		}
		try
		{
			// Strips every 'r' and 'c' character. For "r12,r34" this gives "12,34", then splitIds
			// and makePlaceholders produce "regionId IN (?,?)" with args ["12", "34"].
			String processStr = reginIds.replaceAll("r", "");
			processStr = processStr.replaceAll("c", "");
			String[] idArgs = splitIds(processStr);
			sql = "SELECT * FROM " + ChannelListNewsTableName + " WHERE " +selectIds+" IN ("+makePlaceholders(idArgs.length)+") ORDER BY topTime DESC";
			cs = m_db.rawQuery(sql, idArgs);
			// The break limits the loop to one pass, so only the first row of the descending order
			// is read.
			while (cs.moveToNext())
			{
				entity.articleId = cs.getString(cs.getColumnIndex("articleId"));
				entity.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
				entity.isHot = cs.getString(cs.getColumnIndex("isHot"));
				entity.isRecommend = cs.getString(cs.getColumnIndex("isRecommend"));
				entity.isSpecial = cs.getString(cs.getColumnIndex("isSpecial"));
				entity.publishTime = cs.getString(cs.getColumnIndex("publishTime"));
				entity.regionId = cs.getString(cs.getColumnIndex("regionId"));
				entity.columnId = cs.getString(cs.getColumnIndex("columnId"));
				entity.reviewNum = cs.getString(cs.getColumnIndex("reviewNum"));
				entity.sourceId = cs.getString(cs.getColumnIndex("sourceId"));
				entity.thumbImgUrl = cs.getString(cs.getColumnIndex("thumbImgUrl"));
				entity.title = cs.getString(cs.getColumnIndex("title"));
				entity.topTime = cs.getString(cs.getColumnIndex("topTime"));
				entity.summary = cs.getString(cs.getColumnIndex("summary"));
				entity.sourceName = cs.getString(cs.getColumnIndex("sourceName"));
				entity.showBigPic = cs.getString(cs.getColumnIndex("showBigPic"));
				entity.shareArticleUrl = cs.getString(cs.getColumnIndex("shareArticleUrl"));
				entity.shareImgUrl = cs.getString(cs.getColumnIndex("shareImgUrl"));
				entity.articleType = cs.getString(cs.getColumnIndex("articleType"));
				entity.weight = cs.getString(cs.getColumnIndex("weight"));
				entity.displayType = cs.getInt(cs.getColumnIndex("displayType"));
				String thumbImgUrlStr = cs.getString(cs.getColumnIndex("thumbImgUrlList"));
				entity.thumbImgUrlList = changeStringToList(thumbImgUrlStr);
				entity.tags = cs.getString(cs.getColumnIndex("tags"));
				break;
			}
		}
		catch (SQLiteMisuseException ex)
		{
			ex.printStackTrace();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			if (cs != null && !cs.isClosed())
				cs.close();
		}
		return entity;
	}
	
	
	/**
	 * 获取更多新闻
	 */
	public synchronized List<ChannelListNewsEntity> getChannelNewsListEntities(int PageSize, int pageNum,String reginIds)
	{
		List<ChannelListNewsEntity> webAppEnList = new ArrayList<ChannelListNewsEntity>();
		Cursor cs = null;
		String sql = "";
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (!m_db.isOpen())
			return webAppEnList;

		// A null reginIds gives an empty list rather than an exception.
		if (reginIds != null)
		{
			try
			{
				String selectIds = "regionId";
				// Ids are handled as in getFristChannelNewsListEntity: any "c" selects columnId,
				// and all 'r' and 'c' characters are stripped.
				if(reginIds.contains("c"))
				{
					selectIds = "columnId";
				}
				String processStr = reginIds.replaceAll("r", "");
				processStr = processStr.replaceAll("c", "");
				String[] idArgs = splitIds(processStr);
				sql = "SELECT * FROM " + ChannelListNewsTableName + " WHERE " +selectIds+" IN ("+makePlaceholders(idArgs.length)+") ORDER BY topTime DESC";
				cs = m_db.rawQuery(sql, idArgs);
				int recordNum = cs.getCount();
				// pageNum counts from 1 and cursor rows from 0. With PageSize 10 and pageNum 2,
				// startRow is 10 and endRow is 19, and moveToPosition(9) places the cursor so the
				// first moveToNext lands on row 10. For pageNum 1 it moves to -1, before the first
				// row.
				int startRow = (pageNum - 1) * PageSize;
				int i =startRow;
				int endRow = PageSize*(pageNum)-1;
				cs.moveToPosition(startRow -1);
				Log.d("channelListDao", "startRow："+startRow+" endRow："+endRow+" recordNum:"+recordNum+" cs position："+cs.getPosition());
				Log.i("channelListDao", "getInstallWebappList=>start:" + startRow + "/end:" + endRow);
			
				// If there are too few rows for this page, it returns an empty list, and the
				// finally still closes the cursor. When recordNum equals startRow, the loop simply
				// finds no row.
				if (recordNum < startRow)
					return webAppEnList;
				// i follows the cursor position, so the lower bound never skips here. Rows past
				// endRow are skipped, but the loop still walks to the end of the cursor.
				while (cs.moveToNext())
				{
					if (i < startRow || i>endRow)
					{
						i++;
						continue;
					}
					
					ChannelListNewsEntity entity = new ChannelListNewsEntity();
					entity.articleId = cs.getString(cs.getColumnIndex("articleId"));
					entity.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
					entity.isHot = cs.getString(cs.getColumnIndex("isHot"));
					entity.isRecommend = cs.getString(cs.getColumnIndex("isRecommend"));
					entity.isSpecial = cs.getString(cs.getColumnIndex("isSpecial"));
					entity.publishTime = cs.getString(cs.getColumnIndex("publishTime"));
					entity.regionId = cs.getString(cs.getColumnIndex("regionId"));
					entity.columnId = cs.getString(cs.getColumnIndex("columnId"));
					entity.reviewNum = cs.getString(cs.getColumnIndex("reviewNum"));
					entity.sourceId = cs.getString(cs.getColumnIndex("sourceId"));
					entity.thumbImgUrl = cs.getString(cs.getColumnIndex("thumbImgUrl"));
					entity.title = cs.getString(cs.getColumnIndex("title"));
					entity.topTime = cs.getString(cs.getColumnIndex("topTime"));
					entity.summary = cs.getString(cs.getColumnIndex("summary"));
					entity.sourceName = cs.getString(cs.getColumnIndex("sourceName"));
					entity.showBigPic = cs.getString(cs.getColumnIndex("showBigPic"));
					entity.shareArticleUrl = cs.getString(cs.getColumnIndex("shareArticleUrl"));
					entity.shareImgUrl = cs.getString(cs.getColumnIndex("shareImgUrl"));
					entity.articleType = cs.getString(cs.getColumnIndex("articleType"));
					entity.weight = cs.getString(cs.getColumnIndex("weight"));
					entity.displayType = cs.getInt(cs.getColumnIndex("displayType"));
					String thumbImgUrlStr = cs.getString(cs.getColumnIndex("thumbImgUrlList"));
					entity.thumbImgUrlList = changeStringToList(thumbImgUrlStr);
					entity.tags = cs.getString(cs.getColumnIndex("tags"));
					webAppEnList.add(entity);
					i++;
				}
			} 
			catch (SQLiteMisuseException e)
			{
				e.printStackTrace();
			} 
			catch (Exception ex)
			{
				ex.printStackTrace();
			} 
			finally
			{
				if (cs != null && !cs.isClosed())
					cs.close();
			}
		}
		return webAppEnList;
	}

/**
 * Pages through rows whose columnName equals one fixed value, newest publishTime first. Unlike
 * getChannelNewsListEntities, it counts rows from 1 and walks the cursor from its start.
 */
public List<ChannelListNewsEntity> getLocNewsListEntities(int PageSize,
			int pageNum) {
		List<ChannelListNewsEntity> webAppEnList = new ArrayList<ChannelListNewsEntity>();
		Cursor cs = null;
		/*按发布时间进行降序排序*/
		String sql = "";
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (!m_db.isOpen())
			return webAppEnList;
			try
			{
				
				sql = "SELECT * FROM "+ChannelListNewsTableName + " WHERE columnName IN ('本地') ORDER BY publishTime DESC";
				cs = m_db.rawQuery(sql, null);
				int recordNum = cs.getCount();
				// With PageSize 10 and pageNum 2, start is 11 and end is 20. The counter skips
				// rows 1 to 10, reads rows 11 to 20 and skips the rest.
				int start = (pageNum -1) * PageSize +1;
				int start_fixed = 1;
				int end = PageSize*(pageNum);
				Log.i(TAG, "getInstallWebappList=>start:"+start+"/end:"+end);
				// A start past the last row means this page lies beyond the data, so it returns an
				// empty list.
				if( recordNum < start )
					return webAppEnList;
				while (cs.moveToNext())
				{
					if( start_fixed < start || start_fixed > end )
					{
						start_fixed++;
						continue;
					}
					ChannelListNewsEntity entity = new ChannelListNewsEntity();
					entity.articleId = cs.getString(cs.getColumnIndex("articleId"));
					entity.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
					entity.isHot = cs.getString(cs.getColumnIndex("isHot"));
					entity.isRecommend = cs.getString(cs.getColumnIndex("isRecommend"));
					entity.isSpecial = cs.getString(cs.getColumnIndex("isSpecial"));
					entity.publishTime = cs.getString(cs.getColumnIndex("publishTime"));
					entity.regionId = cs.getString(cs.getColumnIndex("regionId"));
					entity.columnId = cs.getString(cs.getColumnIndex("columnId"));
					entity.reviewNum = cs.getString(cs.getColumnIndex("reviewNum"));
					entity.sourceId = cs.getString(cs.getColumnIndex("sourceId"));
					entity.thumbImgUrl = cs.getString(cs.getColumnIndex("thumbImgUrl"));
					entity.title = cs.getString(cs.getColumnIndex("title"));
					entity.topTime = cs.getString(cs.getColumnIndex("topTime"));
					entity.summary = cs.getString(cs.getColumnIndex("summary"));
					entity.sourceName = cs.getString(cs.getColumnIndex("sourceName"));
					entity.showBigPic = cs.getString(cs.getColumnIndex("showBigPic"));
					entity.shareArticleUrl = cs.getString(cs.getColumnIndex("shareArticleUrl"));
					entity.shareImgUrl = cs.getString(cs.getColumnIndex("shareImgUrl"));
					entity.articleType = cs.getString(cs.getColumnIndex("articleType"));
					entity.weight = cs.getString(cs.getColumnIndex("weight"));
					entity.displayType = cs.getInt(cs.getColumnIndex("displayType"));
					String thumbImgUrlStr = cs.getString(cs.getColumnIndex("thumbImgUrlList"));
					entity.thumbImgUrlList = changeStringToList(thumbImgUrlStr);
					entity.tags = cs.getString(cs.getColumnIndex("tags"));
					webAppEnList.add(entity);
					start_fixed++;
				}
			}
			catch (SQLiteMisuseException e)
			{
				e.printStackTrace();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			} finally
			{
				if (cs != null && !cs.isClosed())
					cs.close();
			}
		return webAppEnList;
	}
	
	
	/**删除本地数据库中所有频道新闻信息**/
	public boolean cleanChannelNewsListEntity()
	{
		// Deletes every row of the table. Any exception is swallowed without logging and gives
		// false.
		boolean ret = false;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (!m_db.isOpen())
			return ret;
		try
		{
			String deleteInfoSqlString = "DELETE  FROM " +ChannelListNewsTableName;
			m_db.execSQL(deleteInfoSqlString);
			ret = true;
		} 
		catch (Exception e) 
		{}
		return ret;
	}
	
	
	
	/**删除存在数据库中时间过长的信息**/
	public boolean deleteOlderTime(int oldTime){
		boolean ret = false;
		int result = -1;
		SQLiteDatabase db = AppApplication.getDBHelper().getWritableDatabase();
		if (!db.isOpen())
			return ret;
		try
		{
			String whereSql = "publishTime < ?";
			// Deletes rows whose publishTime is below the string from
			// ClientUtil.getDayString(oldTime, 1). The cutoff is compared with publishTime exactly
			// as stored, so both must use the same format.
			String timeStr = ClientUtil.getDayString(oldTime,1);
			String[] args = new String[] { timeStr };
			result = db.delete(ChannelListNewsTableName, whereSql, args);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// result starts at -1, so a closed database or an exception gives false. Zero deleted
		// rows still gives true.
		if (result >= 0)
			ret = true;
		return ret;
	}
	
	/**
	 * Returns the one shared instance, created when SingletonHolder is first initialized on the
	 * first call. JVM class initialization runs that creation once, even with concurrent callers.
	 */
	public static final ChannelListNewsDAO getInstance()
	{
		return SingletonHolder.instance;
	}

	private static class SingletonHolder
	{
		private static ChannelListNewsDAO instance = new ChannelListNewsDAO();
	}
	
	/**
	 * Set in the constructor and used by every query. Field initializers run before the
	 * constructor body, so this null is replaced before any method can run.
	 */
	private String ChannelListNewsTableName = null;
	private static final String TAG = ChannelListNewsDAO.class.getSimpleName();

}
