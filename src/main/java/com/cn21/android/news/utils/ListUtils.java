/*
 * Reports a list as empty when it is null or has no elements.
 */
package com.cn21.android.news.utils;

import java.util.List;

public class ListUtils {

    public static <T> boolean isEmpty(List<T> arr) {
        return (arr != null) ? (arr.isEmpty()) : true;
    }
}
