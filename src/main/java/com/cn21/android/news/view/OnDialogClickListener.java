/*
 * Callback for a dialog button click; v is the button that was clicked.
 */
package com.cn21.android.news.view;

import android.view.View;

/**
 * 对话框中按钮的点击回调，v 为被点击的按钮
 */
public interface OnDialogClickListener {
    void onClick(View v);
}
