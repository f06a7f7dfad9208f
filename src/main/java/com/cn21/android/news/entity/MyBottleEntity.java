/*
 * Plain record for one of the user's bottles, with a status code whose values are listed below and
 * a clicked flag that starts false.
 */
package com.cn21.android.news.entity;

public class MyBottleEntity {

    public int id;
    public String lastEditTime;
    public String bottleTitle;
    public int totalNum;
    public int position;
    public int bottleId;
    /**说明：0-处理中， 1-发布中，2-已发布，3-发布失败**/
    public int status;
    public boolean isClicked = false;
}
