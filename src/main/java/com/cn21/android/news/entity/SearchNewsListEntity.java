/*
 * Holds one page of search results with its keyword and related keywords.
 */
package com.cn21.android.news.entity;

import java.util.ArrayList;

public class SearchNewsListEntity {
	public int currentPage;
	public String keyword; // 关键字
	public String relatedKeywords;
	public ArrayList<SearchNewsListItemEntity> Rows;

}
