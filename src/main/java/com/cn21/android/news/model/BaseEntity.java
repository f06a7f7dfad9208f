package com.cn21.android.news.model;

import java.io.Serializable;

/**
 * 服务端接口返回的基础结构：ret 为状态码（0 为成功），msg 为提示信息
 */
public class BaseEntity implements Serializable {

    public int ret; //状态码

    public String msg; //提示

    public boolean succeed() {
        return ret == 0;
    }
}
