/*
 * ORMLite row for promote_active_message_table holding a message's title, summary, remind time and
 * jump target. The TYPE_ constants give the jumpType values 1 to 11 listed above.
 */
package com.cn21.android.news.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * <pre>
 *     跳转类型如下：
 *     1: 下载指定文章 2: 指定NewWebUrl； 3： 跳主页 4： 推荐关注列表
 *     5： 跳黑板 6： 跳指定话题
 *     7：跳收益
 *     8：积分任务
 *     9：积分商场
 *     10：跳人推主页
 *     11：跳至当日消息
 * </pre>
 */
@DatabaseTable(tableName = "promote_active_message_table")
public class PromoteActiveMessageEntity {

    public static final int TYPE_ARTICLE = 1;
    public static final int TYPE_WEBVIEW = 2;
    public static final int TYPE_MAIN_PAGE = 3;
    public static final int TYPE_FOLLOW = 4;
    public static final int TYPE_BLACKBOARD = 5;
    public static final int TYPE_BLACKBOARD_SUBJECT = 6;
    public static final int TYPE_PROFIT = 7;
    public static final int TYPE_PROFIT_TASK = 8;
    public static final int TYPE_EXCHANGE_CENTER = 9;
    public static final int TYPE_USER_INFO = 10;
    public static final int TYPE_MSG_CHAT = 11;

    /**
     * The database assigns this id when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "summary")
    public String summary;

    /**
     * When the row is built by PromoteActiveMessageRes.fetchData, this holds an epoch time in
     * milliseconds.
     */
    @DatabaseField(columnName = "remindTime")
    public long remindTime;

    /**
     * jumpType takes one of the TYPE_ constants, and jumpContent carries its argument as text, for
     * example "1" together with TYPE_USER_INFO as built in PromoteActiveMessageRes.
     */
    @DatabaseField(columnName = "jumpType")
    public int jumpType;

    @DatabaseField(columnName = "jumpContent")
    public String jumpContent;
}
