/*
 * Response body holding a list of AddFollowEntity groups, each with its own users.
 */
package com.cn21.android.news.model;

import java.util.List;

public class AddFollowRes extends BaseEntity {

    public List<AddFollowEntity> list;

}
