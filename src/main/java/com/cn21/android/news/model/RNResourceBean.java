package com.cn21.android.news.model;

import java.io.Serializable;

/**
 * rn-bundle的资源信息
 */

public class RNResourceBean implements Serializable {

    /**
     * 资源版本号
     */
    public String resourceVersion;
}
