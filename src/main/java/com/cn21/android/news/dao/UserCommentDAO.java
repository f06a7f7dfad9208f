/*
 * Stores cached comment records in a SQLite table, keyed by contentId and tagged with a token.
 * InsertUserCommentEntity first looks the id up through GetUserCommentEntity and then either
 * updates the existing row or inserts a new one, so writes through it keep one row per contentId.
 * getUserCommentEntities pages through one token's records newest first, while
 * cleanUserCommentEntity and deleteOlderTime remove rows wholesale or by age. The lookup, write
 * and paging methods are synchronized on the shared singleton; the two cleanup methods are not.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;
import android.util.Log;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.entity.UserComColEntity;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class UserCommentDAO extends SingletonBase {

    /**
     * Comment table name, loaded from a string resource in the constructor and concatenated into
     * each statement.
     */
    private String userCommentTableName = null;

    /**
     * 单例模式实例化列表
     * 
     */
    private static class SingletonHolder {
        /**
         * Built lazily on the first getInstance call through holder-class initialization.
         */
        private static UserCommentDAO instance = new UserCommentDAO();
    }

    protected UserCommentDAO() {
        super(true);
        userCommentTableName = AppApplication.getAppContext().getString(R.string.SQLITE_TABLE_NAME_USER_COMMENT);
    }

    /**
     * Get singleton instance.
     * 
     * @return singleton
     */
    public static final UserCommentDAO getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 获取用户评论
     * 
     * @return
     */
    public synchronized UserComColEntity GetUserCommentEntity(String cid) {
        // Three outcomes: a filled entity for a matching row, an empty entity (contentId null)
        // when no row matches, and null when the database is closed or the query throws.
        // InsertUserCommentEntity depends on telling these apart.
        UserComColEntity ret = new UserComColEntity();
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        Cursor cs = null;
        try {
            // A closed database is turned into an exception so it takes the same null-returning
            // path as a query failure.
            if (m_db.isOpen() == false) {
                throw new Exception();
            }
            String[] selectionArgs = new String[] {
                cid
            };
            cs = m_db.rawQuery("SELECT * FROM " + userCommentTableName + " WHERE " + "contentId" + " = ? ",
                    selectionArgs);
            if (cs.getCount() <= 0) {
                return ret;
            }
            // Only the first matching row is read if several share the contentId.
            cs.moveToFirst();
            ret.contentId = cs.getString(cs.getColumnIndex("contentId"));
            ret.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
            ret.contentTitle = cs.getString(cs.getColumnIndex("contentTitle"));
            ret.createTime = cs.getString(cs.getColumnIndex("createTime"));
            ret.reviewContent = cs.getString(cs.getColumnIndex("reviewContent"));
            ret.reviewNum = cs.getString(cs.getColumnIndex("reviewNum"));
            ret.sourceName = cs.getString(cs.getColumnIndex("sourceName"));
            ret.shareArticleUrl = cs.getString(cs.getColumnIndex("shareArticleUrl"));
            ret.shareImgUrl = cs.getString(cs.getColumnIndex("shareImgUrl"));
            ret.articleType = cs.getString(cs.getColumnIndex("articleType"));
            ret.token = cs.getString(cs.getColumnIndex("token"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        return ret;
    }

    public synchronized boolean InsertUserCommentEntity(UserComColEntity uEntity) {
        boolean ret = false;
        Long result = (long)-1;
        // Calling the other synchronized methods from here works because Java monitors are
        // reentrant for the same thread and instance.
        UserComColEntity tEntity = GetUserCommentEntity(uEntity.contentId);

        // null means the lookup failed, so nothing is written.
        if (tEntity == null) {
            return ret;
        }
        if (tEntity != null && tEntity.contentId != null) {
            // An existing row is overwritten through the update path, whose result becomes this
            // method's result.
            return UpdateUserCommentEntity(uEntity);
        }

        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen() == true) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("contentId", uEntity.contentId);
                cv.put("articleUrl", uEntity.articleUrl);
                cv.put("contentTitle", uEntity.contentTitle);
                cv.put("createTime", uEntity.createTime);
                cv.put("reviewContent", uEntity.reviewContent);
                cv.put("reviewNum", uEntity.reviewNum);
                cv.put("sourceName", uEntity.sourceName);
                cv.put("shareArticleUrl", uEntity.shareArticleUrl);
                cv.put("shareImgUrl", uEntity.shareImgUrl);
                cv.put("articleType", uEntity.articleType);
                cv.put("token", uEntity.token);
                result = m_db.insert(userCommentTableName, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // insert gives -1 on failure, and result keeps its -1 start value if the insert
            // throws.
            if (result >= 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 更新用户评论
     * 
     * @param uEntity
     * @return
     */
    public synchronized boolean UpdateUserCommentEntity(UserComColEntity uEntity) {
        boolean ret = false;
        int result = 0;
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen() == true) {

            try {
                String[] whereArgs = new String[] {
                    uEntity.contentId
                };

                ContentValues cv = new ContentValues();
                cv.put("contentId", uEntity.contentId);
                cv.put("articleUrl", uEntity.articleUrl);
                cv.put("contentTitle", uEntity.contentTitle);
                cv.put("createTime", uEntity.createTime);
                cv.put("reviewContent", uEntity.reviewContent);
                cv.put("reviewNum", uEntity.reviewNum);
                cv.put("sourceName", uEntity.sourceName);
                cv.put("shareArticleUrl", uEntity.shareArticleUrl);
                cv.put("shareImgUrl", uEntity.shareImgUrl);
                cv.put("articleType", uEntity.articleType);
                cv.put("token", uEntity.token);

                // Every column, contentId included, is rewritten on the rows whose contentId
                // matches.
                result = m_db.update(userCommentTableName, cv, "contentId=?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // true only if at least one row changed; an unknown contentId returns false.
            if (result > 0) {
                ret = true;
            }
        }
        return ret;
    }

    public synchronized boolean DeleteUserCommentEntity(UserComColEntity uEntity) {
        boolean ret = false;
        int result = -1;
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen() == true) {
            try {
                String[] whereArgs = new String[] {
                    uEntity.contentId
                };
                result = m_db.delete(userCommentTableName, "contentId=?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // delete returns the number of rows removed, so matching no row still gives true; only
            // an exception, which leaves result at -1, or a closed database gives false.
            if (result >= 0) {
                ret = true;
            }
        }
        return ret;
    }

    public synchronized List<UserComColEntity> getUserCommentEntities(String token, int pageNo, int pageSize) {
        List<UserComColEntity> ret = new ArrayList<UserComColEntity>();
        
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen() == true) {
            Cursor cs = null;
            try {
                // Only rows for the given token, newest createTime first; createTime is ordered as
                // stored, so its format decides the order.
                cs = m_db.rawQuery("SELECT * FROM " + userCommentTableName + " WHERE " + "token" + "=? ORDER BY "
                        + "createTime" + " DESC", new String[] { token });
                int count = cs.getCount();

                // pageNo is zero-based. Example: pageNo 2 and pageSize 10 give startRow 20 and
                // endRow 30, so rows 20 to 29 are returned.
                int startRow = (pageNo * pageSize);
                int endRow = startRow + pageSize;

                // A negative start, such as from pageNo -1, is pulled up to the first row.
                if(startRow < 0) {
                    startRow = 0;
                }

                // Placing the cursor one before startRow lets the first moveToNext land on
                // startRow; for startRow 0 this is position -1, before the first row. If startRow
                // is past the last row, moveToNext finds nothing and the list stays empty.
                cs.moveToPosition(startRow - 1);
                Log.d("publishdao", "startRow：" + startRow + " endRow：" + endRow + " count：" + count + " cs position：" + cs.getPosition());
                
                // moveToNext runs before the bounds test, so the loop stops at endRow or at the
                // end of the cursor, whichever comes first; a short last page returns fewer than
                // pageSize items.
                for(int i = startRow; cs.moveToNext() && i >= startRow && i < endRow; i++) {
                    UserComColEntity uEntity = new UserComColEntity();
                    uEntity.contentId = cs.getString(cs.getColumnIndex("contentId"));
                    uEntity.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
                    uEntity.contentTitle = cs.getString(cs.getColumnIndex("contentTitle"));
                    uEntity.createTime = cs.getString(cs.getColumnIndex("createTime"));
                    uEntity.reviewContent = cs.getString(cs.getColumnIndex("reviewContent"));
                    uEntity.reviewNum = cs.getString(cs.getColumnIndex("reviewNum"));
                    uEntity.sourceName = cs.getString(cs.getColumnIndex("sourceName"));
                    uEntity.shareArticleUrl = cs.getString(cs.getColumnIndex("shareArticleUrl"));
                    uEntity.shareImgUrl = cs.getString(cs.getColumnIndex("shareImgUrl"));
                    uEntity.articleType = cs.getString(cs.getColumnIndex("articleType"));
                    uEntity.token = cs.getString(cs.getColumnIndex("token"));
                    ret.add(uEntity);
                }
                

            } catch (SQLiteMisuseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cs != null && !cs.isClosed()) {
                    cs.close();
                }
            }
        }
        return ret;
    }

    /**
     * 清空缓存数据
     * 
     * @return
     */
    public boolean cleanUserCommentEntity() {
        boolean ret = false;
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen() == true) {
            try {
                // Deletes all rows; exceptions are swallowed and show only as a false return.
                String deleteInfoSqlString = "DELETE  FROM " + userCommentTableName;
                m_db.execSQL(deleteInfoSqlString);
                ret = true;
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * 删除n天前的数据
     * 
     * @param timeSpanDays
     *        天数
     * @return
     */
    public boolean deleteOlderTime(int timeSpanDays) {
        boolean ret = false;
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen() == true) {
            int result = -1;
            try {
                // The cut-off string comes from ClientUtil.getDayString, and rows go when
                // createTime compares below it in SQLite, so both values need formats that order
                // alike.
                String olderTime = ClientUtil.getDayString(timeSpanDays, 1);
                String[] whereArgs = new String[] {
                    olderTime
                };
                result = m_db.delete(userCommentTableName, "createTime < ?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any non-negative count, including 0 rows deleted, counts as success.
            if (result >= 0) {
                ret = true;
            }
        }
        return ret;

    }
}
