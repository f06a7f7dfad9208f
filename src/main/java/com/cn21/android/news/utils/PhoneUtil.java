/*
 * Returns the pixel width of the default display, taken from the window manager of the given
 * context.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class PhoneUtil {
	
	/**
	 * get client width for the screen
	 * @param context
	 */
	public static int getClientWidth(Context context){
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		
		return display.getWidth();
	}

}
