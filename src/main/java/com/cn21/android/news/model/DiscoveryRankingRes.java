/*
 * Ranking response holding hot articles and ranking groups, each group naming its parent and
 * listing its ranking items.
 */
package com.cn21.android.news.model;

import java.util.List;

public class DiscoveryRankingRes extends BaseEntity {

    public List<HotArticleEntity> list;
    public List<RankingParent> articleRankingList;

    public static class RankingParent {
        public String parentName;
        public int parentId;
        public List<RankingItem> items;
    }

    public static class RankingItem extends BaseItemEntity {
        public String itemId;
        public String itemName;
        public String title;
        public String icon;
        public String parentName;
        public int type;

        public int pos;

        /**
         * Defaults to 24; the field is public, so code building the list can give an item a
         * different view type.
         */
        public int itemType = 24;

        @Override
        public int getItemViewType() {
            return itemType;
        }
    }

    public static class HotArticleEntity extends HottestArticleEntity {
        @Override
        public int getItemViewType() {
            // Layout by thumbnail count: three or more give 23, otherwise 22, including when
            // thumbPicList is null.
            return (thumbPicList != null && thumbPicList.size() >= 3) ? 23 : 22;
        }
    }

}
