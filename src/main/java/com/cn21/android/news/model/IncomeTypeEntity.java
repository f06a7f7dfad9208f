package com.cn21.android.news.model;

/**
 * One income share; amount 150 with type 2 means 1.50 yuan.
 */
public class IncomeTypeEntity extends BaseEntity {
    /**
     * 分成类型 0:阅读分成:
     * 1:点击分成（付费阅读转化）
     * 2:点击补贴(关注找文)
     * 3:赞赏分成
     * 4:品牌分成
     */
    public int type;
    /**
     * 价值变现金额 类型为2是,分为人民币分
     */
    public int amount;
    /**
     * type 对应的汉字
     */
    public String typeName;
}
