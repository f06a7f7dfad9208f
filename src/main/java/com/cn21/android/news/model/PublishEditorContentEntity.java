/*
 * Editor draft kept in the ORMLite table "tb_publish_editor_draft_entity". Only _id, title and
 * content are columns; the thumbnails, article id, preview article, draft kind and publish time
 * exist only in memory.
 */
package com.cn21.android.news.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "tb_publish_editor_draft_entity")
public class PublishEditorContentEntity extends BaseEntity {
    /**
     * Generated by ORMLite on insert and stored in column "_id"; leave it unset for new drafts.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    public int _id;//数据库id
    @DatabaseField(columnName = "title")
    public String title;
    @DatabaseField(columnName = "content")
    public String content;
    public ArrayList<String> thumbPicList; //图片列表
    public String id;//文章id，文章发表失败的point文章的id
    public ArticleItem article;//文章, 页面点击预览赋值
    /**
     * Defaults to 0, a server draft; 1 marks an offline local draft.
     */
    public int isLocalDraft = 0;//发布内容类型,0-服务器数据 1离线草稿
    public long publishTime;
}
