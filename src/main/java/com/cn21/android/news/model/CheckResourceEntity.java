/*
 * Holds a resource URL, a version, an md5 string, a result code and a message.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class CheckResourceEntity implements Serializable{
    public String resourceUrl;
    public String resourceVersion;
    public String md5;
    public int result;
    public String msg;
}
