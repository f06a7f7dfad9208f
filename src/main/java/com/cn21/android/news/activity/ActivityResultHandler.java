package com.cn21.android.news.activity;

import android.content.Intent;

/**
 * 页面把 onActivityResult 和返回键先交给它(如发布页交给其中的 fragment)。
 */
public interface ActivityResultHandler {

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    /** 返回 true 表示已处理返回键, 页面不再关闭 */
    boolean handleBackPressed();
}
