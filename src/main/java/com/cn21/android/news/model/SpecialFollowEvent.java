/*
 * Event carrying a user's special-follow flag and the page identifiers.
 */
package com.cn21.android.news.model;

public class SpecialFollowEvent {

    public int isSpecialFollow;
    public String userOpenId;
    public String pageId;
    public String pageFlag;
}
