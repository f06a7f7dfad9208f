package com.cn21.android.news.model;

/**
 * 已提交的身份认证信息
 */
public class IDCardInfoEntity extends BaseEntity {

    public String realname; //真实姓名

    public String identityNum; //身份证号

    /**
     * 认证状态，3 为未通过，原因见 remark
     */
    public int status;

    public String remark; //未通过原因
}
