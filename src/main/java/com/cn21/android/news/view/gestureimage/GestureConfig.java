package com.cn21.android.news.view.gestureimage;

/**
 * 手势图片视图的设置，同 GestureSettings
 */
public class GestureConfig extends GestureSettings {
}
