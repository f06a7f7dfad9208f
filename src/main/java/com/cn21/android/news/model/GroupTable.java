/*
 * Maps one group to a row of the ORMLite table group_table, with its subscription flag, counts,
 * logo URLs, code and type.
 */
package com.cn21.android.news.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "group_table")
public class GroupTable implements Serializable {
    /**
     * ORMLite assigns this id on insert; groupId is a separate group key stored as its own column.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(columnName = "groupId")
    public int groupId;
    @DatabaseField(columnName = "groupName")
    public String groupName;
    @DatabaseField(columnName = "isSubscribe")
    public int isSubscribe;
    @DatabaseField(columnName = "articleNumber")
    public int articleNumber;
    @DatabaseField(columnName = "logoUrl")
    public String logoUrl;
    @DatabaseField(columnName = "smallLogoUrl")
    public String smallLogoUrl;
    @DatabaseField(columnName = "whiteLogoUrl")
    public String whiteLogoUrl;
    @DatabaseField(columnName = "memo")
    public String memo;
    @DatabaseField(columnName = "groupCode")
    public String groupCode;
    /**
     * Rows whose type is never set keep the value 0.
     */
    @DatabaseField(columnName = "groupType")
    public int groupType = 0;
    @DatabaseField(columnName = "concernNum")
    public int concernNum;

    /**
     * ORMLite needs a no-argument constructor to build objects when it reads rows back.
     */
    public GroupTable() {
    }

}
