/*
 * Small working replacement of the status-bar tint helper (com.statusbar.tint), not served; it is
 * the served SystemBarTintManager under the names the code calls.
 */
package com.statusbar.tint;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class StatusBarTintHelper extends SystemBarTintManager {

    public StatusBarTintHelper(Activity activity) {
        super(activity);
    }

    public void setTintEnabled(boolean enabled) {
        setStatusBarTintEnabled(enabled);
    }
}
