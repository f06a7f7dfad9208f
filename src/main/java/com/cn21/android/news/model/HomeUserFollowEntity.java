/*
 * Response listing the items a user follows, with a total count and a count of unfollowed items.
 */
package com.cn21.android.news.model;

import java.util.List;

public class HomeUserFollowEntity extends BaseEntity {

    public int totalCount;
    public int notFollowCount;
    public List<HomeUserFollowTempItemEntity> list;
}
