/*
 * Response listing the user's saved withdrawal accounts, each one a CashAccount.
 */
package com.cn21.android.news.model;

import java.util.List;

/**
 * 用户已保存的提现账号列表
 */
public class ToCashAccountEntity extends BaseEntity {

    public List<CashAccount> items;

    /**
     * One account: the type decides whether bank applies, and isDefault marks the preferred
     * account.
     */
    public static class CashAccount {
        public String wdAccountId; //提现账号id
        public int wdAccountType; //提现类型 1支付宝，2银行卡
        public String wdAccount; //提现账号
        public String wdAccountName; //提现姓名
        public String bank; //开户行
        public int isDefault; //1 默认账号
    }
}
