/*
 * Adds no behaviour: its only constructor passes the context straight to SevenDayProfitItem.
 */
package com.cn21.android.news.view;

import android.content.Context;

/**
 * 收益明细中的一行（日期、收益、累计），同 SevenDayProfitItem
 */
public class ProfitItemView extends SevenDayProfitItem {

    public ProfitItemView(Context context) {
        super(context);
    }
}
