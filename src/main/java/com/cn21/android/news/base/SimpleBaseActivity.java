package com.cn21.android.news.base;

import android.support.v7.app.AppCompatActivity;

/**
 * 不带接口、加载提示和支付功能的简单页面基类（如全屏看图）
 */
public class SimpleBaseActivity extends AppCompatActivity {
}
