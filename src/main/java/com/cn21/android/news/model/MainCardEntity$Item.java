package com.cn21.android.news.model;

public class MainCardEntity$Item extends  BaseItemEntity {
    public String objId;
    public String logoUrl;
    public int itemType;              //item的类型
    public String itemTitle;          //item的标题
    public String itemMemo;           //item的详细简介
    public int itemId;                //item的id

    @Override
    public int getItemViewType() {
        // Every card item uses view type 22, whatever its itemType.
        return 22;
    }
}
