/*
 * Holds status switches, unread counters and optional version info that arrive together; hasUnread
 * sums up two of the counters.
 */
package com.cn21.android.news.model;

import java.util.List;

public class CheckStatusEntity extends BaseEntity{
    public VersionInfoEntity newVersion;
    public int lazyLoad;
    public String inviteMemo; //邀请活动跳转url
    public int inviteSwitch; //邀请活动开关
    public int unreadChatCount; //未读私信总数
    public int unreadAdviceCount;//未读通知数
    public int unreadMsgCount;//未读系统通知数
    public int lastRevenue;//邀请赚钱金额
    public String lastRevenueDay;//邀请赚钱日期
    public int unreadCount;//侧边栏数量
    public List<Integer> groups;
    public int hotThreshold;
    /**
     * 活动标记 （1 存在）
     */
    public int hasActivity;
    /**
     * 活动开关
     */
    public int indexActivitySwitch;
    /**
     * 分组里是否存在未读主题 （1 存在）
     */
    public int hasUnreadTopic;
    public int readModSwitch;
    public int scoreCenterSwitch;
    public int scoreTaskSwitch; //积分任务/赚钱任务开关
    public int preLoadSwitch; //是否是预加载服务

    public int dailySignInSwitch; //签到开关
    public int flowGateSwitch;//流量闸门开关 0：关闭；1：开启

    public int webpSwitch;

    /**
     * True when unreadMsgCount or unreadAdviceCount is above 0, while unreadChatCount and
     * unreadCount are ignored; for example, counts of 0 and 3 give true.
     */
    public boolean hasUnread() {
        return  unreadMsgCount > 0 || unreadAdviceCount> 0;
    }
}
