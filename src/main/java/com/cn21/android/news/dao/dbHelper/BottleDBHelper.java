/*
 * Defines the SQLite file _bottle.db at version 1, holding one table, my_bottle_list. The table
 * stores each bottle's fields as NTEXT, keyed by an autoincrement _id. onCreate builds the table
 * when the file is first created. onUpgrade drops the table and rebuilds it, so any version change
 * discards all stored rows.
 */
package com.cn21.android.news.dao.dbHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cn21.android.news.utils.Log;

/**
 * 存放 个人瓶中游库
 */

public class BottleDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "_bottle.db";// 数据库名称
    public static final int DATABASE_VERSION = 1; // 数据库版本

    /**
     * 我的瓶子列表
     */
    public static final String MY_BOTTLE_LIST = "my_bottle_list";


    private static final String CREATE_TABLE_MY_BOTTLE_LIST = "CREATE TABLE "
            + MY_BOTTLE_LIST
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "bottleId NTEXT,id NTEXT,bottleTitle NTEXT,lastEditTime NTEXT,totalNum NTEXT,"
            + "position NTEXT,status NTEXT)";
    private static final String DELETE_TABLE_MY_TABLE_LIST = "drop table if exists ["
            + MY_BOTTLE_LIST + "];";

    public BottleDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }

    public BottleDBHelper(Context context) {
        // Uses the fixed name and version; raising DATABASE_VERSION makes existing files go
        // through onUpgrade on next open.
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failure here is only printed; the open still completes.
        try {
            db.execSQL(BottleDBHelper.CREATE_TABLE_MY_BOTTLE_LIST);


        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("UserActionDBHelper", "create database _bottle.db");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {
            db.execSQL(BottleDBHelper.DELETE_TABLE_MY_TABLE_LIST);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recreates the table after the drop, so the upgraded database has the current schema and
        // no rows.
        onCreate(db);
    }
}
