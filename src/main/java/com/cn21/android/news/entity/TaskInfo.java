package com.cn21.android.news.entity;

import java.io.Serializable;

/**
 * Task definition. startTime, endTime and modifyTime are strings, and userTask nests the matching
 * UserTask record.
 */
public class TaskInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public int appId; // appId
	public int taskType; // taskType
	public String taskMemo; // taskMemo
	public String taskName; // taskName
	public int status; // status
	public String startTime; // startTime
	public String endTime; // endTime
	public int taskNum; // taskNum
	public int credit; // credit
	public String modifyTime; // modifyTime
	public int orderNum; // orderNum
	public String taskPicLink; // taskPicLink
	public String aboutLink; // aboutLink
	public String guideLink; // guideLink
	public String scoreRuleIds; // scoreRuleIds
	public int displayType; // displayType
	public String actionCode; // actionCode
	public int actionId; // actionId
	public int giftNum; // giftNum
	public UserTask userTask;

}
