/*
 * ORMLite row in concern_remark_table pairing an openid with a remark name; id is generated on
 * insert.
 */
package com.cn21.android.news.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "concern_remark_table")
public class ConcernRemarkEntity extends BaseEntity {
    @DatabaseField(generatedId = true)
    public int id ;

    @DatabaseField
    public String openid;
    @DatabaseField
    public String remarkName;
}
