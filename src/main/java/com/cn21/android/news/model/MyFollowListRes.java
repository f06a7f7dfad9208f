/*
 * Response with a total and a list of followed users, where each user can also act as a group
 * header row.
 */
package com.cn21.android.news.model;

import android.text.TextUtils;
import java.util.ArrayList;

public class MyFollowListRes extends BaseEntity {
    public int total;
    public ArrayList<SpecFollowUserEntity> users;

    public static class SpecFollowUserEntity extends UserEntity {
        public String groupTitle = "";
        public String groupName;

        @Override
        public int getItemViewType() {
            // A non-empty groupTitle marks a header row and gives 23; the default empty string and
            // null both give 22.
            if (!TextUtils.isEmpty(groupTitle)) {
                return 23;
            }
            return 22;
        }
    }
}
