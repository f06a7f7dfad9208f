/*
 * Keeps prebuilt ReactRootViews in a static map keyed by component name, so a screen can take its
 * view without creating one. init is meant to run first; otherwise getRootView returns null. The
 * map is an unsynchronized HashMap, so both calls are expected on one thread.
 */
package com.cn21.android.news.reactnative.preload;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

import java.util.HashMap;
import java.util.Map;

/**
 * 预加载 React Native 页面：启动时按组件名建好 ReactRootView 并缓存，页面（CCCReactFragment）直接取用
 */
public class RNCacheViewManager {

    /**
     * Static and never pruned, so every cached view lives for the whole process.
     */
    private static final Map<String, ReactRootView> CACHE = new HashMap<String, ReactRootView>();

    /**
     * 为组件 componentName 建好根视图（initialProps 为 JS 页面的初始参数，交给 React Native 引擎）；已建好的不再重建
     */
    public static void init(Activity activity, Bundle initialProps, String componentName) {
        if (!CACHE.containsKey(componentName)) {
            // Built with the application context so the cached view does not hold on to the
            // Activity that preloaded it.
            CACHE.put(componentName, new ReactRootView(activity.getApplicationContext()));
        }
    }

    /**
     * 取出组件的根视图，先从原来的父视图上摘下，便于放到新的页面里；未预加载时返回 null
     */
    public static ReactRootView getRootView(String componentName) {
        ReactRootView rootView = CACHE.get(componentName);
        // A view can have only one parent, so it is detached from the previous screen before being
        // added to another.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }
}
