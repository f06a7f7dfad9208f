/*
 * Caches day or night mode in CURRT_MODE, where 0 means not loaded yet, and stores it as the
 * nightMode boolean preference.
 */
package com.cn21.android.news.activity.manage;

import com.cn21.android.news.utils.DefaultShared;

public class UIModeManager {

  public static int CURRT_MODE = 0;

  public static final int MODE_DAY = 1; // 白天模式
  public static final int MODE_NIGHT = 2; // 夜间模式

  public static int getCurrtMode() {
    if (CURRT_MODE == 0) {
      CURRT_MODE = DefaultShared.getBoolean("nightMode", false) ? MODE_NIGHT : MODE_DAY;
    }

    return CURRT_MODE;
  }

  /**
   * Any mode other than MODE_NIGHT is saved as day.
   */
  public static void changeMode(int mode) {
    CURRT_MODE = mode;

    boolean isOn = false;
    if (mode == MODE_NIGHT) {
      isOn = true;
    }

    DefaultShared.putBoolean("nightMode", isOn);
  }
}
