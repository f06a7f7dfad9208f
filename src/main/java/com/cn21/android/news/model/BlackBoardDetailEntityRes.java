/*
 * Detail response pairing one board's data with a manager flag and an article list.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;

public class BlackBoardDetailEntityRes extends BaseEntity {

    /**
     * "isManager":"是否管理员
     * "list": [{文章列表},{}]
     */
    public BlackBoardDetailEntity topic;
    public int isManager;
    //使用文章列表
    public ArrayList<ArticleItem> list;

}
