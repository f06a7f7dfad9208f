package com.cn21.share.bean;

/**
 * 分享到新浪微博的参数。
 */
public class WeiBoShareBean extends ShareBean {
}
