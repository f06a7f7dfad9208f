/*
 * Sends a user's id, user name, nickname and head-image URL to the server through
 * NewsAppClient.postU2U. doPost copies the four strings into one parameter set under
 * resource-defined names, wraps it in a single-element list and returns the task NewsAppClient
 * creates.
 */
package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class PostUserInfoToTS extends SingletonBase {

    /**
     * Each doPost overwrites this field, so on the shared instance it holds the listener of the
     * most recent call.
     */
    private ClientGetChannelListListener m_listener = null;

    private Context m_Context = null;

    protected PostUserInfoToTS() {
        super(true);
        m_Context = AppApplication.getAppContext();
    }

    private static class SingletonHolder {
        private static PostUserInfoToTS instance = new PostUserInfoToTS();
    }

    public static final PostUserInfoToTS getInstance() {
        return SingletonHolder.instance;
    }


    public ClientTaskBase doPost(ClientGetChannelListListener m_listener, String userId,
                                 String userName, String nickName, String imageUrl) {

        this.m_listener = m_listener;

        NewsAppClient.Params params = new NewsAppClient.Params();

        // Values are put exactly as passed, with no encoding or null check here.
        params.put(m_Context.getString(R.string.url_param_name_userid), userId);
        params.put(m_Context.getString(R.string.url_param_name_username), userName);
        params.put(m_Context.getString(R.string.url_param_name_nickname), nickName);
        params.put(m_Context.getString(R.string.url_param_name_headimageurl), imageUrl);

        List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
        ps.add(params);

        return NewsAppClient.getInstance().postU2U(ps, this.m_listener);

    }
}
