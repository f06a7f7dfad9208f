/*
 * Forwards the list emptiness check to ListUtils.
 */
package com.cn21.android.news.utils;

import java.util.List;

/**
 * 列表判断，由 ListUtils 完成。
 */
public class ListUtil {

	public static <T> boolean isEmpty(List<T> list) {
		return ListUtils.isEmpty(list);
	}
}
