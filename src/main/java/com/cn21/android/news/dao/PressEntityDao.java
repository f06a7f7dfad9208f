/*
 * Stores press subscriptions in a separate subscriptions table through its own SQLite helper.
 * Saving wipes the table first and then writes the given list with replace, reading returns every
 * stored row marked checked, and clearing deletes all rows. Each method opens its own database
 * handle and closes it in finally, so no connection outlives a call.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cn21.android.news.dao.dbHelper.PressSubscriptionDBHelper;
import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;

import java.util.ArrayList;
import java.util.List;

public class PressEntityDao {
    private static PressEntityDao mDao;
	private final static String TAG = PressEntityDao.class.getSimpleName();
    private static Object syncObject = new Object();
    private PressSubscriptionDBHelper mDbHelper;

    /**
     * Each call builds a new DAO with a new helper; mDao only keeps the latest one and is never
     * reused.
     */
    public synchronized static PressEntityDao get(Context c) {
        synchronized (syncObject) {
            mDao = new PressEntityDao(c);
        }

        return mDao;
    }

    private PressEntityDao(Context context) {
        mDbHelper = new PressSubscriptionDBHelper(context);
    }

    public boolean addSubscriptionsToDb(List<SubscriptionDetailEntity> list) {
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        //先清空已有订阅数据
        cleanSubscriptionData();
        if (list == null || list.isEmpty()) {
            return isSuccess;
        }
        long ret = -1l;
        try {
            db = mDbHelper.getWritableDatabase();
            ContentValues values;
            for (SubscriptionDetailEntity entity : list) {
                values = new ContentValues();
                // _id is set only when positive, otherwise SQLite assigns one; replace deletes any
                // row clashing on a key before inserting.
                if(entity.mID > 0)
                    values.put("_id", entity.mID);
                values.put("listIds", entity.listIds);
                values.put("summary", entity.summary);
                values.put("thumbImgUrl", entity.thumbImgUrl);
                values.put("title", entity.title);
                Log.d(TAG, "db.replace > "+entity.title);
                ret = db.replace("subscriptions", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        // ret holds only the last replace's result; if an exception stops the loop, rows already
        // written remain.
        if (ret >= 0) {
            isSuccess = true;
        }
        return isSuccess;
    }

    public List<SubscriptionDetailEntity> getSubscriptions() {
        List<SubscriptionDetailEntity> pressList = new ArrayList<SubscriptionDetailEntity>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDbHelper.getReadableDatabase();
            cursor = db.query("subscriptions", null,
                    null, null, null, null, null);
            // mID is not read back, and isChecked is forced true for every row.
            while (cursor.moveToNext()) {
                SubscriptionDetailEntity bean = new SubscriptionDetailEntity();
                bean.title = cursor.getString(cursor.getColumnIndex("title"));
                bean.listIds = cursor.getString(cursor.getColumnIndex("listIds"));
                bean.summary = cursor.getString(cursor.getColumnIndex("summary"));
                bean.thumbImgUrl = cursor.getString(cursor.getColumnIndex("thumbImgUrl"));
                bean.isChecked = true;
                Log.d(TAG, "db.getSubscriptions > "+bean.title);
                pressList.add(bean);
            }
        }catch (Exception e) {
        	e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return pressList;
    }
    
    public boolean cleanSubscriptionData() {
    	boolean isSuccessed = false;
    	SQLiteDatabase db = null;
    	try {
    		db = mDbHelper.getWritableDatabase();
    		// Removes every row; the connection is closed in finally, and the next
    		// getWritableDatabase call opens a new one.
    		String sql = "delete from subscriptions";
    		db.execSQL(sql);
    		isSuccessed = true;
    	}catch (Exception e) {
    		e.printStackTrace();
    	}finally {
    		if (db != null) {
                db.close();
            }
    	}
    	return isSuccessed;
    }
}
