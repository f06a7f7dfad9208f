/*
 * Owns the app's single SQLite database through ORMLite: it creates every entity table on first
 * install and migrates older schemas. Callers reach it through getInstance, which lazily builds
 * one shared helper from the application context. They then obtain per-entity DAOs from daoOf,
 * which is what the DbOperations helpers use for all their reads and writes.
 */
package com.cn21.android.news.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.model.ChatEntity;
import com.cn21.android.news.model.CommentDbEntity;
import com.cn21.android.news.model.ConcernRemarkEntity;
import com.cn21.android.news.model.FollowEntity;
import com.cn21.android.news.model.GroupEntity;
import com.cn21.android.news.model.HomeUpdateListTable;
import com.cn21.android.news.model.MarkRead;
import com.cn21.android.news.model.PublishEditorContentEntity;
import com.cn21.android.news.model.SearchEntity;
import com.cn21.android.news.utils.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getName();

    /**
     * Created on the first getInstance call and never replaced afterwards. LOCK is a zero-length
     * array used only as a monitor object.
     */
    private static DatabaseHelper instance;
    private static final byte[] LOCK = new byte[0];

    /**
     * The whole null check runs under LOCK, so two threads calling concurrently cannot build two
     * helpers. AppApplication.app must already be set by then, or the call throws.
     */
    public static DatabaseHelper getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new DatabaseHelper(AppApplication.app.getBaseContext());
            }
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        // Version 5011 is the schema version. Android calls onCreate for a fresh database and
        // onUpgrade when the stored version is lower, for example a database stored at 5008 moving
        // to 5011.
        super(context, "kanjian.db", null, 5011);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        try {
            Logger.debug(TAG, "DBHelper onCreate +++++ ");
            // Creates eleven tables. Any SQLException skips the remaining tables and is only
            // logged, so the database can be left partly created.
            TableUtils.createTable(connectionSource, SearchEntity.class);
            TableUtils.createTable(connectionSource, FollowEntity.class);
            TableUtils.createTable(connectionSource, GroupEntity.class);
            TableUtils.createTable(connectionSource, ChatEntity.class);
            TableUtils.createTable(connectionSource, ConcernRemarkEntity.class);
            TableUtils.createTable(connectionSource, MarkRead.class);
            TableUtils.createTable(connectionSource, ArticleContentEntity.class);
            TableUtils.createTable(connectionSource, ArticleRelatedInfoRes.class);
            TableUtils.createTable(connectionSource, CommentDbEntity.class);
            TableUtils.createTable(connectionSource, PublishEditorContentEntity.class);
            TableUtils.createTable(connectionSource, HomeUpdateListTable.class);
        } catch (SQLException e) {
            Logger.error(TAG, "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Databases older than 5010 get every table rebuilt
            if (oldVersion < 5010) {
                TableUtils.dropTable(connectionSource, CommentDbEntity.class, true);
                TableUtils.createTable(connectionSource, CommentDbEntity.class);
                TableUtils.dropTable(connectionSource, ArticleRelatedInfoRes.class, true);
                TableUtils.createTable(connectionSource, ArticleRelatedInfoRes.class);
                TableUtils.dropTable(connectionSource, ArticleContentEntity.class, true);
                TableUtils.createTable(connectionSource, ArticleContentEntity.class);
                TableUtils.dropTable(connectionSource, MarkRead.class, true);
                TableUtils.createTable(connectionSource, MarkRead.class);
                TableUtils.dropTable(connectionSource, SearchEntity.class, true);
                TableUtils.createTable(connectionSource, SearchEntity.class);
                TableUtils.dropTable(connectionSource, FollowEntity.class, true);
                TableUtils.createTable(connectionSource, FollowEntity.class);
                TableUtils.dropTable(connectionSource, GroupEntity.class, true);
                TableUtils.createTable(connectionSource, GroupEntity.class);
                TableUtils.dropTable(connectionSource, ChatEntity.class, true);
                TableUtils.createTable(connectionSource, ChatEntity.class);
                TableUtils.dropTable(connectionSource, ConcernRemarkEntity.class, true);
                TableUtils.createTable(connectionSource, ConcernRemarkEntity.class);
                TableUtils.dropTable(connectionSource, PublishEditorContentEntity.class, true);
                TableUtils.createTable(connectionSource, PublishEditorContentEntity.class);
            }
            // Because the constructor always passes 5011, this runs on every upgrade, including
            // one from 5010. There, only HomeUpdateListTable is created and the other tables keep
            // their data.
            if(5011 == newVersion){
                TableUtils.createTable(connectionSource,HomeUpdateListTable.class);
            }

        } catch (SQLException e) {
            // A failure here stops the remaining steps but does not abort the upgrade, so Android
            // still records the new version.
            e.printStackTrace();
        }

    }

    /**
     * Always uses an Integer id type. Entity classes whose id is another type would still be
     * returned under this signature, because the cast is unchecked.
     */
    public <T> Dao<T, Integer> daoOf(Class<T> cls) throws SQLException {
        return getDao(cls);
    }

}
