package com.cn21.android.news.utils;

import java.io.Serializable;

/**
 * 发布结果里带回的分享信息。
 */
public class ShareEntity implements Serializable {
}
