package com.cn21.android.news.model;

public class GroupTopicListRes$GroupNameEntity extends BaseItemEntity{

    public String title;

    @Override
    public int getItemViewType() {
        // Always view type 23, whatever the title holds.
        return 23;
    }
}
