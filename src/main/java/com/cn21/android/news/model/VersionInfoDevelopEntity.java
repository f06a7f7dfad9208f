/*
 * Final holder of app version data: the version name and code, descriptions, a download URL, and
 * int flags for updating and for clearing the login.
 */
package com.cn21.android.news.model;

public final class VersionInfoDevelopEntity {
    public String versionName;
    public int versionCode;
    public String updateDecription;
    public String downUrl;
    public int hasUpdate;
    public int clearLogin;
    public int updateType;
    public String versionDescription;
}
