/*
 * Shape of the channel-group server response, with BaseEntity status plus the group list; the same
 * shape is serialized into the preferences cache.
 */
package com.cn21.android.news.manage.group;

import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.GroupEntity;

import java.util.List;

/**
 * 频道分组列表：myChannel 为 1 的是我的频道，其余为其他频道
 */
public class ChannelGroupList extends BaseEntity {

    public List<GroupEntity> groups;
}
