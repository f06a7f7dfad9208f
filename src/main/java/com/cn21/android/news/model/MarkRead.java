/*
 * ORMLite table mapping for read-state rows: the key is generated on insert, and the article id is
 * stored as a string column.
 */
package com.cn21.android.news.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 已读标记：读过的文章一行
 */
@DatabaseTable(tableName = "mark_read_table")
public class MarkRead {
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    @DatabaseField(columnName = "articleId")
    public String articleId;
}
