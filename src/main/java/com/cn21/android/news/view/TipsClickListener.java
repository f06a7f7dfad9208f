/*
 * One method; the implementer branches on the state integer it receives.
 */
package com.cn21.android.news.view;

/**
 * 首页提示条被点击，state 为提示条当前显示的状态
 */
public interface TipsClickListener {
    void onTipsClick(int state);
}
