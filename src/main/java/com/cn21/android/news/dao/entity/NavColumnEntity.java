/*
 * Plain record for one navigation column, with a local selection flag.
 */
package com.cn21.android.news.dao.entity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 获取列表导航
 *
 */
public class NavColumnEntity {
	public String title;
    /**
     * Jackson reads the JSON property listIds into columnId, so the JSON name and the field name
     * differ.
     */
    @JsonProperty("listIds")
	public String columnId;
	public String articleType;
	public String thumbImgUrl;
	public boolean ischecked = false;
    /**附加字段用于判断当前频道在本地库里是第几个频道**/
    public int leftColumnId;
}
