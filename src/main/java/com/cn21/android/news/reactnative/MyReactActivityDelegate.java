/*
 * Lets an Activity show a React Native screen and forward lifecycle, key and permission events to
 * it. onCreate creates a ReactRootView and sets it as the content view, and onDestroy drops the
 * reference to it. The key, back and new-intent hooks all return false, so the Activity keeps its
 * default handling. The permission methods hold a listener from request until it reports that it
 * has handled the result.
 */
package com.cn21.android.news.reactnative;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.PermissionListener;

/**
 * MyReactActivity 的 React Native 部分：创建页面的 ReactRootView 作为内容视图，并转交权限申请的结果。
 * 返回键、按键和新 Intent 不由 React 端处理，交回页面自己处理。
 */
public class MyReactActivityDelegate {

	private final Activity mActivity;
	private final String mMainComponentName;
	/**
	 * The host and instance manager are created with the delegate and exposed through their
	 * getters.
	 */
	private final ReactNativeHost mReactNativeHost = new ReactNativeHost();
	private final ReactInstanceManager mReactInstanceManager = new ReactInstanceManager();
	private ReactRootView mReactRootView;
	private PermissionListener mPermissionListener;

	public MyReactActivityDelegate(Activity activity, String mainComponentName) {
		mActivity = activity;
		mMainComponentName = mainComponentName;
	}

	/** 传给 React 组件的初始参数 */
	protected Bundle getLaunchOptions() {
		// Returns null, so no initial props are supplied unless a subclass overrides this.
		return null;
	}

	public String getMainComponentName() {
		return mMainComponentName;
	}

	public void onCreate(Bundle savedInstanceState) {
		// The root view is built from the Activity itself, so it must not outlive the Activity;
		// onDestroy clears it.
		mReactRootView = new ReactRootView(mActivity);
		mActivity.setContentView(mReactRootView);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mReactRootView = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Returning false means the event is not consumed here.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onBackPressed() {
		return false;
	}

	public boolean onNewIntent(Intent intent) {
		return false;
	}

	public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
		// The listener is stored before the version check. Below Android M no request is made, so
		// the listener waits until onRequestPermissionsResult is called.
		mPermissionListener = listener;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mActivity.requestPermissions(permissions, requestCode);
		}
	}

	/** 结果交给申请时的监听者，它处理完（返回 true）后不再保留 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A listener that returns false stays registered and receives later results as well.
		if (mPermissionListener != null
				&& mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
			mPermissionListener = null;
		}
	}

	public ReactNativeHost getReactNativeHost() {
		return mReactNativeHost;
	}

	public ReactInstanceManager getReactInstanceManager() {
		return mReactInstanceManager;
	}
}
