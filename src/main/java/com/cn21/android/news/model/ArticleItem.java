/*
 * One row of a channel list: article fields plus display-only state, such as a styled title, a
 * time header, a divider marker, a recommendation reason and a video URL. getItemViewType turns
 * these fields into a layout code for the list adapter. The first matching rule decides the code,
 * so the order of the checks defines the priority between row kinds.
 */
package com.cn21.android.news.model;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 代表栏目列表子项具体数据类
 */
public class ArticleItem extends BaseItemEntity implements Serializable {
	public boolean topFlag = false;
	public String id;
	public int groupId;
	public String groupName;
	/**
	 * 文章类型
	 */
	public int articleType;
	/**
	 * 发布类型
	 */
	public int publishType;
	/**
	 * 发布类型的文字描述
	 */
	public String publishTypeStr;
	/**
	 * 审核状态
	 */
	public int auditStatus;
	/**
	 * 提交id
	 */
	public String submitId;
	/**
	 * 过期时间
	 */
	public long expireTime;
	/**
	 * 评论数
	 */
	public int commentNum;
	/**
	 * 点赞数
	 */
	public int digNum;
	/**
	 * 浏览数
	 */
	public int readNum;
	/**
	 * 分享时间
	 */
	public long shareTime;
	public ArticleUserEntity user;
	public String content;
	public String originalUrl;
	public String title;
	public String summary;
	public String firstPicUrl;
	@Deprecated
	public int weight;
	public long publishTime;
	public String contentUrl;
	public int isOriginal;
	public String timeStr;
	public String memo;
	public boolean refreshDivider;
	public int isChoice;
	public String userField;

	public SpannableStringBuilder titleSpannableStringBuilder;
	public ArticleRecommendReason articleRecommendReason;
	public String videoUrl;

	public String topicArticleAuditor;

	public List<TagEntity> tagList; //文章标签

	/**
	 * 是否为已关注
	 */
	public int isSubscribe;
	public int total;

	/**
	 * 列表中的视图类型
	 */
	@Override
	public int getItemViewType() {
		// The checks run in priority order: an item with both videoUrl and timeStr set returns 40,
		// never 22. The refresh divider and the recommendation reason only count when both strings
		// are empty.
		if (!TextUtils.isEmpty(videoUrl)) {
			return 40;
		} else if (!TextUtils.isEmpty(timeStr)) {
			return 22;
		} else if (refreshDivider) {
			return 23;
		} else if (articleRecommendReason != null) {
			return 24;
		} else {
			// 至少三张缩略图时使用多图样式
			if (thumbPicList != null && thumbPicList.size() >= 3) {
				return 32;
			} else {
				return 25;
			}
		}
	}
}
