/*
 * Response wrapper that adds one page of messages to BaseEntity.
 */
package com.cn21.android.news.model;

import java.util.List;

/**
 * 消息列表的一页
 */
public class MessageListEntity extends BaseEntity {

    public List<MessageEntity> msgs;
}
