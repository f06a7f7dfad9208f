/*
 * Static accessor that returns the shared group.GroupManager singleton, so both class names reach
 * one cache.
 */
package com.cn21.android.news.manage.data;

/**
 * 频道分组，见 {@link com.cn21.android.news.manage.group.GroupManager}
 */
public class GroupManager {

    public static com.cn21.android.news.manage.group.GroupManager getInstance() {
        return com.cn21.android.news.manage.group.GroupManager.getInstance();
    }
}
