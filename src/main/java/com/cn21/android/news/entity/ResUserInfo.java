/*
 * Wraps a user info response: a status value and a nested record of the user's id, credit, rank,
 * coins, message count and progress.
 */
package com.cn21.android.news.entity;

import java.io.Serializable;

public class ResUserInfo implements Serializable {

	private static final long serialVersionUID = 5249934841928251329L;
	public int status;

	public UserInfo userInfo;

	public static class UserInfo {
		public long userId;
		public int creditRank;
		public int validCredit;
		public int needCredit;
		public int coin;
		public int msgTotalNum;
		public float progress;
		public String rankTitle;
	}

}
