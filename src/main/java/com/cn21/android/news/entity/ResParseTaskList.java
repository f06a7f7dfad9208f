/*
 * Holds parsed task data with totals. The three parallel arrays below each start with three slots,
 * so valid indexes run from 0 to 2 until they are reassigned.
 */
package com.cn21.android.news.entity;

import java.util.ArrayList;

public class ResParseTaskList {
	public ArrayList<TaskInfo> mTaskList;
	public int[] taskStageScore = new int[3];
	public int[] taskGiftNum = new int[3];
	public boolean[] isExchanged = new boolean[3];
	public int totalTaskNum;
	public int finishedTaskNum;
	public int finishedTotalCredit;

}
