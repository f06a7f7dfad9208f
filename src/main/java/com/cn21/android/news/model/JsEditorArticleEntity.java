/*
 * Article title and content passed between the page script and the editor.
 */
package com.cn21.android.news.model;

public class JsEditorArticleEntity {
    public String title;
    public String content;

}
