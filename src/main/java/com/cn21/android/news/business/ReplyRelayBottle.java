/*
 * Sends a reply to a bottle and picks one of two server calls by bottle type. Both overloads build
 * one parameter set with the reply text, an id, the push device id and CreditsManager's
 * "bottle_common" fields. They return the task from NewsAppClient.
 */
package com.cn21.android.news.business;

import com.cn21.PushServiceManager;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class ReplyRelayBottle extends SingletonBase {

    protected ReplyRelayBottle() {
        super(true);
    }

    private static class SingletonHolder {
        private static ReplyRelayBottle instance = new ReplyRelayBottle();
    }

    public static final ReplyRelayBottle getInstance() {
        return SingletonHolder.instance;
    }
    
    /**
     * Passes a null bottleType, so this form always sends relayId and calls replyRelayBottle.
     */
    public ClientTaskBase replyRelayBottle(ClientGetChannelListListener m_listener, int relayId,
                                           String cmtContent) {
        return replyRelayBottle(m_listener, relayId, cmtContent, null);
    }
 
    /**
     * @param bottleType  if bottleType equal to bottle_from_pick_up, then using replyRelayPickedBottle,
     *                                 others using replyRelayBottle
     */
    public ClientTaskBase replyRelayBottle(ClientGetChannelListListener m_listener, int relayId,
                                           String cmtContent, String bottleType) {
        
        NewsAppClient.Params params = new NewsAppClient.Params();
        params.put("cmtContent", cmtContent);
        // For "bottle_from_pick_up", the same int is sent as bottleId together with the stored
        // user id (an empty string if none), so relayId 42 becomes bottleId=42. The null check
        // comes first, so a null type falls to the else branch instead of throwing.
        if(bottleType != null && bottleType.equals("bottle_from_pick_up")){
            params.put("bottleId", relayId);
            params.put("userId", DefaultShared.getString("UP_USER_ID", ""));
        }
        else{
            params.put("relayId", relayId);
        }
        params.put("deviceId", PushServiceManager.getInstance().getDeviceId(AppApplication.getAppContext()));
        CreditsManager.addParams("bottle_common", params);
        List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
        ps.add(params);
        // This must test the same condition as the branch above, so that bottleId requests reach
        // replyRelayPickedBottle and relayId requests reach replyRelayBottle.
        if(bottleType != null && bottleType.equals("bottle_from_pick_up")){
           return  NewsAppClient.getInstance().replyRelayPickedBottle(ps, m_listener);
        }
        else
            return NewsAppClient.getInstance().replyRelayBottle(ps, m_listener);
    }
}
