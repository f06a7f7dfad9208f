/*
 * Lets code reach the GestureEvents controller of a view, for example to change its settings or
 * listener.
 */
package com.cn21.android.news.view.gestureimage.views.interfaces;

import com.cn21.android.news.view.gestureimage.GestureEvents;

/**
 * 可以取得手势控制器的视图
 */
public interface GestureImageController {
    GestureEvents getController();
}
