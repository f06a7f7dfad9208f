package com.cn21.android.news.activity;

import android.view.View;

import com.cn21.android.news.view.recycler.OnItemClickListener2;

/**
 * Forwards follow-button clicks to the activity's onItemClick, which applies the busy and network
 * checks.
 */
class BlackBoardMemberActivity$5
  implements OnItemClickListener2
{
  final BlackBoardMemberActivity activity;
  
  BlackBoardMemberActivity$5(BlackBoardMemberActivity memberActivity)
  {
    activity = memberActivity;
  }
  
  @Override
  public void onItemClick(View view, int position)
  {
    activity.onItemClick(view, position);
  }
}
