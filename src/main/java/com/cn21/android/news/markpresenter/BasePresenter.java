/*
 * Two lifecycle hooks, onStart and onStop, shared by these presenters.
 */
package com.cn21.android.news.markpresenter;

public interface BasePresenter {
    void onStart();

    void onStop();
}
