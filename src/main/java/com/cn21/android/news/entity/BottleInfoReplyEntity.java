/*
 * Plain record for one reply to a bottle. It holds user details, text content and an optional
 * media URL with its length.
 */
package com.cn21.android.news.entity;

public class BottleInfoReplyEntity {
    public long userId;
    public String userIcon;
    public String userNickName;
    public int position;
    public int status;
    public String createTime;
    public String cmtContent;
    public String mediaUrl;
    /**录音时长**/
    public int mediaLength;
}
