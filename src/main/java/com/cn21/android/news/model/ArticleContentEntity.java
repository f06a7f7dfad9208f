/*
 * An ORMLite table row holding one article's detail: ids, channel, URLs, text, author, flags and
 * its picture list. The picture list has no database column, so it is never stored directly.
 * Before a save, the JSON column has to be filled from getPicListJson. After a load, that JSON has
 * to be turned back into objects with jsonToPicList, or the list stays null. hasReadMode combines
 * two of the stored int flags into one yes/no answer.
 */
package com.cn21.android.news.model;

import com.cn21.android.news.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "tb_article_detail_entity")
public class ArticleContentEntity extends BaseEntity {
	/**
	 * ormlite 增补，赋值增补
	 */
	@DatabaseField(generatedId = true)
	public int _id;// 数据库主键自增长,不用赋值
	/**
	 * 文章的id
	 */
	@DatabaseField(columnName = "article_id")
	public String id;

	/**
	 * Channel id, kept next to groupName so the row can show its channel without another lookup.
	 */
	@DatabaseField(columnName = "group_id")
	public int groupId;
	/**
	 * 频道名
	 */
	@DatabaseField(columnName = "group_name")
	public String groupName;
	/**
	 * 文章的时间戳
	 */
	@DatabaseField(columnName = "article_timestamp")
	public long articleTimeStamp;
	/**
	 * 分享文章的URL
	 */
	@DatabaseField(columnName = "content_url")
	public String contentUrl;

	/**
	 * 文章的原始URL
	 */
	@DatabaseField(columnName = "original_url")
	public String originalUrl;
	/**
	 * 文章标题
	 */
	@DatabaseField(columnName = "title")
	public String title;
	/**
	 * 文章摘要
	 */
	@DatabaseField(columnName = "summary")
	public String summary;
	/**
	 * 第一张图片的url
	 */
	@DatabaseField(columnName = "first_pic_url")
	public String firstPicUrl;
	/**
	 * 文章的权值
	 */
	@DatabaseField(columnName = "weight")
	public int weight;
	/**
	 * 发布时间
	 */
	@DatabaseField(columnName = "publish_time")
	public long publishTime;
	/**
	 * 文章的作者别名
	 */
	@DatabaseField(columnName = "user_alias")
	public String userAlias;
	/**
	 * 文章是否为原创
	 */
	@DatabaseField(columnName = "is_original")
	public int isOriginal;
	/**
	 * 资讯的类型
	 */
	@DatabaseField(columnName = "article_type")
	public int articleType;
	/**
	 * 文章的详细内容
	 */
	@DatabaseField(columnName = "content")
	public String content;
	/**
	 * 文章的来源
	 */
	@DatabaseField(columnName = "source_name")
	public String sourceName;
	/**
	 * 文章是否有相应的阅读模式
	 */
	@DatabaseField(columnName = "has_read_mode")
	public int hasReadMode;
	/**
	 * 该文章对应的图片列表
	 */
	public List<ArticlePicEntity> articlePictureList;

	/**
	 * The only stored form of articlePictureList, as JSON text; it is not filled in automatically
	 * from the list.
	 */
	@DatabaseField(columnName = "article_pic_list_json")
	public String articlePictureListJson;


	/**
	 * 将图片列表转换为json
	 */
	public String getPicListJson() {
		// A null list gives an empty string rather than the JSON text "null", so the column never
		// holds the literal null token.
		if (articlePictureList != null) {
			return GsonUtils.toJson(articlePictureList);
		} else {
			return "";
		}
	}

	/**
	 * 将json解析为图片列表
	 */
	public List<ArticlePicEntity> jsonToPicList(String jsonPicList) {
		// The anonymous TypeToken subclass keeps the full List<ArticlePicEntity> type at runtime,
		// which erasure would otherwise lose, so each element comes back as an ArticlePicEntity.
		return GsonUtils.fromJsonType(jsonPicList, new TypeToken<List<ArticlePicEntity>>() {
		});
	}


	public boolean hasReadMode() {
		// Both flags must be exactly 1: hasReadMode=1 with articleType=2 returns false, and so
		// does hasReadMode=0 with articleType=1.
		if (hasReadMode == 1 && articleType == 1) {
			return true;
		} else {
			return false;
		}
	}
}
