package com.cn21.android.news.entity;

public class PersonalRecommendEventEntity {
    /**事件类型**/
    public String eventCode;
    /**网络环境**/
    public String network;
    /**事件发生时间**/
    public String time;
    /**落地页**/
    public String appView;
    /**用户停留等待时间**/
    public long duration;
    /**tag列表**/
    public String tags;
    /**目标**/
    public String target;
    /**频道类型**/
    public String types;

}
