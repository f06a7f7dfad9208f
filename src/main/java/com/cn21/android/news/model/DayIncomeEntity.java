/*
 * One income row with a total and a date; isMouth switches it to TYPE_MOUTH_ITEM, otherwise it is
 * TYPE_DEFAULT.
 */
package com.cn21.android.news.model;

public class DayIncomeEntity extends BaseItemEntity {
    public int totalAmount;
    public long distDate;
    public String mouthStr;
    public boolean isMouth;

    @Override
    public int getItemViewType() {
        return isMouth ? TYPE_MOUTH_ITEM : TYPE_DEFAULT;
    }
}
