/*
 * Outcome of one tag request, split into error, non-empty result and empty result, each tagged
 * with its page.
 */
package com.cn21.android.news.manage.request;

import com.cn21.android.news.model.TagEntity;

import java.util.List;

/**
 * 标签请求的结果; from 为页码(推荐标签为 1)。
 */
public interface LabelLoadListener {
    void onError(int from);

    void onSuccess(List<TagEntity> list, int from);

    void onEmpty(int from);
}
