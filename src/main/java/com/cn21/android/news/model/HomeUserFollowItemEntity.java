package com.cn21.android.news.model;

public class HomeUserFollowItemEntity extends BaseItemEntity {

    public boolean isSectionHeader = false;

    public long itemId;//项目id
    public String openid;//用户的openid
    public int itemType;//项目类型
    public String imgUrl;//项目图片
    public String listId;//列表id
    public int listType;//列表类型
    public String listName;//列表名称
    public int pushSwitch;//收藏的项目是否推送
    public int isConcern;//是否被用户关注的作者
    public int isSpecConcern;//是否被用户特别关注的作者
    public long lastUpdateTime;//最后一次更新时间
    public String itemName;//项目名称
    public String avatar;//用户头像
    public int markNum;//收藏数
    public int isSubscribe;//是否订阅
    public int payType;//正文是否收费

    /**
     * Headers and content rows get distinct view types, 65282 and 65281, both apart from the 0
     * that UserItem and GroupEntity return.
     */
    @Override
    public int getItemViewType() {
        // section header and section content view types
        return isSectionHeader ? 65282 : 65281;
    }
}
