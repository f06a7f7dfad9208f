/*
 * Default methods are chained, so each ToolBarView callback falls through several alternative
 * names until one of them is overridden. Both right-side chains end in onRightClick, so overriding
 * it alone handles the right text and the right icon. The left chain ends in the empty onLeftIv,
 * and none of the chains here reaches the three centre methods.
 */
package com.cn21.android.news.view;

/**
 * 导航栏点击回调。ToolBarView 只报告左图标、右文字、右图标三种点击；页面按各自的叫法覆写其中的方法，
 * 没有覆写的名字顺次转给下一个叫法，中间标题的点击 ToolBarView 不报告。
 */
public interface ToolBarListener extends ToolBarView.ToolBarListener {

    //left
    @Override
    default void onLeftClick() {
        onBackClick();
    }

    default void onBackClick() {
        onBack();
    }

    default void onBack() {
        onToolBarBack();
    }

    default void onToolBarBack() {
        onLeftIv();
    }

    default void onLeftIv() {
    }

    //right text
    @Override
    default void onRightTextClick() {
        onRightText();
    }

    default void onRightText() {
        onRightClick();
    }

    default void onRightClick() {
    }

    //right icon
    @Override
    default void onRightIconClick() {
        onRightIv();
    }

    default void onRightIv() {
        onHelp();
    }

    default void onHelp() {
        onMenuClick();
    }

    default void onMenuClick() {
        onRightClick();
    }

    //center
    default void onCenterClick() {
    }

    default void onTitleClick() {
    }

    default void onMiddleClick() {
    }
}
