/*
 * Bank card lookup response: two int flags and the card's bank name, type and brand.
 */
package com.cn21.android.news.model;

public class BankInfoEntity extends BaseEntity {

	public int isCMB;

	public int isSupport;

	public BankInfo bankInfo;

	public static class BankInfo {

		public String bankName;
		/**
		 * 卡类型
		 */
		public int cardType;
		/**
		 * 卡品牌
		 */
		public String cardBrand;
	}


}
