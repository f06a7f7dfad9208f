package com.cn21.android.news.model;

import java.util.List;

public class MainCardEntity extends ArticleItem {

    public static final int TYPE_MAIN_CARD = 1;
    public static final int TYPE_HOT_TOPIC = 2;

    public List<MainCardEntity$Item> list;
    public int pageNo;
    public int rowNum;
    public int type;                  //卡片的类型，type==1：卡片类型，type=2：热点话题

    /**
     * A null list and an empty list both count as having no card data.
     */
    public boolean hasCardData() {
        return list != null && list.size() > 0;
    }

    @Override
    public int getItemViewType() {
        // Any type other than TYPE_HOT_TOPIC, including unknown values, falls back to 33.
        if (type == TYPE_HOT_TOPIC) {
            return 34;
        }
        return 33;
    }
}
