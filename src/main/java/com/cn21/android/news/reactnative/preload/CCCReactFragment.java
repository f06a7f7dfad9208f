/*
 * Hosts a React Native screen inside a list fragment. In onAttach it takes a ReactRootView from
 * RNCacheViewManager, keyed by the component name the subclass returns. onCreateView then returns
 * that same view in place of an inflated layout.
 */
package com.cn21.android.news.reactnative.preload;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.ui.main.base.BaseListFragment;
import com.facebook.react.ReactRootView;

/**
 * 子类实现请不要自行创建 ReactRootView,也无需实现其相关生命周期.
 */

public abstract class CCCReactFragment extends BaseListFragment {

    private ReactRootView mReactRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This is fetched at attach time so the view exists before onCreateView returns it, which
        // means getMainComponentName must already give a valid name here.
        mReactRootView =  RNCacheViewManager.getRootView(getMainComponentName());
    }

    public abstract String getMainComponentName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The base class's view is ignored, and the root view fetched in onAttach becomes the
        // whole content.
        return mReactRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
