/*
 * Base for the app's activities. It records the entry time for a stay-time readout, reports resume
 * and pause to UmsAgent, and turns raw touch events into left and right swipe callbacks. It also
 * owns an AutoCancelController that collects client tasks passed to autoCancel. The controller is
 * cleaned when the activity pauses while finishing, and again in onDestroy, which then sets it to
 * null. For that reason autoCancel, removeAutoCancel and getAutoCancelController must not be used
 * after onDestroy. The back key and subclasses close through finishPage, so they share the same
 * slide-out transition.
 */
package com.cn21.android.news.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.base.AutoCancelController;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.utils.Log;
import com.wbtech.ums.UmsAgent;

/**
 * Activity基础类
 */
public class BaseActivity extends BaseActivity3 { 
	/**   
	 * 定义：左右滑动的监听接口
	 */
	interface OnSlidingListener {
		public void slidingRight();

		public void slidingLeft();
	}
	/**
	 * 标识加载进度条
	 */
	protected RelativeLayout LoadingMask = null;
	/**
	 * 标识加载失败重试
	 */
	protected RelativeLayout loadingFail;
	/**
	 * 页面是否按旧方式关闭(没有共享元素转场, 5.0 以下); 由页面自己设置
	 */
	protected boolean legacyFinish = false;
	private int startX;
	private int startY;
	private OnSlidingListener slidingListener;
	private AutoCancelController mAutoCancelController = new AutoCancelController();
	
	//停留时间
	private long mInTime;
	private long mOutTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The entry time is kept in whole seconds since the epoch, and getStayTime subtracts it
		// from the current value.
		mInTime = System.currentTimeMillis() / 1000;
	}
	@Override
	protected void onResume() {
		super.onResume();
 
		UmsAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause(); 
		
		// Cleaning while finishing releases the registered tasks at pause time, without waiting
		// for onDestroy.
		if(this.isFinishing()) { 
			mAutoCancelController.clean();
		}
		
		UmsAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mOutTime = System.currentTimeMillis() / 1000;
		
		mAutoCancelController.clean();
		mAutoCancelController = null;
	}
	/**
	 * A gesture is judged only on ACTION_UP or ACTION_CANCEL, against the raw down point. It
	 * counts when horizontal travel is more than twice the vertical travel and more than 150 px.
	 * Example: down at (100,200), up at (300,250) gives dx 200, which is more than 2*50 and more
	 * than 150, so slidingLeft fires. dx -160 with dy 90 fails, because 160 is not more than 180.
	 * The event is always passed on to super.
	 */
	@Override   
 	public boolean onTouchEvent(MotionEvent event) {    
		int action = event.getAction();   
		switch (action & MotionEvent.ACTION_MASK) {   
		case MotionEvent.ACTION_DOWN:{ 
			startX = (int) event.getRawX();
			startY = (int) event.getRawY();
			break;   
		}   
		case MotionEvent.ACTION_POINTER_DOWN:    
			break;   
		case MotionEvent.ACTION_MOVE:   
			break;   
		case MotionEvent.ACTION_UP: 
		case MotionEvent.ACTION_CANCEL:
		{   
			int endX = (int) event.getRawX(); 
			int endY = (int) event.getRawY();
			if (Math.abs(endX-startX) > Math.abs(endY-startY)*2) {
				// A negative dx (the finger moving left) calls slidingRight, and a positive dx
				// calls slidingLeft.
				if (endX - startX < 0 && Math.abs(endX - startX) > 150) {
					// 向左滑动
					setSlidingRight();
				} else if (endX - startX > 0 && Math.abs(endX - startX) > 150) {
					setSlidingLeft();
				}
			}
			 
			break;   
		}   
		case MotionEvent.ACTION_POINTER_UP:   
			break;   
		}   
		return super.onTouchEvent(event);   
	}  
	private void setSlidingLeft() {
		if (slidingListener != null)
			slidingListener.slidingLeft();
	}
	private void setSlidingRight() {
		if (slidingListener != null)
			slidingListener.slidingRight();
	}
	/**
	 * 给activity设置左右滑动事件的监听
	 * 继承BaseActivity的activity都可用此方法达到滑动的操作事件
	 * @param onSlidingListener
	 */
	public void setSlidingListener(OnSlidingListener onSlidingListener) {
		// Only one listener is kept. A later call replaces the earlier one, and passing null turns
		// the swipe callbacks off.
		slidingListener = onSlidingListener;
	}
	/**
	 * 计算页面的停留时间(秒)
	 */
	public String getStayTime(){
		// The clock is read on every call, so repeated calls return growing values. Example: entry
		// at 1000 s and a call at 1065 s returns "65".
		mOutTime = System.currentTimeMillis() / 1000;
		Log.i(this.getClass().getSimpleName(), "mOutTime - mInTime >>>" + mOutTime + "-" + mInTime + "=" + (mOutTime - mInTime));
		return String.valueOf(mOutTime - mInTime);
	}
	public void autoCancel(ClientTaskBase clientTaskBase) {
		mAutoCancelController.add(clientTaskBase);
	}
	
	public void removeAutoCancel(ClientTaskBase clientTaskBase) {
		mAutoCancelController.remove(clientTaskBase);
	}
	
	public AutoCancelController getAutoCancelController() {
		return mAutoCancelController;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishPage();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * 退出Activity的动画效果
	 */
	protected void finishPage() {
		finish();
		overridePendingTransition(R.anim.activity_notmove, R.anim.slide_out_right);
	}
	/**
	 * 显示加载中提示
	 */
	protected void showLoadingMask(){
		// The subclass must assign LoadingMask and loadingFail before calling this, since both
		// start out null.
		LoadingMask.setVisibility(View.VISIBLE);
		loadingFail.setVisibility(View.GONE);
	}
	/**
	 * 显示加载失败提示
	 */
	protected void showLoadingFail() {
		loadingFail.setVisibility(View.VISIBLE);
		LoadingMask.setVisibility(View.GONE);
	}
	/**
	 * 隐藏加载提示
	 */
	protected void hideLoadingTip() {
		LoadingMask.setVisibility(View.GONE);
		loadingFail.setVisibility(View.GONE);
	}
}
