package com.cn21.android.news.view.observalbeScroll;

/**
 * 一次拖动结束时的滚动方向：UP 为内容向上滚（手指上滑），DOWN 相反，STOP 为没有滚动
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
