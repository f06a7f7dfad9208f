package com.cn21.android.news.model;

import java.util.ArrayList;

/**
 * Follow list page; users stays null unless something sets it.
 */
public class MyFollowListRes extends BaseEntity {
    public int total;
    public ArrayList<MyFollowListRes$SpecFollowUserEntity> users;
}
