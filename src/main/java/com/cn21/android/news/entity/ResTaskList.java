/*
 * Carries a task list response: request, total count, the TaskInfo items, and error and message
 * strings.
 */
package com.cn21.android.news.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ResTaskList implements Serializable {

	private static final long serialVersionUID = 5249934841928251329L;
	public String request;
	public int total;
	public ArrayList<TaskInfo> list;

	public String error;
	public String message;
}
