/*
 * Implements Serializable so the whole share payload can travel as a single Intent extra.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

/**
 * 分享到新浪微博的内容，经 Intent 传给 SinaWeiBoShareActivity
 */
public class WeiBoShareEntity implements Serializable {

    public String articleId;
    public String shareTitle;
    public String shareContent;
    public String shareUrl;
    public String sharePicUrl; //网络图片地址或本地文件路径
    public boolean isShareActivity; //是否活动分享
}
