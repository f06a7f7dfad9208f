/*
 * Gives the common SpaceItemDecoration's spacing under this package's name, built from a context
 * alone.
 */
package com.cn21.android.news.view.article;

import android.content.Context;

/**
 * 标签搜索结果列表的项间留白，同 com.cn21.android.news.view.SpaceItemDecoration
 */
public class SpaceItemDecoration extends com.cn21.android.news.view.SpaceItemDecoration {

    public SpaceItemDecoration(Context context) {
        super(context);
    }
}
