/*
 * Plain update-check payload; downUrl and updateType matter only when hasUpdate is true.
 */
package com.cn21.android.news.model;

/**
 * 服务端返回的新版本信息
 */
public class VersionInfoEntity {
    public String versionName;
    public int versionCode;
    public String updateDecription; //更新说明
    public String downUrl; //安装包下载地址
    public boolean hasUpdate; //是否有新版本
    public int updateType; //1 强制升级
}
