package com.cn21.android.news.model;

import java.util.List;

/**
 * One followed item with its UserEntity info and mark list.
 */
public class HomeUserFollowTempItemEntity {

    public long itemId;//项目id
    public int itemType;//项目类型
    public String itemName;//项目名称
    public String imgUrl;//图片链接
    public UserEntity obj;//项目信息
    public List<ArticleMarkList> list;//数据信息
}
