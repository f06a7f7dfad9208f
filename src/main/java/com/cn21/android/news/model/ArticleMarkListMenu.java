/*
 * One menu entry of a mark list: icon, label and action string.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class ArticleMarkListMenu implements Serializable {
    public String icon;
    public String name;
    public String action;
}
