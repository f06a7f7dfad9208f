package com.cn21.android.news.view;

/**
 * 首页快捷发布栏的回调
 */
public interface PublishClickListener {
    /**
     * @param fromPoint true 表示点击了发布栏内容（随后回调 onBarHidden），false 表示按下了触摸层
     */
    void onQuickPublishClick(boolean fromPoint);

    void onBarHidden();
}
