/*
 * Dialog that sizes its window after each setContentView from the screen metrics. lp is the
 * window's attribute object, read once in the constructor and changed by each overload, so values
 * set by one call, such as x and y, stay for later calls.
 */
package com.cn21.android.news.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cn21.android.news.R;

public class NewsAppBaseDialog extends Dialog {

	private Window mWindow;
	private WindowManager.LayoutParams lp;

	public NewsAppBaseDialog(Context context) {
		// The one-argument constructor uses the ec_nobackground_dialog style.
		super(context, R.style.ec_nobackground_dialog);
		mWindow = getWindow();
		lp = mWindow.getAttributes();
	}

	public NewsAppBaseDialog(Context context, int theme) {
		super(context, theme);
		mWindow = getWindow();
		lp = mWindow.getAttributes();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		DisplayMetrics d = new DisplayMetrics();
		WindowManager wm = mWindow.getWindowManager();
		wm.getDefaultDisplay().getMetrics(d);
		// Width and height are 85% of the screen; on a 1080x1920 screen the window is 918x1632
		// pixels.
		lp.width = (int) (d.widthPixels * 0.85);
		lp.height = (int) (d.heightPixels * 0.85);
		mWindow.setAttributes(lp);
	}

	public void setContentView(View view, double widthScale, double heightScale) {
		System.out.println("setcontentview:" + widthScale + heightScale);
		super.setContentView(view);
		DisplayMetrics d = new DisplayMetrics();
		WindowManager wm = mWindow.getWindowManager();
		wm.getDefaultDisplay().getMetrics(d);
		lp.width = (int) (d.widthPixels * widthScale);
		lp.height = (int) (d.heightPixels * heightScale);
		mWindow.setAttributes(lp);
	}

	/**
	 * Sizes are given in dip and multiplied by density; at density 3, 300 dip gives 900 px. A
	 * width of 0 means 90% of the screen width, while a height of 0 gives a height of 0.
	 */
	public void setContentView(View view, int dipWidth, int dipHeight) {
		super.setContentView(view);
		DisplayMetrics d = new DisplayMetrics();
		WindowManager wm = mWindow.getWindowManager();
		wm.getDefaultDisplay().getMetrics(d);
		if (0 != dipWidth)
			lp.width = (int) (d.density * dipWidth);
		else
			lp.width = (int) (d.widthPixels * 0.9);
		lp.height = (int) (d.density * dipHeight);
		mWindow.setAttributes(lp);
	}

	/**
	 * Width is a fraction of the screen, height fits the content, and x and y are passed as the
	 * window's position offsets.
	 */
	public void setContentView(View view, double widthScale, int displayX, int displayY) {
		super.setContentView(view);
		DisplayMetrics d = new DisplayMetrics();
		WindowManager wm = mWindow.getWindowManager();
		wm.getDefaultDisplay().getMetrics(d);
		lp.width = (int) (d.widthPixels * widthScale);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.x = displayX;
		lp.y = displayY;
		mWindow.setAttributes(lp);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
