/*
 * Popup menu entry holding its display text.
 */
package com.cn21.android.news.model;

public class PopMenuItem {

    public String mContent;

    public PopMenuItem() {
    }

    public PopMenuItem(String content) {
        this.mContent = content;
    }

}
