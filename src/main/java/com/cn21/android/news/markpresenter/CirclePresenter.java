/*
 * Circle presenter contract; adds nothing beyond the BasePresenter hooks.
 */
package com.cn21.android.news.markpresenter;

public interface CirclePresenter extends BasePresenter {
}
