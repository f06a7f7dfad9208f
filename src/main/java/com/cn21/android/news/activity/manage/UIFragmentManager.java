/*
 * Holds one instance each of six center fragments, indexed by the TAB_ constants, and switches
 * which one is visible in R.id.content_frame. registerFragment must supply a FragmentManager
 * before addFragmentToStack is called. addFragmentToStack pauses the current fragment, adds the
 * target on first use or resumes it, then shows it and hides all others.
 */
package com.cn21.android.news.activity.manage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.fragment.BaseFragment;
import com.cn21.android.news.activity.fragment.CenterClubFragment;
import com.cn21.android.news.activity.fragment.CenterComplaintFragment;
import com.cn21.android.news.activity.fragment.CenterImagesFragment;
import com.cn21.android.news.activity.fragment.CenterLoctionFragment;
import com.cn21.android.news.activity.fragment.CenterNewsFragment;
import com.cn21.android.news.activity.fragment.CenterSubscribeFragment;

import java.util.ArrayList;
import java.util.List;

public class UIFragmentManager {

  public static final int TAB_NEWS = 0;
  public static final int TAB_COMPLAINT = 1;
  public static final int TAB_SUBSCRIPTION = 2;
  public static final int TAB_PICTURE = 3;
  public static final int TAB_LOCATION = 4;
  public static final int TAB_CLUB = 5;

  /**
   * Created on the first getInstance call; the six fragments live as long as this instance.
   */
  private static UIFragmentManager instance;

  /* fragment 堆栈,用以控制fragment活动堆叠 */
  private List<BaseFragment> fragmentList;

  private FragmentManager fragmentManager = null; // fragment管理器

  private int currentTab;
  public Fragment currentFagment;

  /**
   * The list order must match the TAB_ constants, since tab values are used directly as list
   * indexes.
   */
  private UIFragmentManager() {
    fragmentList = new ArrayList<BaseFragment>();
    fragmentList.add(new CenterNewsFragment());
    fragmentList.add(new CenterComplaintFragment());
    fragmentList.add(new CenterSubscribeFragment());
    fragmentList.add(new CenterImagesFragment());
    fragmentList.add(new CenterLoctionFragment());
    fragmentList.add(new CenterClubFragment());
  }

  public static UIFragmentManager getInstance() {
    if (instance == null) {
      instance = new UIFragmentManager();
    }
    return instance;
  }

  public void registerFragment(FragmentManager fragmentManager) {
    this.fragmentManager = fragmentManager;
  }

  /**
   * A flag outside 0 to 5 matches nothing, so no fragment changes and the transaction is never
   * committed.
   */
  public void addFragmentToStack(int fragmentFlag, Object... objects) {
    FragmentTransaction ft = fragmentManager.beginTransaction();
    for (int i = 0; i < fragmentList.size(); i++) {
      if (fragmentFlag == i) {
        BaseFragment fragment = fragmentList.get(i);
        // On the first switch currentTab is still 0, so the news fragment receives onPause
        // whatever the target is.
        getCurrentFragment().onPause();

        if (fragment.isAdded()) {
          // An already added fragment is resumed by direct calls and its sliding menu mode is set
          // again.
          fragment.onResume();
          fragment.initSlidingMenuMode();
        } else {
          ft.add(R.id.content_frame, fragment);
        }

        showTab(i);
        ft.commit();
        break;
      }
    }
  }

  /**
   * Commits one transaction per fragment, then records idx so getCurrentFragment returns the newly
   * shown tab.
   */
  private void showTab(int idx) {
    {
      for (int i = 0; i < fragmentList.size(); i++) {
        Fragment fragment = fragmentList.get(i);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (idx == i) {
          ft.show(fragment);
        } else {
          ft.hide(fragment);
        }
        ft.commit();
      }
      currentTab = idx;
    }

  }

  public int getCurrentTab() {
    return currentTab;
  }

  /**
   * Returns the news fragment until another tab is shown, since currentTab starts at 0.
   */
  public Fragment getCurrentFragment() {
    return fragmentList.get(currentTab);
  }

  public BaseFragment getFragment(int tab) {
    return fragmentList.get(tab);
  }

  /**
   * Only the visible fragment receives the color change.
   */
  public void changeColor(int mode) {
    ((BaseFragment) getCurrentFragment()).changeColor(mode);
  }
}
