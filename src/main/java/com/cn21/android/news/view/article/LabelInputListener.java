/*
 * Tag input callbacks. Implementations that do not override onInputConfirmed treat the confirmed
 * text as a new tag through onTagCreated.
 */
package com.cn21.android.news.view.article;

/**
 * 标签输入框的回调：输入变化时报告 onInputChanged，确认输入（完成键或取已选标签时）报告
 * onInputConfirmed，即用输入的文字新建标签 onTagCreated。
 */
public interface LabelInputListener {

    void onInputChanged(CharSequence keyword);

    void onTagCreated(String newTag);

    default void onInputConfirmed(String text) {
        onTagCreated(text);
    }
}
