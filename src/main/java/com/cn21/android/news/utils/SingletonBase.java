/*
 * Base for singleton helpers: clone always throws, and subclasses can only be built through the
 * protected constructor.
 */
package com.cn21.android.news.utils;

/**
 * 单例工具类的基类（所有使用单例模式实现的工具类的基类必须继承）
 */
public class SingletonBase {
    private SingletonBase() {
    }
 
    protected SingletonBase(boolean noClone) {
 
    }
 
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
