/*
 * Pushes the locally saved user profile to the server. syncUserInfo reads the nickname, user id
 * and icon URL from Preferences and adds the push device id. It submits the single parameter set
 * through NewsAppClient.syncUserInfo and returns its task.
 */
package com.cn21.android.news.business;

import com.cn21.PushServiceManager;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class SyncUserInfo extends SingletonBase {

  protected SyncUserInfo() {
    super(true);
  }

  private static class SingletonHolder {
    private static SyncUserInfo instance = new SyncUserInfo();
  }

  public static final SyncUserInfo getInstance() {
    return SingletonHolder.instance;
  }

  public ClientTaskBase syncUserInfo(ClientGetChannelListListener m_listener) {
    Log.d("SyncUserInfo", "SyncUserInfo");

    // Preferences are read on each call, not once at construction.
    Preferences pref = new Preferences(AppApplication.getAppContext());

    NewsAppClient.Params params = new NewsAppClient.Params();
    params.put("deviceId", PushServiceManager.getInstance().getDeviceId(AppApplication.getAppContext()));
    // Keys missing from preferences are sent as empty strings, so a device with no saved profile
    // still sends deviceId plus three empty fields.
    params.put("userNickName", pref.getString("UP_DEFUALT_NICK", ""));  
    params.put("userId",pref.getString("UP_USER_ID", ""));
    params.put("userIcon",  pref.getString("UP_DEFUALT_PIC_URL", ""));

    List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
    ps.add(params);
    return NewsAppClient.getInstance().syncUserInfo(ps, m_listener);
  }
}
