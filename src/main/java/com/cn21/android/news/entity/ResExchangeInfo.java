/*
 * Serializable response for an exchange, holding error details, the user's score and a list of
 * gift rules.
 */
package com.cn21.android.news.entity;

import java.io.Serializable;
import java.util.List;

public class ResExchangeInfo implements Serializable {
	private static final long serialVersionUID = 4589080770389067734L;

	public String message;
	public String error;
	public String errorCode;
	public UserScore userScore;
	public List<GiftRule> giftRuleList;

	/**
	 * The nested types are static and Serializable, so they can be serialized together with the
	 * parent response.
	 */
	public static class UserScore implements Serializable {
		public long userId;
		public String userNickName;
		public int validCredit;
	}

	public static class GiftRule implements Serializable {
		public int id;
		public int payCredit;
		public int giftNum;
	}

}
