/*
 * Reports a numeric status for this device to the server. The holder class creates the single
 * instance on the first getInstence call, and that instance keeps the application context.
 * clientUpateUserStatus pairs the push-service device id with the caller's status in one parameter
 * set. It passes the set to NewsAppClient and returns the resulting task, and the listener
 * receives the response.
 */
package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.PushServiceManager;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class ClientUpateUserStatus extends SingletonBase {

    private Context mContext;

    protected ClientUpateUserStatus(){
        super(true);
        this.mContext = AppApplication.getAppContext();
    }

    private static class SingletonHolder{
        private static ClientUpateUserStatus instence = new ClientUpateUserStatus();
    }

    public static ClientUpateUserStatus getInstence() {
        return SingletonHolder.instence;
    }

    public ClientTaskBase clientUpateUserStatus(ClientGetChannelListListener m_listener , int status){
        NewsAppClient.Params params = new NewsAppClient.Params();
        // No user id is sent, so the device id from the push service is the only identity attached
        // to the status.
        params.put("deviceId", PushServiceManager.getInstance().getDeviceId(mContext));
        params.put("status", status);
        List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
        ps.add(params);
        return NewsAppClient.getInstance().clientUpateUserStatus(ps,m_listener);
    }

}
