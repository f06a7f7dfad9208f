/*
 * Holds a default key and an item list that starts empty rather than null.
 */
package com.cn21.android.news.entity;

import java.util.ArrayList;
import java.util.List;

public class QunList {
	public String defaultKey;
	public List<QunItemEntity> list = new ArrayList<QunItemEntity>();
}
