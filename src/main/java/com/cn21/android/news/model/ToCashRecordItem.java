/*
 * One row of a withdrawal record list. A row with isMouth set reports view type 15 and every other
 * row reports 0, so the two kinds can use different layouts.
 */
package com.cn21.android.news.model;

public class ToCashRecordItem extends BaseItemEntity {

    @Override
    public int getItemViewType() {
        return isMouth ? 15 : 0;
    }

    public boolean isMouth;
    public String mouthStr;

    public long createTime;
    public String notes;
    public int orderId;
    public int orderStatus;
    public String orderStatusMsg;
    public String title;
    public long updateTime;
    public String userId;
    public double wdAmount;

}
