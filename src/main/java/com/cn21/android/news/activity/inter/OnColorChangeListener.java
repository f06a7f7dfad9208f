/*
 * Callback for switching color mode, with day as 0 and night as 1.
 */
package com.cn21.android.news.activity.inter;

public interface OnColorChangeListener {

  int mode_day = 0;
  int mode_night = 1;
  public void onColorChange(int mode);
}
