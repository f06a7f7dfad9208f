/*
 * Hosts the React Native component named MineApp through CCCReactFragment and adds nothing else.
 */
package com.cn21.android.news.ui.mine.profit;

import com.cn21.android.news.reactnative.preload.CCCReactFragment;

/**
 * Description : 我的界面
 */
public class MineFragment extends CCCReactFragment {

    @Override
    public String getMainComponentName() {
        return "MineApp";
    }
}
