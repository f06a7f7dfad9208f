/*
 * Stores and reads publish-list article records in one SQLite table, through a single lazily
 * created instance; the table name comes from a string resource. Each method opens the writable
 * database from the application's helper and checks that it is open. It then runs one query or
 * statement and turns any failure into a false, zero, null or empty result after printing the
 * stack trace. Inserting first looks the record up by articleId and version, then either updates
 * or inserts, so that path depends on the three outcomes of GetPublishListEntity. Most data
 * methods synchronize on the instance; cleanPublishListEntity and deleteOlderTime do not.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.entity.PublishListEntity;
import com.cn21.android.news.utils.SingletonBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PublishListEntityDAO extends SingletonBase {
    /**
     * Read once in the constructor and concatenated straight into every SQL string below, so all
     * queries target whatever table name the resource holds.
     */
    private String PublishListTableName = null;

    /**
     * The instance is built when getInstance first touches this holder class, so the constructor
     * runs once, on that first call, and needs AppApplication's context to be ready by then.
     */
    private static class SingletonHolder {
        private static PublishListEntityDAO instance = new PublishListEntityDAO();
    }

    protected PublishListEntityDAO() {
        super(true);
        PublishListTableName = AppApplication.getAppContext().getString(
                R.string.SQLITE_TABLE_NAME_PUBLISH_LIST);
    }

    public static final PublishListEntityDAO getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Matches on both articleId and version and copies only the first matching row. It returns a
     * filled entity, an entity whose fields are all unset (articleId null) when no row matches, or
     * null when the database is closed or any step throws; InsertPublishListEntity tells these
     * apart.
     */
    public synchronized PublishListEntity GetPublishListEntity(
            PublishListEntity entity) {
        PublishListEntity emp = new PublishListEntity();
        SQLiteDatabase m_db = AppApplication.getDBHelper()
                .getWritableDatabase();
        Cursor cs = null;
        try {
            // Throwing here sends a closed database into the catch below, so the caller gets null
            // rather than an empty entity that would look like "not found".
            if (!m_db.isOpen())
                throw new Exception();
            String[] args = { entity.articleId, entity.version };
            cs = m_db
                    .rawQuery(
                            "SELECT * FROM "
                                    + PublishListTableName
                                    + " WHERE articleId = ? AND version = ?",
                            args);
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                emp.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
                emp.title = cs.getString(cs.getColumnIndex("title"));
                emp.articleId = cs.getString(cs.getColumnIndex("articleId"));
                emp.thumbImgUrl = cs
                        .getString(cs.getColumnIndex("thumbImgUrl"));
                emp.shareArticleUrl = cs.getString(cs
                        .getColumnIndex("shareArticleUrl"));
                emp.shareImgUrl = cs.getString(cs.getColumnIndex("shareImgUrl"));
                emp.version = cs.getString(cs.getColumnIndex("version"));
                emp.publishTime = cs.getString(cs.getColumnIndex("publishTime"));
                emp.isRead = cs.getInt(cs.getColumnIndex("isRead"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the return inside the catch, so the cursor is always
            // released.
            if (cs != null && !cs.isClosed())
                cs.close();
        }
        return emp;
    }

    /**
     * If the lookup returns null, nothing is written and false is returned. A row with the same
     * articleId and version leads to UpdatePublishListEntity, which matches on articleId alone and
     * so rewrites every row with that articleId. Otherwise a new row is inserted, so one articleId
     * can be stored under several versions.
     */
    public synchronized boolean InsertPublishListEntity(PublishListEntity entity) {
        boolean res = false;
        Long recordId = -1l;
        PublishListEntity re = GetPublishListEntity(entity);
        if (re != null) {
            if (re.articleId != null) {
                res = UpdatePublishListEntity(entity);
            } else {
                SQLiteDatabase m_db = AppApplication.getDBHelper()
                        .getWritableDatabase();
                if (m_db.isOpen()) {
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("articleUrl", entity.articleUrl);
                        cv.put("title", entity.title);
                        cv.put("articleId", entity.articleId);
                        cv.put("thumbImgUrl", entity.thumbImgUrl);
                        cv.put("shareArticleUrl", entity.shareArticleUrl);
                        cv.put("shareImgUrl", entity.shareImgUrl);
                        cv.put("version", entity.version);
                        cv.put("publishTime", entity.publishTime);
                        cv.put("isRead", entity.isRead);
                        recordId = m_db.insert(PublishListTableName, null, cv);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // insert returns -1 when SQLite rejects the row, and an exception leaves
                    // recordId at its initial -1, so both cases give false.
                    res = (recordId < 0) ? false : true;
                }
            }
        }
        return res;
    }

    /**
     * Overwrites every column of each row whose articleId equals entity.articleId. Returns true
     * only if at least one row changed, so an unknown articleId, a closed database or an exception
     * all give false.
     */
    public synchronized boolean UpdatePublishListEntity(PublishListEntity entity) {
        boolean res = false;
        int result = 0;
        SQLiteDatabase m_db = AppApplication.getDBHelper()
                .getWritableDatabase();
        if (m_db.isOpen()) {
            try {
                String[] args = { entity.articleId };
                ContentValues cv = new ContentValues();
                cv.put("articleUrl", entity.articleUrl);
                cv.put("title", entity.title);
                cv.put("articleId", entity.articleId);
                cv.put("thumbImgUrl", entity.thumbImgUrl);
                cv.put("shareArticleUrl", entity.shareArticleUrl);
                cv.put("shareImgUrl", entity.shareImgUrl);
                cv.put("version", entity.version);
                cv.put("publishTime", entity.publishTime);
                cv.put("isRead", entity.isRead);
                result = m_db.update(PublishListTableName, cv, "articleId=?",
                        args);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            res = (result <= 0) ? false : true;
        }
        return res;
    }

    /**
     * Deletes all rows with entity.articleId. result stays -1 only if delete throws, so removing
     * zero rows still returns true.
     */
    public synchronized boolean DeletePublishListEntity(PublishListEntity entity) {
        boolean res = false;
        int result = -1;
        SQLiteDatabase m_db = AppApplication.getDBHelper()
                .getWritableDatabase();
        if (m_db.isOpen()) {
            try {
                String[] args = { entity.articleId };
                result = m_db.delete(PublishListTableName, "articleId=?", args);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            res = (result < 0) ? false : true;
        }
        return res;
    }

    /**
     * Removes rows whose publishTime compares below time in SQLite. Returns true whenever the
     * statement runs without throwing, even if no row matched.
     */
    public synchronized boolean DeleteEntitiesByTime(String time) {
        boolean result = false;
        SQLiteDatabase m_db = AppApplication.getDBHelper()
                .getWritableDatabase();
        if (m_db.isOpen()) {
            try {
                String deleteInfoSqlString = "DELETE  FROM "
                        + PublishListTableName + " WHERE publishTime < ?";
                m_db.execSQL(deleteInfoSqlString, new Object[] { time });
                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Empties the whole table. It does not lock the instance, and any exception is dropped without
     * a trace and yields false.
     */
    public boolean cleanPublishListEntity() {
        boolean result = false;
        SQLiteDatabase m_db = AppApplication.getDBHelper()
                .getWritableDatabase();
        if (m_db.isOpen()) {
            try {
                String deleteInfoSqlString = "DELETE  FROM "
                        + PublishListTableName;
                m_db.execSQL(deleteInfoSqlString);
                result = true;
            } catch (Exception ex) {

            }
        }
        return result;
    }

    /**
     * Counts unread rows (isRead = 0) by selecting them and reading the cursor's row count.
     * Returns 0 when the database is closed or the query throws; the finally block still closes
     * the cursor after the return inside try.
     */
    public synchronized int getMsgTotalNum() {
        SQLiteDatabase m_db = AppApplication.getDBHelper()
                .getWritableDatabase();
        int recordNum = 0;
        if (m_db.isOpen()) {
            Cursor cs = null;
            try {
                cs = m_db.rawQuery("SELECT * FROM " + PublishListTableName
                        + " WHERE isRead=0", null);
                recordNum = cs.getCount();
                return recordNum;
            } catch (SQLiteMisuseException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cs != null && !cs.isClosed())
                    cs.close();
            }
        }
        return recordNum;
    }

    /**
     * Passing null as the where clause updates every row, so all records become read. Returns the
     * number of rows changed, or 0 if the database is closed or the update throws.
     */
    public synchronized int setAlreadyRead() {
        int result = 0;
        SQLiteDatabase m_db = AppApplication.getDBHelper()
                .getWritableDatabase();
        if (!m_db.isOpen())
            return 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("isRead", 1);
            result = m_db.update(PublishListTableName, cv, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Collects rows whose version, read as a yyyyMMddHHmmss timestamp, falls in the dayNum-day
     * window that ends at version. With a given version the end is excluded (start <= v <
     * version). With null, the end is the last row's version and a row equal to it is included.
     * Rows come out in ORDER BY version order.
     */
    public synchronized List<PublishListEntity> getPublishListEntities(
            String version, int dayNum) {
        List<PublishListEntity> cl = new ArrayList<PublishListEntity>();
        SQLiteDatabase m_db = AppApplication.getDBHelper()
                .getWritableDatabase();
        if (m_db.isOpen()) {
            Cursor cs = null;
            try {
                String order = " ORDER BY version";
                cs = m_db.rawQuery("SELECT * FROM " + PublishListTableName
                        + " " + order, null);
                cs.getCount();
                String start_version = null;
                String end_version = version;
                boolean isLastData = false;
                // moveToLast on the version-sorted cursor yields the greatest version.
                // moveToPosition(-1) then rewinds, so the loop's first moveToNext lands on row 0.
                // On an empty table reading this row throws, and the empty list is returned.
                if (end_version == null) {
                    cs.moveToLast();
                    isLastData = true;
                    end_version = cs.getString(cs.getColumnIndex("version"));
                    cs.moveToPosition(-1);
                }
                if (start_version == null) {
                    // the range starts dayNum days before end_version
                    SimpleDateFormat formater = new SimpleDateFormat(
                            "yyyyMMddHHmmss");
                    // A version that does not fit the pattern throws ParseException and yields an
                    // empty list. Calendar.add on DATE carries across month and year ends; for
                    // dayNum 7 the start is the same time of day seven calendar days earlier,
                    // re-formatted to the same 14 digits.
                    Date date = formater.parse(end_version + "");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, 0 - dayNum);
                    start_version = formater.format(calendar.getTime());
                }
                while (cs.moveToNext()) {
                    String currVersion = cs.getString(cs
                            .getColumnIndex("version"));
                    // Versions are compared as longs, so the digits must parse. A non-numeric
                    // version throws, ends the loop and returns only the rows gathered before it.
                    // The equality branch applies only when isLastData is set, which keeps the
                    // newest row when the caller passed null.
                    if ((Long.parseLong(start_version) <= Long.parseLong(currVersion) && Long
                            .parseLong(currVersion) < Long.parseLong(end_version))
                            || (isLastData && Long.parseLong(currVersion) == Long
                                    .parseLong(end_version))) {
                        android.util.Log.d("publishdao",
                                "cs position：" + cs.getPosition());
                        PublishListEntity entity = new PublishListEntity();
                        entity.articleUrl = cs.getString(cs
                                .getColumnIndex("articleUrl"));
                        entity.title = cs.getString(cs.getColumnIndex("title"));
                        entity.articleId = cs.getString(cs
                                .getColumnIndex("articleId"));
                        entity.thumbImgUrl = cs.getString(cs
                                .getColumnIndex("thumbImgUrl"));
                        entity.shareArticleUrl = cs.getString(cs
                                .getColumnIndex("shareArticleUrl"));
                        entity.shareImgUrl = cs.getString(cs
                                .getColumnIndex("shareImgUrl"));
                        entity.version = currVersion;
                        entity.publishTime = cs.getString(cs
                                .getColumnIndex("publishTime"));
                        entity.isRead = cs.getInt(cs.getColumnIndex("isRead"));
                        cl.add(entity);
                    }
                }
            } catch (SQLiteMisuseException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cs != null && !cs.isClosed())
                    cs.close();
            }
        }
        return cl;
    }

    /**
     * Removes rows whose version compares below the string from ClientUtil.getDayString(dayNum,
     * 4), with the comparison done by SQLite on the stored values. Returns false if the database
     * is closed or the delete throws.
     */
    public boolean deleteOlderTime(int dayNum) {
        boolean res = false;
        SQLiteDatabase db = AppApplication.getDBHelper().getWritableDatabase();
        if (db.isOpen()) {
            int result = -1;
            try {
                String reduceDayDate = ClientUtil.getDayString(dayNum, 4);
                String[] args = { reduceDayDate };
                result = db.delete(PublishListTableName, "version < ?", args);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // result starts at -1 and stays -1 if the delete throws, so that case returns false.
            // Deleting zero rows still returns true.
            res = (result < 0) ? false : true;
        }
        return res;
    }

}
