/*
 * Response wrapper with an int result and rows that start as an empty list.
 */
package com.cn21.android.news.entity;

import java.util.ArrayList;
import java.util.List;

public class ResListenNewsEntity {
	public int result;
	public List<ListenNewsEntity> Rows = new ArrayList<ListenNewsEntity>();
}
