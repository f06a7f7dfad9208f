/*
 * Reports the device as online. submitOnlineUser logs the call and sets the push service's device
 * id as the only parameter, "deviceId". It hands the single-element list and the caller's listener
 * to NewsAppClient.submitOnlineUser and returns its task.
 */
package com.cn21.android.news.business;

import com.cn21.PushServiceManager;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class SubmitOnlineUser extends SingletonBase {

    protected SubmitOnlineUser() {
        super(true);
    }

    private static class SingletonHolder {
        private static SubmitOnlineUser instance = new SubmitOnlineUser();
    }

    public static final SubmitOnlineUser getInstance() {
        return SingletonHolder.instance;
    }
    
    public ClientTaskBase submitOnlineUser(ClientGetChannelListListener m_listener) {
        Log.d("SubmitOnlineUser", "submitOnlineUser");
        
        NewsAppClient.Params params = new NewsAppClient.Params();
        // The device id is looked up on every call rather than cached, using the application
        // context.
        params.put("deviceId", PushServiceManager.getInstance().getDeviceId(AppApplication.getAppContext()));
        List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
        ps.add(params);
        return NewsAppClient.getInstance().submitOnlineUser(ps, m_listener);
    }
}
