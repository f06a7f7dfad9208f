/*
 * Article list entry that holds a card of sub-items. Its type field chooses between a card view
 * and a hot-topic view, while each sub-item has a fixed view type.
 */
package com.cn21.android.news.model;

import java.util.List;

public class MainCardEntity extends ArticleItem {

    public static final int TYPE_MAIN_CARD = 1;
    public static final int TYPE_HOT_TOPIC = 2;

    public List<Item> list;
    public int pageNo;
    public int rowNum;
    public int type;                  //卡片的类型，type==1：卡片类型，type=2：热点话题

    /**
     * Returns false both for a null list and for an empty one.
     */
    public boolean hasCardData() {
        return list != null && list.size() > 0;
    }

    @Override
    public int getItemViewType() {
        // Any type other than TYPE_HOT_TOPIC gives 33, including 0 when type is unset.
        if (type == TYPE_HOT_TOPIC) {
            return 34;
        }
        return 33;
    }

    public static class Item extends  BaseItemEntity {
        public String objId;
        public String logoUrl;
        public int itemType;              //item的类型
        public String itemTitle;          //item的标题
        public String itemMemo;           //item的详细简介
        public int itemId;                //item的id

        @Override
        public int getItemViewType() {
            // Every card item reports 22, whatever its itemType is.
            return 22;
        }
    }
}
