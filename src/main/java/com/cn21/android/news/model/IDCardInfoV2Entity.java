package com.cn21.android.news.model;

/**
 * 提交身份证信息后的认证结果
 */
public class IDCardInfoV2Entity extends BaseEntity {

    /**
     * 认证状态：1、2 为已提交/已通过，3 为未通过
     */
    public int status;
}
