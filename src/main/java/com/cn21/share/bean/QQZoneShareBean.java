package com.cn21.share.bean;

/**
 * 分享到QQ空间的参数。
 */
public class QQZoneShareBean extends ShareBean {
}
