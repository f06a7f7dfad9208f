package com.cn21.android.news.view;

/**
 * 首次关注页中推荐用户被点击
 */
public interface PersonItemClickListener extends PersonItemListener {
}
