/*
 * Lets page scripts reach a few Activity actions through methods marked @JavascriptInterface:
 * opening login, opening a link in a new browser page, setting the title and picking an image. The
 * WebView calls these methods on a thread of its own, so the methods that touch views post their
 * work to the UI thread.
 */
package com.cn21.android.news.manage;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.ui.main.BrowserActivity;
import com.cn21.android.news.utils.LoginUtils;

/**
 * 网页调用的 JS 接口（名称 "jsInterface"）。页面可在子类中覆盖各方法。
 */
public class KjJsInterface {

    private final Activity mActivity;

    /**
     * 网页选图时创建；页面的 onActivityResult 需转给它
     */
    public AvatarPicker mPhotoManager;

    public KjJsInterface(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 打开登录页
     */
    @JavascriptInterface
    public void login() {
        LoginUtils.toLogin(mActivity);
    }

    /**
     * 在新页面中打开链接
     */
    @JavascriptInterface
    public void openNewHtmlPage(String newUrl) {
        // The title is passed as an empty string, so the new page gets only the link.
        BrowserActivity.start(mActivity, "", newUrl);
    }

    /**
     * 设置页面标题
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.setTitle(title);
            }
        });
    }

    /**
     * 选择并上传一张图片，结果以 ImageBean 事件（图片类型与地址）发出
     */
    @JavascriptInterface
    public void chooseImage(final String imgType) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new picker that replaces the previous one, so
                // onActivityResult must reach the latest mPhotoManager.
                mPhotoManager = new AvatarPicker(mActivity, 0, 0, new AvatarPicker.PhotoCallback() {
                    @Override
                    public void onSuccess(String url) {
                        // Hides the picker's progress, then posts the url together with the
                        // imgType the page asked for.
                        mPhotoManager.hideProgress();
                        BusProvider.setChooseImageEvent(url, imgType);
                    }

                    @Override
                    public void onFail(String error) {
                    }

                    @Override
                    public void onEmpty() {
                    }
                });
            }
        });
    }
}
