package com.cn21.android.news.model;

import android.text.TextUtils;

public class MyFollowListRes$SpecFollowUserEntity extends UserEntity {
    public String groupTitle = "";
    public String groupName;

    @Override
    public int getItemViewType() {
        // Non-empty groupTitle gives view type 23; empty or null gives 22.
        if (!TextUtils.isEmpty(groupTitle)) {
            return 23;
        }
        return 22;
    }
}
