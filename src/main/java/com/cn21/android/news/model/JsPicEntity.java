/*
 * Picture reference from the page script, carrying only its source url.
 */
package com.cn21.android.news.model;

public class JsPicEntity {
    public String src;
}
