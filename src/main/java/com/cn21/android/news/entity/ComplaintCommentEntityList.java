/*
 * Response wrapper holding a code, a message and the list of complaint comments.
 */
package com.cn21.android.news.entity;

import java.util.ArrayList;

public class ComplaintCommentEntityList {

	public int code;
	public String msg;
	public ArrayList<ComplaintCommentEntity> posts;
}
