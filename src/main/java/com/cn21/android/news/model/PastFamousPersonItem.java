/*
 * Plain data for one past famous-person list item; every instance reports list view type 0,
 * whatever its field values.
 */
package com.cn21.android.news.model;

/**
 * 往期名人item
 */
public class PastFamousPersonItem extends BaseItemEntity {
    public int id;
    public String openid;
    public String name;
    public String iconUrl;
    public String backgroundUrl;
    public int isVip;
    public int isConcern;//是否关注

    @Override
    public int getItemViewType() {
        return 0;
    }
}
