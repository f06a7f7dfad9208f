/*
 * Defines the shared base for items shown as list rows: each subclass answers getItemViewType with
 * one of the int codes here or in its own class, so one mixed list can pick a layout per item. The
 * STYLE_ strings are the keys that Card.getItemViewType compares to choose among the card codes.
 * Because the class is Serializable, a subclass instance can be passed whole, and every subclass
 * carries hasRead and thumbPicList.
 */
package com.cn21.android.news.model;

import java.io.Serializable;
import java.util.List;

public abstract class BaseItemEntity implements Serializable{
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;

    //文章列表
    public static final int TYPE_NO_PIC_ITEM = 3;
    public static final int TYPE_SINGLE_PIC_ITEM = 4;
    public static final int TYPE_THREE_PIC_ITEM = 5;
    public static final int TYPE_TIME_ITEM = 6;
    public static final int TYPE_ITEM7 = 34;
    public static final int TYPE_ITEM8 = 35;
    public static final int TYPE_ITEM9 = 36;
    public static final int TYPE_ITEM10 = 37;
    public static final int TYPE_ITEM11 = 38;
    public static final int TYPE_ITEM12 = 39;
    public static final int TYPE_TIME1 = 22;
    public static final int TYPE_TIME2 = 23;
    public static final int TYPE_TIME3 = 24;
    public static final int TYPE_TIME4 = 25;
    public static final int TYPE_TIME5 = 32;
    public static final int TYPE_TIME6 = 33;
    public static final int TYPE_TIME13 = 40;
    public static final int TYPE_MOUTH_ITEM = 15;

    //评论列表
    public static final int TYPE_COMMENT_TARGET_ARTICLE  = 11; //文章
    public static final int TYPE_COMMENT_TARGET_COMMENT  = 12; //评论
    public static final int TYPE_RECOMMEND_ITEM  = 13; //推荐的那篇评论

    /**
     * Codes for mark cards, returned by Card.getItemViewType from the card's obj.style; their
     * values lie far above the small list codes above and match none of them.
     */
    public static final int TYPE_COMMENT_ARTICLE = 1044754;
    public static final int TYPE_COMMENT_ARTICLE_IMAGES = 1044755;
    public static final int TYPE_COMMENT_ARTICLE_VIDEO = 1044757;

    public static final int TYPE_POSITIONS_ARTICLE = 1044756;
    public static final int TYPE_COMMENT_POSITIONS_ARTICLE = 1044753;


    //文章类4种卡片
    public static final int TYPE_ARTICLE = 1044758;
    public static final int TYPE_ARTICLE_VIDEO = 1044759;
    public static final int TYPE_ARTICLE_IMAGES = 1044761;
    public static final int TYPE_EMPTY_PAGE = 1044770;

    //标注类2种卡片
    public static final int TYPE_ARTICLE_SUMMARY = 1044768;
    public static final int TYPE_ARTICLE_SUMMARY_IMAGE = 1044769;

    /**
     * Each key maps to the TYPE_ code of the matching name; all but STYLE_EMPTY_PAGE are compared
     * with a card's obj.style, while STYLE_EMPTY_PAGE is compared with cardStyle itself.
     */
    public static final String STYLE_COMMENT_POSITIONS_ARTICLE = "comment_positions_article";
    public static final String STYLE_COMMENT_ARTICLE = "comment_article";
    public static final String STYLE_COMMENT_ARTICLE_IMAGES = "comment_article_images";
    public static final String STYLE_POSITIONS_ARTICLE = "positions_article";
    public static final String STYLE_COMMENT_ARTICLE_VIDEO = "comment_article_video";

    public static final String STYLE_ARTICLE = "article";
    public static final String STYLE_ARTICLE_VIDEO = "article_video";
    public static final String STYLE_ARTICLE_IMAGES = "article_images";
    public static final String STYLE_ARTICLE_SUMMARY = "article_summary";
    public static final String STYLE_ARTICLE_SUMMARY_IMAGE = "article_summary_image";
    public static final String STYLE_EMPTY_PAGE = "empty_page";//空白卡片

    /**
     * Read flag kept per item; it is false until something sets it.
     */
    public boolean hasRead;//阅读过

    /**
     * Returns the layout code for this item; each subclass derives it from its own fields.
     */
    public abstract int getItemViewType();

    /**
     * Thumbnail strings shared by all subclasses; the list is null until it is assigned.
     */
    public List<String> thumbPicList;//缩略图
}
