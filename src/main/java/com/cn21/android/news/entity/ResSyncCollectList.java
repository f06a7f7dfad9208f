/*
 * Holds a favorites sync response: a status value plus rows, each pairing an article id with its
 * favorite id.
 */
package com.cn21.android.news.entity;

import java.io.Serializable;
import java.util.List;

public class ResSyncCollectList implements Serializable{

	private static final long serialVersionUID = -903083629279099375L;

	/** 状态值 */
	public int status;
	/** 返回收藏id数组*/
	public List<SyncCollect> rows;
	public static class SyncCollect {
		public String articleId;
		public int favId;
	};
	
}
