/*
 * Plain record for one subscription, whose identity is the pair of listIds and title whenever
 * listIds is set.
 */
package com.cn21.android.news.dao.entity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * 订阅抽取类
 * 
 * 获取个人订阅详情
 * 
 */
public class SubscriptionDetailEntity {

	// pressId:订阅id，同listIds一起做唯一标识
	// listIds:频道id，做订阅时唯一标识
	// parentId：父id

	public String listIds;
	public String title;
	public String summary;
	public String thumbImgUrl;
	public String deviceId; // 为了本地唯一标识，将登录用户时为0或-1，匿名用户为本机deviceID
	public long userId;
	public int isDel;
	public int mID;
	public int parentId;
    /**
     * Jackson maps the JSON property id to pressId.
     */
    @JsonProperty("id")
	public int pressId;
	public int subscribeId;
	public boolean isChecked = false;

	/**
	 * Two entities are equal when their listIds match and their titles match, with two null titles
	 * counting as equal. If this listIds is null, only the same instance is equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof SubscriptionDetailEntity && this.listIds != null)
			return this.listIds
					.equals(((SubscriptionDetailEntity) o).listIds)
					&& (this.title == null ? ((SubscriptionDetailEntity) o).title == null
							: this.title.equals(((SubscriptionDetailEntity) o).title));
		return super.equals(o);
	}

	/**
	 * Kept consistent with equals: a null listIds falls back to the identity hash. For listIds "a"
	 * and a null title it gives 31 * 97 + 0 = 3007.
	 */
	@Override
	public int hashCode() {
		if (this.listIds == null)
			return super.hashCode();
		return 31 * this.listIds.hashCode() + (this.title == null ? 0 : this.title.hashCode());
	}
}
