package com.cn21.share.bean;

/**
 * 分享到微信的参数。
 */
public class WeiXinShareBean extends ShareBean {
}
