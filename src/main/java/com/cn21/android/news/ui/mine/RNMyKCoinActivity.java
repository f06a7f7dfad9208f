/*
 * React Native page that renders the component MyKCoinApp through MyReactActivity.
 */
package com.cn21.android.news.ui.mine;

import com.cn21.android.news.reactnative.MyReactActivity;

/**
 * ReactNative我的K币页面
 */
public class RNMyKCoinActivity extends MyReactActivity {
    @Override
    public String getMainComponentName() {
        return "MyKCoinApp";
    }

}
