package com.cn21.android.news.model;

/**
 * replyMessage has the same type, so replies can nest.
 */
public class ChatSendEntity extends BaseEntity {

    public ChatSendEntity replyMessage; //回复的信息
    public String nickName; //显示昵称
    public String roles; //管理员标识


    public String msgContent;   //消息文本内容
    public String fromOpenid;   //发送者OPENID
    public String iconUrl;  //头像地址
    public int messageId;    //服务器的消息ID
}
