/*
 * Holds a request description made of a cache name, a map of request parameters and a fragment
 * style value.
 */
package com.cn21.android.news.model;

import java.util.Map;

public class FollowRequestEntity {
    public String cacheName; //类名字段

    public Map<String, String> params; //请求参数集合

    public int fragmentStyle;
}
