package com.cn21.share.bean;

/**
 * 分享到QQ好友的参数。
 */
public class QQShareBean extends ShareBean {
}
