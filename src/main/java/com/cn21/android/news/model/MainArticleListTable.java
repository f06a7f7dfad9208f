/*
 * ORMLite row for main_list_table that keeps an article list as a JSON string keyed by group id,
 * together with its refresh time.
 */
package com.cn21.android.news.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "main_list_table")
public class MainArticleListTable implements Serializable {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(columnName = "groupId")
    public int groupId;
    /**
     * The list is stored as raw JSON text, so callers serialize it before saving and parse it
     * after loading.
     */
    @DatabaseField(columnName = "json")
    public String json;
    @DatabaseField(columnName = "refreshTime")
    public long refreshTime;      // 刷新时间
}
