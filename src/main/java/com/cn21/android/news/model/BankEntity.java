/*
 * One selectable bank; isChecked marks the current selection in the list.
 */
package com.cn21.android.news.model;

/**
 * 银行列表中的一项
 */
public class BankEntity {

    public String name;
    public boolean isChecked; //是否为当前选中的银行
}
