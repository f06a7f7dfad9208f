package com.cn21.android.news.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Amounts marked 分 are in fen, so availableRevenue 500 means 5.00 yuan; payMethod starts as an
 * empty list, not null.
 */
public class ProfitEntity extends BaseEntity {

    //可转换价值变现金额 单位分
    public int availableRevenue;
    /**
     * 已获得价值变现金额 单位分
     */
    public int totalRevenue;

    /**
     * 当日变现金额小于最小转化金额，提示信息
     */
    public String topMsg;

    //详情介绍
    public String bottomMsg;

    //实名认证状态
    public int identityStatus;

    /**
     * 当日变现金额 单位 分
     */
    public int dayRevenue;

    //支持的支付方式
    public List<String> payMethod = new ArrayList<>();

    //剩余可提现次数
    public int remainCount;

    //阅读分成数据截止时间
    public String revdate;

    public int revenue;

    //最低额度
    public int minimumAmount;

    //最大额度
    public int maxAmount;

    //更新时间
    public String updateTime;
}
