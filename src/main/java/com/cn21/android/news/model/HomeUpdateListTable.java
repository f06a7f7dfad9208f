/*
 * ORMLite table "home_update_list_table" caching a JSON string per openid together with the time
 * it was refreshed.
 */
package com.cn21.android.news.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "home_update_list_table")
public class HomeUpdateListTable implements Serializable {
    /**
     * ORMLite assigns this id on insert, so new rows should leave it unset.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(columnName = "json")
    public String json;
    @DatabaseField(columnName = "openid")
    public String openid;
    @DatabaseField(columnName = "refreshTime")
    public long refreshTime;
}
