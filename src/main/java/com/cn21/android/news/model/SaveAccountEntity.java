/*
 * Response whose only extra field is the saved withdrawal account's id.
 */
package com.cn21.android.news.model;

/**
 * 保存提现账号的结果
 */
public class SaveAccountEntity extends BaseEntity {

    public String wdAccountId; //提现账号id
}
