/*
 * Locates a marked passage by paragraph and sentence number, together with its text.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class ArticleMarkPosition implements Serializable {

    public int sentence;

    public int paragraph;

    public String content;

}
