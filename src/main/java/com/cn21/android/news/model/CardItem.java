/*
 * One entry inside a card, with image, text and action strings; its view type is always 0.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class CardItem extends BaseItemEntity implements Serializable{
    public String imgUrl;
    public String text;
    public String action;

    @Override
    public int getItemViewType() {
        return 0;
    }
}
