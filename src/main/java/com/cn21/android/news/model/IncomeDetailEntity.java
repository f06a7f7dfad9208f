/*
 * Income detail row for one article: title, total amount, page views, distribution date, income
 * type and per-type breakdown.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;
import java.util.List;

public class IncomeDetailEntity extends BaseItemEntity{
    public String articleId;
    public String title;
    public int totalAmount;
    public int pageview;
    /**
     * 当type为1或2时，disDate=0
     */
    public long disDate;
    /**
     * Created as an empty list, so it is non-null unless a parser assigns null.
     */
    public List<IncomeTypeEntity> detail = new ArrayList<>();
    /**
     * 1 点击分成
     * 2 点击补贴
     */
    public int type;

    @Override
    public int getItemViewType() {
        return 0;
    }
}
