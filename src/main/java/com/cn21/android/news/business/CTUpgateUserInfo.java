/*
 * Sends a user's new nickname to the server through the shared NewsAppClient. The holder class
 * creates the single instance on the first getInstance call, and that instance keeps the
 * application context. upgateUserNick reads the saved access token from Preferences and builds one
 * parameter set with the encoded nickname and a fixed gender value. It returns the task
 * NewsAppClient hands back, and the caller's listener receives the response.
 */
package com.cn21.android.news.business;

import android.content.Context;
import android.net.Uri;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class CTUpgateUserInfo extends SingletonBase {
    private Context m_Context = null;

    protected CTUpgateUserInfo() {
        super(true);

        m_Context = AppApplication.getAppContext();
    }

    private static class SingletonHolder {
        private static CTUpgateUserInfo instance = new CTUpgateUserInfo();
    }

    public static final CTUpgateUserInfo getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 上传用户昵称
     *
     * @param m_listener 网络请求回调接口
     * @param nickName   新昵称
     */
    public ClientTaskBase upgateUserNick(ClientGetChannelListListener m_listener, String nickName) {
        Preferences pref = new Preferences(m_Context);
        NewsAppClient.Params params = new NewsAppClient.Params();
        // If no token was ever saved, an empty string is sent and the request still goes out.
        params.put("accessToken", pref.getString("UP_ACCESSTOKEN", ""));
        // Uri.encode percent-escapes reserved and non-ASCII characters, so a nickname containing
        // them survives as a single parameter value.
        params.put("nickName", Uri.encode(nickName));
        params.put("gender", 3);
        List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
        ps.add(params);
        return NewsAppClient.getInstance().upgateCTUserNickName(ps, m_listener);
    }
}
