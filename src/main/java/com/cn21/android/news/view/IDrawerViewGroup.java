/*
 * Contract for a view group with a left and a right panel that can be opened and closed, reporting
 * open state, with a listener told when a panel opens or closes.
 */
package com.cn21.android.news.view;

public abstract interface IDrawerViewGroup
{
  public abstract void openLeftContent(OnDrawerStateChangedListener listener);

  public abstract void closeLeftContent(OnDrawerStateChangedListener listener);

  public abstract void openRightContent(OnDrawerStateChangedListener listener);

  public abstract void closeRightContent(OnDrawerStateChangedListener listener);

  public abstract boolean isLeftOpen();

  public abstract boolean isRightOpen();

  public static interface OnDrawerStateChangedListener
  {
    public abstract void onLeftOpen();

    public abstract void onLeftClosed();

    public abstract void onRightOpen();

    public abstract void onRightClosed();
  }
}
