/*
 * Paged response whose list holds the nested lightweight GroupEntity, not the database-mapped
 * GroupEntity of the same package.
 */
package com.cn21.android.news.model;

import java.util.List;

public class GroupListEntity extends BaseEntity {
    public int pageSize;
    public List<GroupEntity> list;
    public int pageNum;
    public int pageCount;

    /**
     * This nested class shadows the top-level GroupEntity inside this file, so list is typed with
     * these eight plain fields.
     */
    public static class GroupEntity {
        public int groupId;
        public String groupCode;
        public String groupName;
        public String logoUrl;
        public String smallLogoUrl;
        public String whiteLogoUrl;
        public int isSubscribe;
        public boolean isChoose;
    }
}
