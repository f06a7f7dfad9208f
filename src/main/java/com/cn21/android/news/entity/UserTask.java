/*
 * Records one user's progress on a task: ids for user, app, task, credit type and gift, a status,
 * expiry and timestamps, and counters for credit, finishes and gifts.
 */
package com.cn21.android.news.entity;

import java.io.Serializable;

public class UserTask implements Serializable {

	private static final long serialVersionUID = -3208487305365242247L;

	public int id;
	public long userId;
	public int appId;
	public int taskId;
	public String taskName;
	public int creditTypeId;
	public int giftId;
	public int status;
	public long expireTime;
	public String modifyTime;
	public String createTime;
	public int currentCredit;
	public int totalCredit;
	public int finishNum;
	public int currentGiftNum;
	public int totalGiftNum;
}
