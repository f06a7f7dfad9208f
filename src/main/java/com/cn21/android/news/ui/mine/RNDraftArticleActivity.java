/*
 * React Native drafts page: MyReactActivity renders the component named DraftArticleApp.
 */
package com.cn21.android.news.ui.mine;

import com.cn21.android.news.reactnative.MyReactActivity;

/**
 * ReactNative 草稿箱
 */
public class RNDraftArticleActivity extends MyReactActivity {
    @Override
    public String getMainComponentName() {
        return "DraftArticleApp";
    }

}
