/*
 * Carries a user task list response with request, message, error and error code.
 */
package com.cn21.android.news.entity;

import java.util.List;

public class ResUserTask {

	public String request;
	public String message;
	public String error;
	public int errorCode;
	public List<UserTask> userTaskList;

}
