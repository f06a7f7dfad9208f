/*
 * Response body carrying an ArrayList of CommentEntity2 comments.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;

public class BaseCommentListRes extends BaseEntity {

    public ArrayList<CommentEntity2> list;
}
