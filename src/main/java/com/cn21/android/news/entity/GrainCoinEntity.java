/*
 * Plain record of coin, exp, available count, a result code and a message.
 */
package com.cn21.android.news.entity;

/**
 * 描述  登录时需要判断的用户粮票
 *
 */
public class GrainCoinEntity {

    public int coin;
    public int exp;
    public String msg;
    public int availableNum;
    public int result;
}
