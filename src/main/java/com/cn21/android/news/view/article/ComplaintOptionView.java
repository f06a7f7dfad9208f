/*
 * Report option item whose setText forwards to setTitle, so callers can set its label with
 * setText.
 */
package com.cn21.android.news.view.article;

import android.app.Activity;

import com.cn21.android.news.view.ReportOptionItem;

/**
 * 投诉/举报页中的一个可勾选选项，同 ReportOptionItem
 */
public class ComplaintOptionView extends ReportOptionItem {

    public ComplaintOptionView(Activity activity, int position) {
        super(activity, position);
    }

    public void setText(String text) {
        setTitle(text);
    }
}
