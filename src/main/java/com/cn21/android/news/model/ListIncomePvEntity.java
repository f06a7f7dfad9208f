/*
 * Response listing per-day income figures in fen, with page views, multiplier and distribution
 * date.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;
import java.util.List;

public class ListIncomePvEntity extends BaseEntity {
    /**
     * Pre-filled with an empty list so callers can iterate without a null check unless a parser
     * replaces it.
     */
    public List<IncomePv> items = new ArrayList<IncomePv>();

    public static class IncomePv {
        /**
         * 价值变现金额 单位分
         */
        public int amount;
        /**
         * 创作现金分成金额 单位分
         */
        public int incomeAmount;
        /**
         * 创作激励现金补贴金额 单位分
         */
        public int awardAmount;
        /**
         * 当日阅读量
         */
        public int pageview;
        /**
         * 绿领倍率
         */
        public int multiple;
        /**
         * 不为空，当该日为历史累计收益时取异常报错日期，若无异常报错不为空返回Long.MAX_VALUE
         */
        public long distDate;

    }
}
