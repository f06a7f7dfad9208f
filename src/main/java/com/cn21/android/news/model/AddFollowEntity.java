/*
 * Groups a list of users under an item id, name and remark, and reports list view type 0.
 */
package com.cn21.android.news.model;

import java.util.List;

public class AddFollowEntity extends BaseItemEntity {

    public String itemId;
    public String itemName;
    public String remark;
    public List<UserEntity> users;

    @Override
    public int getItemViewType() {
        return 0;
    }

}
