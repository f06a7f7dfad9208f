/*
 * Divider that exposes ListDividerDecoration's hide-first option as setSectionInfo; true leaves
 * the first row without a line.
 */
package com.cn21.android.news.view.decoration;

import android.content.Context;

/**
 * 列表分割线, 见 {@link ListDividerDecoration}; 分段信息为真时第一行(头部)下不画线。
 */
public class DividerItemDecoration extends ListDividerDecoration {

    public DividerItemDecoration(Context context) {
        super(context);
    }

    public void setSectionInfo(boolean hideFirst) {
        setHideFirst(hideFirst);
    }
}
