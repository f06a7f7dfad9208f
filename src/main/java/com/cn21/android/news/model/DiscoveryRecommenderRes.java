/*
 * Recommender response with grouped ranking lists and a separate list of users; obtainAdapterData
 * flattens the groups into one display list.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryRecommenderRes extends BaseEntity {

    public List<RecommederParent> rankingList;
    public List<UserEntity> goldpushers;

    public static class RecommederParent {
        public String parentName;
        public int parentId;
        public List<RecommederItem> items;
    }

    public static class RecommederItem extends BaseItemEntity {
        public String itemId;
        public String itemName;
        public String topNickName;
        public String topIconUrl;
        public String topOpenid;
        public String parentName;
        public String roles;

        public int pos;

        public int itemType = 22;

        @Override
        public int getItemViewType() {
            return itemType;
        }
    }

    public boolean hasData() {
        // True if either list has entries, although obtainAdapterData reads only rankingList.
        return (rankingList != null && rankingList.size() > 0) || (goldpushers != null && goldpushers.size() > 0);
    }

    public List<RecommederItem> obtainAdapterData() {
        List<RecommederItem> list = new ArrayList<>();
        if (rankingList != null && rankingList.size() > 0) {
            for (int i = 0; i < rankingList.size(); i++) {
                // Groups whose items list is null or empty are skipped, header included. For
                // example, A (2 items), B (none) and C (1 item) yield headerA, a1, a2, headerC,
                // c1.
                if (rankingList.get(i).items != null && rankingList.get(i).items.size() > 0) {
                    RecommederItem recommederItem = new RecommederItem();
                    recommederItem.parentName = rankingList.get(i).parentName;
                    // The header is a new item with view type 23, while the group's own items keep
                    // their default of 22.
                    recommederItem.itemType = 23;
                    list.add(recommederItem);

                    // Sets pos to 1 on the first item of the group; this changes the response's
                    // own object, not a copy.
                    rankingList.get(i).items.get(0).pos = 1;
                    list.addAll(rankingList.get(i).items);
                }
            }
        }
        return list;
    }
}
