/*
 * Turns menu icons on or off through a hidden menu method, called by reflection.
 */
package com.cn21.android.news.utils;

import android.view.Menu;

import java.lang.reflect.Method;

/**
 * 菜单设置。
 */
public class MenuUtils {

	/** 溢出菜单里是否显示图标（MenuBuilder.setOptionalIconsVisible） */
	public static void showIcons(Menu menu, boolean visible) {
		if (menu == null) {
			return;
		}
		try {
			// getDeclaredMethod looks only at the menu's own runtime class. If that class does not
			// declare the method, the exception is printed and the menu is unchanged.
			Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
			// The method is not public API, so access must be allowed before invoke.
			method.setAccessible(true);
			method.invoke(menu, visible);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
