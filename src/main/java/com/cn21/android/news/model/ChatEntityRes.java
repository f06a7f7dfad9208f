/*
 * One page of chat messages, with page size, number and count, plus an unread count.
 */
package com.cn21.android.news.model;

import java.util.List;

public class ChatEntityRes extends BaseEntity{
    public int pageSize;
    public int pageNum;
    public int pageCount;
    public int unreadCount;

    public List<ChatEntity> msgs;

}
