package com.cn21.android.news.activity;

import android.view.View;

import com.cn21.android.news.model.BlackBoardEntity;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.view.recycler.OnItemClickListener2;
import com.cn21.ued.apm.util.UEDAgent;

/**
 * Opens the tapped topic by its tpid and logs a click event. The view's tag must be a non-null
 * BlackBoardEntity.
 */
class BlackBoardRecListActivity$4
  implements OnItemClickListener2
{
  final BlackBoardRecListActivity activity;
  
  BlackBoardRecListActivity$4(BlackBoardRecListActivity recListActivity)
  {
    activity = recListActivity;
  }
  
  @Override
  public void onItemClick(View view, int position)
  {
    BlackBoardEntity entity = (BlackBoardEntity)view.getTag();
    BlackBoardActivity.start(activity, entity.tpid);
    UEDAgent.trackCustomKVEvent(activity, "blackboardlist_click", null);
    LogUtils.debug(activity.logTag, "--UED : blackboardlist_click");
  }
}
