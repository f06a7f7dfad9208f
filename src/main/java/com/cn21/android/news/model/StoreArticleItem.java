/*
 * Data for one saved-article row, whose view type depends on the divider flag and the inherited
 * thumbPicList.
 */
package com.cn21.android.news.model;

import java.util.List;

/**
 * 收藏文章item
 */
public class StoreArticleItem extends BaseItemEntity{
    public String id;
    public String title;
    public List<OtherUser> otherUsers;
    public int articleType;
    public int isOriginal;
    public String originalUrl;
    public String firstPicUrl;
    public long publishTime;
    public int groupId;
    public String groupName;
    public String userField;
    public int weight;
    public int total;
    public boolean showDislike;
    public boolean topFlag = false;
    public int isSubscribe;
    public long expireTime;
    public boolean timeDivider;
    public ArticleUserEntity user;

    @Override
    public int getItemViewType() {
        // The divider check comes first, so a divider row is type 6 even when it has thumbnails.
        if(timeDivider){
            return 6;
        }
        // Null, empty, one or two thumbnails all give type 4, and three or more give type 5; for
        // example, two pictures give 4.
        if(thumbPicList==null || thumbPicList.size()==0 || thumbPicList.size()<3){
           return 4;    //小图
        }else{
            return 5;    //三图
        }
    }
}
