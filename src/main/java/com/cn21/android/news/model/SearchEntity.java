/*
 * ORMLite table mapping for search history, with a generated key that grows with each insert and
 * the keyword as text.
 */
package com.cn21.android.news.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 搜索历史：一条搜索关键字一行，id 自增，越大越新
 */
@DatabaseTable(tableName = "search_table")
public class SearchEntity {
    /**
     * Because ids rise with each insert, sorting by id descending lists the newest searches first.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    @DatabaseField(columnName = "searchContent")
    public String searchContent;
}
