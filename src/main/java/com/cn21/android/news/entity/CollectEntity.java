/*
 * Plain record for one collected article, tied to a user id and a device id.
 */
package com.cn21.android.news.entity;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class CollectEntity {
	// thumbImgUrl: 隐藏字段url
	// articleUrl: 唯一标识
	// title: 新闻标题
	// sourceName: 来源
	// deviceId: 设备号
	public String thumbImgUrl;
	/**
	 * Jackson writes articleId out as a String.
	 */
	@JsonSerialize(as = String.class)
	public String articleId;
	public String articleUrl;
	public String title;
	public String reviewNum;
	public String articleType;
	public long userId;
	public String sourceName;
	public String deviceId; // 为了本地唯一标识，将登录用户时为0或-1，匿名用户为本机deviceID
    /**
     * Jackson maps the JSON property id to favId.
     */
    @JsonProperty("id")
	public int favId;

}
