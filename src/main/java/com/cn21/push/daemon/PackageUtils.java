/*
 * Reads and resets the enabled state of components in the app's own package, each built from the
 * context's package name plus the given class name.
 */
package com.cn21.push.daemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
	public static boolean isComponentDefault(Context context, String componentName) {
		PackageManager pm = context.getPackageManager();
		ComponentName cmpName = new ComponentName(context.getPackageName(), componentName);
		// True only for the untouched default state, not for a component explicitly enabled or
		// disabled.
		boolean isDefault = (pm.getComponentEnabledSetting(cmpName) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
		return isDefault;
	}

	public static void setComponentDefault(Context context, String componentName) {
		PackageManager pm = context.getPackageManager();
		ComponentName cmpName = new ComponentName(context.getPackageName(), componentName);
		// DONT_KILL_APP keeps the running process alive while the state changes.
		pm.setComponentEnabledSetting(cmpName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
	}
}
