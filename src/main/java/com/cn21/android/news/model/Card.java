/*
 * Models one feed card with a type, style, title, timestamp, item list and an optional mark
 * payload in obj, and turns its cardType and cardStyle pair into a view-type code. getItemViewType
 * checks the pairs in a fixed order and, for mark cards, looks one level deeper at obj.style;
 * anything unmatched falls back to TYPE_ARTICLE.
 */
package com.cn21.android.news.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Card extends BaseItemEntity implements Serializable{
    //卡片
    public static final int TYPE_FRIEND = 0xff11; //粉-我的好友
    public static final int TYPE_TOPIC = 0xff04; //粉-我的话题
    public static final int TYPE_DRAFT = 0xff01; //粉-我的草稿
    public static final int TYPE_MARK_LIST = 0xff12; //标注列表

    public static final String CARD_TYPE_BIZ_CARD = "biz_card";
    public static final String CARD_STYLE_H_LIST_IMG_TXT = "hlist@img#txt";//我的好友
    public static final String CARD_STYLE_IMG_TXT = "img@txt";//我的话题

    public static final String CARD_STYLE_TXT = "list@txt";
    public static final String CARD_STYLE_LIST_TEXT_CLOSE = "list@txt#close";
    public static final String CARD_STYLE_MARK_LIST = "marklist";


    public static final String CARD_TYPE_MARK = "mark";
    public static final String CARD_STYLE_MARK = "mark";

    /**
     * Same text as CARD_STYLE_MARK_LIST, so a mark list card has equal cardType and cardStyle.
     */
    public static final String CARD_TYPE_MARK_LIST = "marklist";

    public String cardId;
    public String cardTitle;
    public List<CardItem> list;
    public String timestamp;
    public String cardType;
    public String cardStyle;
    /**
     * Mark payload, read only for mark cards, where its style picks the card code.
     */
    public ArticleMarkList obj;

    @Override
    public String toString() {
        return "Card{" +
                "cardId='" + cardId + '\'' +
                ", cardStyle='" + cardStyle + '\'' +
                ", cardTitle='" + cardTitle + '\'' +
                ", cardType='" + cardType + '\'' +
                ", list=" + list +
                ", obj=" + obj +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }

    @Override
    public int getItemViewType() {
        // TYPE_ARTICLE is the fallback, so an unknown type and style pair, a mark card with a null
        // obj, an empty obj.style or an unlisted obj.style all render as a plain article.
        int type = TYPE_ARTICLE;
        if (CARD_TYPE_BIZ_CARD.equals(cardType) && CARD_STYLE_H_LIST_IMG_TXT.equals(cardStyle)) {
            type = TYPE_FRIEND;
        } else if (CARD_TYPE_BIZ_CARD.equals(cardType) && CARD_STYLE_IMG_TXT.equals(cardStyle)) {
            type = TYPE_TOPIC;
        } else if (CARD_TYPE_MARK_LIST.equals(cardType) && CARD_STYLE_MARK_LIST.equals(cardStyle)) {
            type = TYPE_MARK_LIST;
        } else if (STYLE_EMPTY_PAGE.equals(cardStyle)) {
            type = TYPE_EMPTY_PAGE;
        } else if (CARD_TYPE_MARK.equals(cardType) && CARD_STYLE_MARK.equals(cardStyle)){
            // Example: cardType "mark", cardStyle "mark" and obj.style "comment_article_video"
            // return TYPE_COMMENT_ARTICLE_VIDEO.
            if (obj != null && !TextUtils.isEmpty(obj.style)) {
                if (STYLE_COMMENT_POSITIONS_ARTICLE.equals(obj.style)) {
                    type = TYPE_COMMENT_POSITIONS_ARTICLE;
                } else if (STYLE_COMMENT_ARTICLE.equals(obj.style)) {
                    type = TYPE_COMMENT_ARTICLE;
                } else if (STYLE_COMMENT_ARTICLE_IMAGES.equals(obj.style)) {
                    type = TYPE_COMMENT_ARTICLE_IMAGES;
                } else if (STYLE_POSITIONS_ARTICLE.equals(obj.style)) {
                    type = TYPE_POSITIONS_ARTICLE;
                } else if (STYLE_COMMENT_ARTICLE_VIDEO.equals(obj.style)) {
                    type = TYPE_COMMENT_ARTICLE_VIDEO;
                } else if (STYLE_ARTICLE.equals(obj.style)) {
                    type = TYPE_ARTICLE;
                } else if (STYLE_ARTICLE_VIDEO.equals(obj.style)) {
                    type = TYPE_ARTICLE_VIDEO;
                } else if (STYLE_ARTICLE_IMAGES.equals(obj.style)) {
                    type = TYPE_ARTICLE_IMAGES;
                } else if (STYLE_ARTICLE_SUMMARY.equals(obj.style)) {
                    type = TYPE_ARTICLE_SUMMARY;
                } else if (STYLE_ARTICLE_SUMMARY_IMAGE.equals(obj.style)) {
                    type = TYPE_ARTICLE_SUMMARY_IMAGE;
                }
            }
        }
        return type;
    }
}
