/*
 * Callbacks for a left menu click by position and for opening the right fragment.
 */
package com.cn21.android.news.activity.inter;

public interface OnLeftMenuClick {

  public void onLeftMenuClicked(int position);

  public void onOpenRightFragment();

}
