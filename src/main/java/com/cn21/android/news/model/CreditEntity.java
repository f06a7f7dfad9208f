/*
 * The user's credit total and rank, plus ret and msg from BaseEntity.
 */
package com.cn21.android.news.model;

/**
 * 我的积分：总积分、排名、升级还需的积分
 */
public class CreditEntity extends BaseEntity {

    public int totalCredit;
    public int creditRank;
    public int needCredit;
}
