/*
 * Plain record pairing a file name with a creation timestamp, both kept as strings.
 */
package com.cn21.android.news.dao.entity;

/***
 * 描述 用于保存在本地缓存的图片记录表
 */
public class CacheImageEntity {
    public String FileName;
    public String CreateTimeStamp;
}
