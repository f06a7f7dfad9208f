package com.cn21.android.news.view;

import android.text.TextWatcher;

/**
 * 输入框文字变化监听
 */
public interface TextChangeListener extends TextWatcher {
}
