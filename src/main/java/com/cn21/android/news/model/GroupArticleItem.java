/*
 * Describes one article in a group listing and picks its list view type from what the article
 * carries.
 */
package com.cn21.android.news.model;

import java.util.List;

public class GroupArticleItem extends BaseItemEntity{

    public ArticleRecommendReason articleRecommendReason;
    public int articleType;
    public String firstPicUrl;
    public int groupId;
    public String groupName;
    public String id;
    public int picFlag;
    public long publishTime;
    public String thumbPicListField;
    public String title;
    public ArticleUserEntity user;
    public String userField;
    public int isOriginal;
    public int weight;
    public List<OtherUser> otherUsers;
    public int isSubscribe;
    public int total;
    public String originalUrl;

    // thumbPicList comes from BaseItemEntity
    @Override
    public int getItemViewType() {
        // The recommend reason is checked first, so an item with a reason and three or more
        // thumbnails still gets 22; with no reason and two thumbnails the result is 23, and a null
        // thumbnail list also falls through to 23.
        if (articleRecommendReason != null) {
            return 22;
        } else if (thumbPicList != null && thumbPicList.size() >= 3) {
            return 24;
        } else {
            return 23;
        }
    }
}
