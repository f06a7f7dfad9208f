/*
 * A single callback through which the view receives an error message string.
 */
package com.cn21.android.news.ad.callback;

/**
 * 圈子/信息流页面（CirclePresenter 的 view）：请求出错时收到提示语
 */
public interface SimpleAdCallback {

    void onError(String msg);
}
