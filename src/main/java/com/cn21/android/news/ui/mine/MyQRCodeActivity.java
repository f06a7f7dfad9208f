/*
 * Starts an activity that only runs the base setup and sets no layout or views of its own.
 */
package com.cn21.android.news.ui.mine;

import android.os.Bundle;

import com.cn21.android.news.base.BaseActivity;

/**
 * 我的二维码页
 */
public class MyQRCodeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
