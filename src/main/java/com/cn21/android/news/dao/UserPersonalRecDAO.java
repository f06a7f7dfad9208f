/*
 * Keeps personal recommendation event records in one SQLite table of the app's shared database
 * helper. Events are inserted one at a time, read back as a list, counted, or cleared all at once.
 * One instance is reached through getInstance. Its constructor reads the table name from a string
 * resource once, and every method builds its SQL from that name. Each method takes the helper's
 * writable database and skips the work if it is not open. Errors inside the database work are
 * caught and leave the method's starting value: an empty or partial list, false, or zero.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.entity.PersonalRecommendEventEntity;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储PersonalRecEvent的操作类
 *
 */
public class UserPersonalRecDAO extends SingletonBase {
    private final static String TAG = UserPersonalRecDAO.class
            .getSimpleName();

    /**
     * PersonalRecEventEntity表名
     */
    private String PersonalRecEventTableName = null;


    /**
     * The table name is read here, so the application context must already be available when
     * getInstance is first called.
     */
    protected UserPersonalRecDAO() {
        super(true);
        PersonalRecEventTableName = AppApplication.getAppContext()
                .getString(R.string.SQLITE_TABLE_NAME_PERSONAL_REC_EVENT);


    }

    public final static UserPersonalRecDAO getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates the instance on the first call to getInstance, and class
     * initialization makes that happen once even across threads.
     */
    private static class SingletonHolder {
        private static UserPersonalRecDAO instance = new UserPersonalRecDAO();
    }

    // 得到PersonalRecEventEntity集合
    public List<PersonalRecommendEventEntity> getPersonalRecEventEntities() {
        List<PersonalRecommendEventEntity> entities = new ArrayList<PersonalRecommendEventEntity>();
        SQLiteDatabase m_db = AppApplication.getDBHelper()
                .getWritableDatabase();
        if (m_db.isOpen()) {
            Cursor cs = null;
            try {
                // Reads every row with no filter or ordering clause.
                cs = m_db.rawQuery("SELECT * FROM "
                        + PersonalRecEventTableName, null);
                while (cs.moveToNext()) {
                    PersonalRecommendEventEntity entity = new PersonalRecommendEventEntity();
                    // Columns are looked up by name, so the table must have eventCode, time, tags
                    // and types columns.
                    entity.eventCode = cs
                            .getString(cs.getColumnIndex("eventCode"));
                    entity.time = cs.getString(cs.getColumnIndex("time"));
                    entity.tags = cs.getString(cs.getColumnIndex("tags"));
                    entity.types = cs.getString(cs.getColumnIndex("types"));
                    // If a later row throws, the exception is caught below and the rows already
                    // added are still returned.
                    entities.add(entity);
                }
            } catch (SQLiteMisuseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, so the cursor is closed after a caught exception too.
                if (cs != null && !cs.isClosed())
                    cs.close();
            }
        }
        return entities;
    }

    /**
     * 插入一条PersonalRecEventEntity数据
     *
     * @return 如果插入操作成功，返回true，否则返回false
     */
    public synchronized boolean InsertPersonNalRecEventEntity(
            PersonalRecommendEventEntity entity) {
        boolean result1 = false;
        // Starts at -1, the value insert returns on failure, so an exception before the insert
        // also leads to false.
        Long result = (long) -1;
        SQLiteDatabase m_db = AppApplication.getDBHelper()
                .getWritableDatabase();
        if (m_db.isOpen()) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("eventCode", entity.eventCode);
                cv.put("time", entity.time);
                cv.put("tags", entity.tags);
                cv.put("types", entity.types);
                // insert returns the new row id; synchronized only serializes inserts on this
                // instance, and the other methods do not take the lock.
                result = m_db
                        .insert(PersonalRecEventTableName, null, cv);
                Log.d(TAG, "InsertPersonNalRecEventEntity > tags : "
                        + entity.tags + " , result : " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: a new row id of 12 gives true, while -1 from insert or from an exception
            // gives false.
            if (result >= 0) {
                result1 = true;
            }
        }
        return result1;
    }


    /**
     * 清空表PersonalRecEventEntity
     *
     * @return 如果删除成功就返回true，否则返回false
     */
    public boolean cleanPersonalRecEventEntity() {
        boolean result = false;
        SQLiteDatabase m_db = AppApplication.getDBHelper()
                .getWritableDatabase();
        if (m_db.isOpen()) {
            try {
                // DELETE with no WHERE clause removes all rows but keeps the table.
                String deleteInfoSqlString = "DELETE  FROM "
                        + PersonalRecEventTableName;
                m_db.execSQL(deleteInfoSqlString);
                // True only means execSQL did not throw; clearing an already empty table also
                // returns true.
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }


    /**
     * 获得UserPersonalRec行为的总和
     *
     * @return UserPersonalRec表的数据条数
     */
    public int getPersonalRecEventSum() {
        int result = 0;
        SQLiteDatabase m_db = AppApplication.getDBHelper()
                .getWritableDatabase();
        if (m_db.isOpen()) {
            Cursor cs = null;
            try {
                // Counts by loading every row and reading the cursor's count rather than running a
                // COUNT query; an empty table gives 0.
                cs = m_db.rawQuery("SELECT * FROM "
                        + PersonalRecEventTableName, null);
                Log.d(TAG, "count : " + cs.getCount());
                result = cs.getCount();
            } catch (SQLiteMisuseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cs != null && !cs.isClosed())
                    cs.close();
            }
        }
        return result;
    }

}
