/*
 * Serializable wrapper that holds the navigation columns in an ArrayList named Rows, which is null
 * until assigned.
 */
package com.cn21.android.news.entity;

import com.cn21.android.news.dao.entity.NavColumnEntity;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 获取新闻列表分类导航
 * 
 */
public class ResNavColumnEntity implements Serializable{
	private static final long serialVersionUID = 9072904237419073718L;
	public ArrayList<NavColumnEntity> Rows;
}
