/*
 * Describes a board as a list item (view type 22) and formats its counts, introduction and last
 * update time for display. The audit and permission constants are the values that auditStatus and
 * submitPerm take. Counts above 100000 are shown with a cap, and the update time becomes a
 * relative phrase or a formatted date.
 */
package com.cn21.android.news.model;

import android.text.TextUtils;

import com.cn21.android.news.utils.DisplayUtils;

import java.io.Serializable;

public class BlackBoardEntity extends BaseItemEntity implements Serializable {

    public static final int AUDIT_ING = 0;
    public static final int AUDIT_PASS = 1;
    public static final int AUDIT_UN_PASS = 2;

    public static final int PERM_ALL = 0;
    public static final int PERM_MANAGER = 1;
    /**
     * topicId
     */
    public String tpid;

    /**
     * createOpenid
     */
    public String createOpenid;

    /**
     * logoUrl
     */
    public String logoUrl;

    /**
     * groupName
     */
    public String groupName;
    /**
     * topicName
     */
    public String topicName;
    /**
     * subscriberCount
     */
    public int subscriberCount;

    /**
     * subscribe
     */
    public int isSubscribe;

    /**
     * articleCount
     */
    public int articleCount;

    public String subscriberName;

    /**
     * 未读消息数
     */
    public int unreadCount;

    /**
     * 介绍
     */
    public String introduce;

    //最后更新时间
    public long lastUpdateTime;


    public String memo;

    //auditStatus 审核状态：0 审核中 1 审核通过 2审核未通过
    public int auditStatus;
    //公开权限： 0 所有人都可以投稿 1 仅管理员可任可投稿
    public int submitPerm;


    @Override
    public int getItemViewType() {
        return 22;
    }


    public String getSubscriberCount() {

        String label = "粉丝";
        // The default label 粉丝 is replaced whenever subscriberName is non-empty.
        if (!TextUtils.isEmpty(subscriberName)) label = subscriberName;

        // The test is strictly greater, as in getArticleCount: 100000 prints as 100000 and 100001
        // as the capped 100000+. The \b backspace character sits between the number and the label.
        if (subscriberCount > 100000) {
            return "100000+" + "\b" + label;
        } else {
            return subscriberCount + "\b" + label;
        }
    }

    public String getArticleCount() {
        String label = "文章";
        if (articleCount > 100000) {
            return "100000+" + "\b" + label;
        } else {
            return articleCount + "\b" + label;
        }
    }

    public String getIntroduce() {
        // Never returns null, so the result can be set on a view directly.
        return introduce == null ? "" : introduce;
    }

    //处理发布时间
    public String getPublishTime() {
        String strPublishTime = "";
        if (lastUpdateTime == 0) {
            strPublishTime = "暂无文章";
        } else {
            // Elapsed milliseconds; a lastUpdateTime in the future gives a negative value, which
            // falls into the first branch.
            long newTime = System.currentTimeMillis() - lastUpdateTime;
            // Thresholds are in seconds. For example, 90000 ms gives 90 s, which is past 60 and
            // under 3600, so 90 / 60 = 1 and the text reads 1分钟前更新. From 30 days on, the absolute
            // date is shown instead.
            if (newTime / 1000 < 60) {
                strPublishTime = "刚刚更新";
            } else if (newTime / 1000 < 60 * 60) {
                strPublishTime = "" + (int) (newTime / 1000 / 60) + "分钟前更新";
            } else if (newTime / 1000 < 24 * 60 * 60) {
                strPublishTime = "" + (int) (newTime / 1000 / 60 / 60) + "小时前更新";
            } else if (newTime / 1000 < 30 * 24 * 60 * 60) {
                strPublishTime = "" + (int) (newTime / 1000 / 60 / 60 / 24) + "天前更新";
            } else {
                strPublishTime = DisplayUtils.formatDate(lastUpdateTime) + "更新";
            }
        }
        return strPublishTime;
    }
}
