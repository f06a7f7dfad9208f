/*
 * Response for buying coins: payment channel switches and the list of purchasable coin packages.
 */
package com.cn21.android.news.model;

import java.io.Serializable;
import java.util.List;

public class KCoinEntity extends BaseEntity {

    public TradeTypeSwitchBean tradeTypeSwitch;
    public List<KCoinBean> list;

    /**
     * Each flag enables one payment channel; both nested beans are Serializable so they can travel
     * through Intents.
     */
    public static class TradeTypeSwitchBean implements Serializable{
        public boolean jsapi;
        public boolean weiXinApp;
        public boolean ali;
        public boolean revenue;
    }

    public static class KCoinBean implements Serializable {
        public int goodsId;
        public int kCoinAmount;
        public int moneyAmount;
        public String referenceName;

        public int payMethod;

        /**
         * 是否被选中
         */
        public boolean isChoosed = false;

    }
}
