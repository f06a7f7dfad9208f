/*
 * Response with visitor and subscriber counts, a paging id and a list of group topics. It also
 * defines a title row type and a topic type that adds its own yesterday count.
 */
package com.cn21.android.news.model;

import java.util.List;

public class GroupTopicListRes extends BaseEntity {

    public int totalUv;
    public int yesterdayUv;
    public int totalSubscriberCount;
    public String lastOpenId;
    public List<GroupTopicEntity> list;
    public int total;

    public static class GroupNameEntity extends BaseItemEntity{

        public String title;

        @Override
        public int getItemViewType() {
            // Title rows always report view type 23.
            return 23;
        }
    }

    public static class GroupTopicEntity extends BlackBoardEntity{
        public int yesterdayUv;
    }
}
