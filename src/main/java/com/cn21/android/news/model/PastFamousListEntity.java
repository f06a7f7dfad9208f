/*
 * Paged response of users, whose list starts out empty rather than null.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;
import java.util.List;

public class PastFamousListEntity extends BaseEntity{
    public List<UserEntity> list = new ArrayList<>();
    public int pageNo;
    public int pageSize;
}
