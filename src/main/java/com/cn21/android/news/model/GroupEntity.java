/*
 * Board or group row, stored in "group_table" through ORMLite and also used as a list item. Fields
 * annotated with @DatabaseField become columns, while the unannotated flags only live in memory.
 */
package com.cn21.android.news.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * No field is marked as id or generatedId, so ORMLite has no primary key for this table.
 */
@DatabaseTable(tableName = "group_table")
public class GroupEntity extends BaseItemEntity implements Serializable {
    @DatabaseField
    public int groupId;
    @DatabaseField
    public String groupCode;
    @DatabaseField
    public String groupName;
    @DatabaseField
    public String logoUrl;
    @DatabaseField
    public String smallLogoUrl;
    @DatabaseField
    public String whiteLogoUrl;
    @DatabaseField
    public String memo;
    @DatabaseField
    public int concernNum;
    @DatabaseField
    public int articleNumber;
    @DatabaseField
    public int isSubscribe;
    /**
     * 0 正常板块 1 推荐板块
     */
    @DatabaseField
    public int groupType = 0;
    /**
     * Defaults to 0, as groupType does, when no value is set.
     */
    @DatabaseField
    public int myChannel = 0;
    /**
     * 是否需要发布
     */
    public boolean isNeedPublish = false;
    public boolean isChoose = false;
    public int isSelected;

    @Override
    public int getItemViewType() {
        // All groups report view type 0 and share one layout.
        return 0;
    }
}
