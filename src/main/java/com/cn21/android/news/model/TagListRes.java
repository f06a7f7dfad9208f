/*
 * Response wrapping a list of tags.
 */
package com.cn21.android.news.model;

import java.util.List;

public class TagListRes extends BaseEntity {

    public List<TagEntity> tagList;
}
