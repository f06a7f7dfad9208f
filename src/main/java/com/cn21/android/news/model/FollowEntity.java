/*
 * ORMLite row of follow_table holding one followed user's openid; the database generates id on
 * insert.
 */
package com.cn21.android.news.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 关注表：关注的用户一行
 */
@DatabaseTable(tableName = "follow_table")
public class FollowEntity {
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    @DatabaseField(columnName = "openid")
    public String openid;
}
